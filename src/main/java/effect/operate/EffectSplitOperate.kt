/*
 * Splits one effect into one or two timeline pieces, depending on how many source ranges are
 * given. apply clones the original effect for each piece, gives each clone its source range and a
 * matching destination length, and writes the first piece over the original's index with
 * EffectTimeRangeOperate. The second piece is inserted right after it with EffectAddOperate. Audio
 * paths and fade positions are then reapplied. The resulting models are collected in
 * resultEffects, which getOperates reports as a single reload-type modify. createRefreshInfo asks
 * for a rebuild that seeks to the event time.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect4.EffectAudioUtils
import app.effect4.EffectValueUtils
import app.effect5.KeyframeTrimmer
import app.keyframe.util.KeyFrameUtils
import app.util.item.EffectTimelineUtils
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

/**
 * 分割特效
 */
class EffectSplitOperate(
    private val oldEffectData: EffectDataModel,
    ranges: ArrayList<VeRange>,
    eventTime: Int,
) : EffectOperate() {
    /**
     * Holds the constructor's eventTime; it is used only as the seek time of the refresh event.
     */
    private val trackId
            = eventTime

    /**
     * Filled by apply with one model per piece, first piece first; it stays empty if apply fails
     * before the end.
     */
    private val resultEffects = arrayListOf<EffectDataModel>()
    val ranges: java.util.ArrayList<VeRange>
    /**
     * A clone taken at construction. Its uniqueId and groupId drive the index lookups and
     * getEffectId.
     */
    private val clonedEffect: EffectDataModel

    init {
        this.ranges = ranges
        clonedEffect = oldEffectData.clone()
        resultEffects.clear()
    }

    /**
     * Hands out a copy of resultEffects, so later additions to resultEffects don't show up in a
     * list already returned.
     */
    override fun getOperates(): MutableList<BaseOperate.Modify> {
        val result = arrayListOf<EffectDataModel>()
        result.addAll(resultEffects)
        return mutableListOf(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
                effectId,
                result
            )
        )
    }


    override fun createRefreshInfo(engine: IEngine): PlayerRefreshListener.RefreshEvent =
        PlayerRefreshListener.RefreshEvent().also {
            it.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
            it.seekTime = trackId
        }

    override fun apply(engine: IEngine?): Boolean {
        super.apply(engine)
        if (engine == null) return false
        // An empty range list fails here; lists longer than two match no branch and fall through
        // to the final return false.
        if (ranges.size < 1) return false
        when (ranges.size) {
            1 -> {
                val firstRange = ranges[0]
                val firstResult = oldEffectData.clone()
                // The piece keeps its destination start, and only its length changes: a range of
                // length 3000 gives a destination of length 3000 from the same start.
                firstResult.srcVeRange = firstRange
                firstResult.destVeRange.setLength(firstRange.getLength())
                // The index is looked up before any change is executed, so it still points at the
                // original effect.
                val oldIndex = engine.effectApi.getEffectIndexByPath(clonedEffect.uniqueId, effectId)
                EffectTimelineUtils.relocateOverlapping(
                    firstResult, engine.effectApi.getEffectMap(), EffectTimelineUtils.selectLimit(false)
                )
                val operate = EffectTimeRangeOperate(
                    oldIndex,
                    firstResult,
                    null
                )
                // On failure nothing is added to resultEffects and no audio step runs.
                if (!operate.executeSimple(engine)) {
                    return false
                }
                val firstEffectDataModel = operate.effectModel ?: return false
                // Reapplies the path stored in note at the same index for pieces that have a
                // resource.
                if (EffectValueUtils.hasResource(firstEffectDataModel)) {
                    val cachedAudioPath = firstEffectDataModel.note
                    val redoableAudioOperate =
                        AudioPathOperate(
                            firstEffectDataModel,
                            oldIndex,
                            cachedAudioPath,
                            "",
                            false,
                            0
                        )
                    redoableAudioOperate.apply(engine)
                }
                // Fades are placed using the clamped duration of the single piece.
                firstEffectDataModel.audioInfo?.let {
                    EffectAudioUtils.setEffectPosition(
                        engine.getStoryboard(),
                        firstEffectDataModel.groupId,
                        oldIndex,
                        it.fadeInDuration.toFloat(),
                        it.fadeOutDuration.toFloat(),
                        EffectValueUtils.getClampedDuration(firstEffectDataModel)
                    )
                }
                resultEffects.add(firstEffectDataModel)
                return true
            }

            2 -> {
                val firstRange = ranges[0]
                val firstResult = oldEffectData.clone()
                // The original source range is saved before it is replaced, because the keyframe
                // shift below measures from the original source start.
                val oldFirstServ = firstResult.srcVeRange
                firstResult.srcVeRange = firstRange
                firstResult.destVeRange.setLength(firstRange.getLength())
                val oldIndex = engine.effectApi.getEffectIndexByPath(clonedEffect.uniqueId, effectId)
                val secondRange = ranges[1]
                val secondEffectDataModel = oldEffectData.clone()
                secondEffectDataModel.srcVeRange = secondRange
                // The second part starts where the first part ends
                val tmpPos = firstResult.destVeRange.getEndPosition()
                secondEffectDataModel.destVeRange.setPosition(tmpPos)
                secondEffectDataModel.destVeRange.setLength(secondRange.getLength())
                secondEffectDataModel.audioInfo = firstResult.audioInfo
                // When a scale/rotate state exists, its current position info is passed through
                // save with originEffectPosInfo before layers are merged.
                val scaleRotateViewState = secondEffectDataModel.getScaleRotateViewState()
                if (scaleRotateViewState != null) {
                    val posInfo = scaleRotateViewState.mEffectPosInfo
                    posInfo.save(scaleRotateViewState.originEffectPosInfo)
                }
                EffectTimelineUtils.mergeLayerPosition(engine, firstResult, secondEffectDataModel)
                // Example: original source start 0, first range ending at 4000, second range
                // starting at 4000; this shifts the second piece's keyframes with arguments -4000
                // and 0. The trim afterwards acts on the shifted keys.
                KeyFrameUtils.shiftEffectKeyFrames(
                    secondEffectDataModel,
                    oldFirstServ.getPosition() - secondEffectDataModel.srcVeRange.getPosition(),
                    firstResult.srcVeRange.getEndPosition() - secondEffectDataModel.srcVeRange.getPosition()
                )
                KeyframeTrimmer.trimKeyframes(secondEffectDataModel)
                // The first piece is written before the second is inserted, so newIndex, one past
                // oldIndex, places the second piece directly after it.
                val operate = EffectTimeRangeOperate(
                    oldIndex,
                    firstResult,
                    null
                )
                if (!operate.executeSimple(engine)) {
                    return false
                }
                val firstEffectDataModel = operate.effectModel ?: return false
                val newIndex = oldIndex + 1
                val add2 = EffectAddOperate(
                    newIndex,
                    true,
                    false,
                    secondEffectDataModel,
                    false
                )
                // Both flags are set before executeSimple runs the insert.
                add2.redoable = false
                add2.skipTimeAdjust = true
                if (!add2.executeSimple(engine)) {
                    return false
                }

                // Only a preserved second piece gets an extra reload at its new index, tagged with
                // this operation's type.
                if (secondEffectDataModel.isPreserved) {
                    val frontTriggerReloadOperate =
                        EffectReloadOperate(newIndex, operateType, secondEffectDataModel)
                    frontTriggerReloadOperate.apply(engine)
                }
                if (EffectValueUtils.hasResource(firstEffectDataModel)) {
                    val cachedAudioPath = firstEffectDataModel.note
                    val redoableAudioOperate =
                        AudioPathOperate(
                            firstEffectDataModel,
                            oldIndex,
                            cachedAudioPath,
                            "",
                            false,
                            0
                        )
                    redoableAudioOperate.apply(engine)
                }
                // Each piece's audio path is reapplied at its own index: oldIndex for the first
                // piece, newIndex for the second.
                if (EffectValueUtils.hasResource(secondEffectDataModel)) {
                    val cachedAudioPath = secondEffectDataModel.note
                    val redoableAudioOperate =
                        AudioPathOperate(
                            secondEffectDataModel,
                            newIndex,
                            cachedAudioPath,
                            "",
                            false,
                            0
                        )
                    redoableAudioOperate.apply(engine)
                }
                // Only the first piece gets fade positioning here, and its duration is the first
                // range's length rather than a clamped duration.
                val firstAudioInfo = firstEffectDataModel.audioInfo
                firstAudioInfo?.let {
                    EffectAudioUtils.setEffectPosition(
                        engine.getStoryboard(),
                        firstEffectDataModel.groupId,
                        oldIndex,
                        it.fadeInDuration.toFloat(),
                        it.fadeOutDuration.toFloat(),
                        firstRange.getLength()
                    )
                }
                resultEffects.add(firstEffectDataModel)
                resultEffects.add(secondEffectDataModel)
                return true
            }
        }
        // Reached only for range lists longer than two.
        return false
    }

    override fun getEffectId() = clonedEffect.groupId

    override fun getOperateType() = 39

    override fun requiresReload() = true

    override fun isReversible() = true


    /**
     * Calls the base undo, then reports failure regardless of its outcome.
     */
    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        return false
    }

    /**
     * True for any list with more than one range, though apply succeeds only with one or two.
     */
    fun hasSplit() = (ranges.size > 1)
}
