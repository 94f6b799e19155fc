/*
 * Splits one timeline effect into two at startTime: the existing effect is trimmed to end at the
 * split, and a new effect covering the rest is added to the engine. The constructor clones the
 * incoming model and snapshots its key frames. executeSimple then clones that model three ways,
 * rewrites ranges and divides key frames between the halves, applies the left half and copies it
 * back into effectDataModel, then adds the right half with EffectAddOperate. executeComplex
 * restores the backup range, and getEffectType, getTargetModel and restoreBackup rely on the
 * lateinit clones that executeSimple creates.
 */
package effect.operate

import android.text.TextUtils
import app.effect.EffectOperate
import app.effect.model.KeyFrameRange
import app.effect3.EffectDao
import app.effect4.EffectAudioUtils
import app.effect4.EffectLookupUtils
import app.effect4.EffectValueUtils
import app.effect4.StoryboardUtils
import app.keyframe.util.KeyFrameUtils
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

/**
 * The left half spans projectStartTime to startTime, and the right half spans startTime to the
 * earlier of endTime and the original destination end; e.g. projectStartTime 1000, startTime 3000,
 * endTime 8000 and a destination ending at 6000 give left (1000, 2000) and right (3000, 3000).
 */
class EffectSplitAtTimeOperate internal constructor(
    dataModel: EffectDataModel?,
    private val startTime: Int,
    private val endTime: Int,
    private val projectStartTime: Int,
    private val projectEndTime: Int
) : EffectOperate() {
    /**
     * Also passed to the EffectReloadOperate calls made after the split.
     */
    override fun getRequestCode(): Int {
        return 25
    }

    /**
     * Reads the left clone, so it is only usable once addEffectToTimeline has assigned the clones.
     */
    override fun getEffectType(): Int {
        return leftEffectDataModelClone.groupId
    }

    /**
     * The left clone becomes the trimmed original and is copied back into effectDataModel once its
     * range is applied.
     */
    lateinit var leftEffectDataModelClone: EffectDataModel
    /**
     * The right clone becomes the newly added tail effect, with tracking turned off.
     */
    lateinit var rightEffectDataModelClone: EffectDataModel
    /**
     * Holds the unsplit state, used by restoreBackup and returned by getTargetModel while busy.
     */
    lateinit var backUpEffectDataModelClone: EffectDataModel
    /**
     * Snapshot of the original key frames taken in init; a key frame lying exactly at startTime is
     * removed from this list in place.
     */
    var keyFrames: ArrayList<KeyFrameRange>
    var enabled = true
    /**
     * Converts a timeline duration into a source duration, truncating toward zero; e.g. 2000 at
     * speed 2.0 gives 1000.
     */
    private fun scaleDuration(duration: Int, speed: Float): Int {
        return (duration / speed).toInt()
    }

    /**
     * Keeps the new tail effect from inheriting the original's binding: group 62 blanks the bound
     * engine id on the audio's subtitle binding, and any other group drops the binding from its
     * view state.
     */
    private fun clearAiDubBinding(model: EffectDataModel) {
        if (model.groupId == 62) {
            val effectAiDubBindSubtitleInfo =
                model.audioInfo?.mEffectAiDubBindSubtitleInfo
            if (effectAiDubBindSubtitleInfo != null) {
                effectAiDubBindSubtitleInfo!!.bindEffectEngineId = ""
            }
        } else {
            val scaleRotateViewState = model.scaleRotateViewState
            scaleRotateViewState?.mEffectAiDubBindAudioInfo = null
        }
    }

    /**
     * Returns false without changing anything when the engine or model is missing, the times are
     * negative or reversed, cloning fails, the destination range is null or the effect cannot be
     * found by its uniqueId.
     */
    @Throws(CloneNotSupportedException::class)
    private fun addEffectToTimeline(engine: IEngine?): Boolean {
        if (engine == null || null == effectDataModel || startTime < 0 || endTime < 0 || startTime > endTime) {
            return false
        }
        try {
            leftEffectDataModelClone = effectDataModel!!.clone()
            rightEffectDataModelClone = effectDataModel!!.clone()
            rightEffectDataModelClone.trackInfo.isTrack = false
            backUpEffectDataModelClone = effectDataModel!!.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val speed = leftEffectDataModelClone.speed
        val dest: VeRange = leftEffectDataModelClone.destVeRange ?: return false
        val preDuration = startTime - projectStartTime
        // The right length is clipped so the tail never runs past the original destination end or
        // endTime.
        val bckDuration = minOf(dest.getEndPosition(), endTime) - startTime
        val effectIndex =
            engine.effectApi?.getEffectIndexByPath(leftEffectDataModelClone.uniqueId, effectType)
                ?: -1
        // The group size is read before the add, so the right half is inserted at an index equal
        // to the current count, after every existing effect in the group.
        val originalEffectsInGroup =
            engine.effectApi?.getEffectsByGroup(effectType) ?: return false
        val effectIndexInGroup = originalEffectsInGroup.size
        if (effectIndex < 0) return false
        val preDest = VeRange(projectStartTime, preDuration)
        val bckDest = VeRange(startTime, bckDuration)
        leftEffectDataModelClone.destVeRange = preDest
        rightEffectDataModelClone.destVeRange = bckDest
        // these groups split their source range along with the destination range
        if (effectType == 1 || effectType == 62 || effectType == 11 || effectType == 4 || effectType == 52) {
            // The source range is split in proportion to speed; e.g. source (500, 4000),
            // preDuration 2000 and speed 2.0 give left (500, 1000) and right (1500, 3000).
            val srcScaleDuration = scaleDuration(preDuration, speed)
            val srcVeRange = leftEffectDataModelClone.srcVeRange ?: return false
            val newPreSrcRange =
                VeRange(srcVeRange.position, srcScaleDuration)
            val newBckSrcRange = VeRange(
                srcVeRange.position + srcScaleDuration,
                srcVeRange.length - srcScaleDuration
            )
            leftEffectDataModelClone.srcVeRange = newPreSrcRange
            rightEffectDataModelClone.srcVeRange = newBckSrcRange
            if (effectType == 52) {
                leftEffectDataModelClone.rawDestVeRange = newPreSrcRange
                rightEffectDataModelClone.rawDestVeRange = newBckSrcRange
            }
        }
        // For group 20 with fileType 1, the right source starts after the scaled left part, and
        // the left source length is shortened in place on its existing range object.
        if (effectType == 20 && effectDataModel!!.fileType == 1) {
            val srcVeRange = leftEffectDataModelClone.srcVeRange ?: return false
            val newLeftBegin =
                srcVeRange.position + scaleDuration(preDuration, speed)
            val newLeftDuration = srcVeRange.length - scaleDuration(
                preDuration, speed
            )
            val newRightSrcRange =
                VeRange(newLeftBegin, newLeftDuration)
            rightEffectDataModelClone.srcVeRange = newRightSrcRange
            leftEffectDataModelClone.srcVeRange
                .length = scaleDuration(preDuration, speed)
        }
        // Pushes the left clone's fade-in and clamped duration to the storyboard at effectIndex
        // before any range change is applied.
        val audioInfo = leftEffectDataModelClone.audioInfo
        if (audioInfo != null) {
            EffectAudioUtils.setEffectPosition(
                engine.storyboard,
                leftEffectDataModelClone.groupId,
                effectIndex,
                audioInfo.fadeInDuration.toFloat(),
                0f,
                EffectValueUtils.getClampedDuration(leftEffectDataModelClone)
            )
        }
        if ((effectType == 8
                    || effectType == 3
                    || effectType == 20
                    || effectType == 6
                    || effectType == 40
                    || effectType == 1
                    || effectType == 62
                    || effectType == 11
                    || effectType == 52) && effectDataModel!!.hasKeyFrames()
        ) {
            // A key frame exactly at startTime is later copied into both halves, so it is taken
            // out of the shared list first.
            val splitKeyFrame: KeyFrameRange? =
                keyFrames.find { keyFrameModel -> keyFrameModel.curTime == startTime }
            keyFrames.remove(splitKeyFrame)
            val frames: MutableList<KeyFrameRange> = ArrayList()
            // Frames strictly before startTime go to the left half; the next loop collects the
            // frames strictly after it for the right half.
            for (model in keyFrames) {
                if (startTime > model.curTime) {
                    frames.add(model)
                }
            }
            val leftFramesAfter: MutableList<KeyFrameRange> =
                ArrayList()
            for (model in keyFrames) {
                if (startTime < model.curTime) {
                    leftFramesAfter.add(model)
                }
            }
            val newNextLeft = KeyFrameRange()
            val newNextRight = KeyFrameRange()
            val nextKeyFrame: KeyFrameRange? =
                leftFramesAfter.firstOrNull()
            val leftBestKeyFrame: KeyFrameRange? =
                frames.lastOrNull()
            // ratio is where startTime falls between the nearest frames on either side; e.g.
            // frames at 2000 and 4000 with startTime 3000 give 0.5. It stays 1 when either side
            // has no frame.
            var ratio = 1f
            if (nextKeyFrame != null && leftBestKeyFrame != null) {
                ratio = (startTime - leftBestKeyFrame.curTime)
                    .toFloat() / (nextKeyFrame.curTime - leftBestKeyFrame.curTime)
            }
            // On an exact hit, one copy ends the left list and another starts the right list.
            if (splitKeyFrame != null) {
                newNextLeft.copyFrom(splitKeyFrame)
                frames.add(newNextLeft)
                newNextRight.copyFrom(splitKeyFrame)
                leftFramesAfter.add(0, newNextRight)
                leftEffectDataModelClone.keyFrames = frames
            } else if (nextKeyFrame != null && leftBestKeyFrame != null) {
                val eachLeftWidth = ((nextKeyFrame.posX - leftBestKeyFrame.posX) * ratio).toInt()
                val eachLeftHeight = ((nextKeyFrame.posY - leftBestKeyFrame.posY) * ratio).toInt()
                val eachLeftDegree = ((nextKeyFrame.rotationZ - leftBestKeyFrame.rotationZ) * ratio).toInt()
                val eachWidth = (nextKeyFrame.scaleX - leftBestKeyFrame.scaleX) * ratio
                val eachHeight = (nextKeyFrame.scaleY - leftBestKeyFrame.scaleY) * ratio
                newNextLeft.copyFrom(nextKeyFrame)
                newNextLeft.posX = leftBestKeyFrame.posX + eachLeftWidth
                newNextLeft.posY = leftBestKeyFrame.posY + eachLeftHeight
                newNextLeft.rotationZ =
                    leftBestKeyFrame.rotationZ + eachLeftDegree
                newNextLeft.scaleX = leftBestKeyFrame.scaleX + eachWidth
                newNextLeft.scaleY = leftBestKeyFrame.scaleY + eachHeight
                newNextLeft.relativeTime = preDest.length - 1
                newNextLeft.curTime = startTime - 1
                newNextLeft.selected = false
                frames.add(newNextLeft)
                leftEffectDataModelClone.keyFrames = frames
                newNextRight.copyFrom(leftBestKeyFrame)
                newNextRight.posX = leftBestKeyFrame.posX + eachLeftWidth
                newNextRight.posY = leftBestKeyFrame.posY + eachLeftHeight
                newNextRight.rotationZ = leftBestKeyFrame.rotationZ + eachLeftDegree
                newNextRight.scaleX = leftBestKeyFrame.scaleX + eachWidth
                newNextRight.scaleY = leftBestKeyFrame.scaleY + eachHeight
                newNextRight.curTime = startTime + 1
                newNextRight.relativeTime = 1
                newNextRight.selected = false
                leftFramesAfter.add(0, newNextRight)
            }
            // Applies the left key frames to the engine effect; a failure aborts the split before
            // any range change.
            if (!frames.isEmpty()) {
                val keyFrameOperate = EffectKeyFrameOperate(effectIndex, leftEffectDataModelClone, null)
                operationOk = keyFrameOperate.executeSimple(engine)
                if (!operationOk) return false
            }
            // Rebases the right frames onto the new start; e.g. curTime 5000 with startTime 3000
            // gives relativeTime 2000.
            if (!leftFramesAfter.isEmpty()) for (model in leftFramesAfter) {
                model.relativeTime = model.curTime - startTime
            }
            rightEffectDataModelClone.keyFrames = leftFramesAfter

            //特效分割后，关键帧发生分割变换
            if (effectType == 20
                || effectType == 1
                || effectType == 62
                || effectType == 11
                || effectType == 52
            ) {
                // leftModelDuration equals preDuration, and both halves must hold key frames
                // before they are split and cut. The left model is then reapplied so the engine
                // reflects the split frames.
                if (leftEffectDataModelClone.hasKeyFrames() && rightEffectDataModelClone.hasKeyFrames()) {
                    val leftModelDuration = startTime - preDest.position
                    KeyFrameUtils.splitEffectKeyFrames(
                        leftEffectDataModelClone,
                        leftModelDuration,
                        engine,
                        effectIndex,
                        ratio
                    )
                    KeyFrameUtils.cutEffectKeyFrames(
                        rightEffectDataModelClone,
                        leftModelDuration,
                        engine,
                        effectIndex,
                        ratio
                    )
                    val intent = EffectApplyOperate(leftEffectDataModelClone, null)
                    intent.executeSimple(engine)
                }
            }
        }

        // 重设置左边特效的range,在上面前都用到了，先重置，再更新数据
        val rangeOperate = EffectTimeRangeOperate(effectIndex, leftEffectDataModelClone, null)
        // If the range change fails, effectDataModel has not yet been overwritten and the new
        // effect is never added.
        if (!rangeOperate.executeSimple(engine)) {
            return false
        }
        //左边的特效修改完成后，重置特效信息
        (effectDataModel as EffectDataModel).copyFrom(leftEffectDataModelClone)
        val rightAudioInfo = rightEffectDataModelClone.audioInfo
        // The tail continues mid-clip, so a fade-in is dropped from the right half.
        if (rightAudioInfo != null && rightAudioInfo.fadeInDuration > 0) {
            rightAudioInfo.fadeInDuration = 0
        }
        // Copies the position the storyboard now reports for effectIndex, after the left update,
        // into the right half's view state.
        if (rightEffectDataModelClone.keyFrames != null && rightEffectDataModelClone.keyFrames.size > 0) {
            val newEffectPosInfo = EffectDao.getEffectPosInfo(
                engine.storyboard,
                effectIndex,
                effectType,
                StoryboardUtils.getPreviewSize(engine.storyboard)
            )
            val viewState = rightEffectDataModelClone.scaleRotateViewState
            if (viewState != null && viewState.mEffectPosInfo != null) {
                viewState.mEffectPosInfo.save(newEffectPosInfo)
            }
        }
        if (rightEffectDataModelClone.groupId == 62 || rightEffectDataModelClone.groupId == 3) {
            clearAiDubBinding(rightEffectDataModelClone)
        }
        // The add is not redoable; only on success are the new effect's id and insert index
        // recorded.
        val intent = EffectAddOperate(effectIndexInGroup, rightEffectDataModelClone, true)
        intent.setModel(rightEffectDataModelClone)
        intent.setRedoable(false)
        val addStatus = intent.executeSimple(engine)
        if (addStatus) {
            addedEffectId = intent.targetEffectId
            insertIndex = effectIndexInGroup
        }
        // A preserved left half is reloaded in place at its own index.
        if (leftEffectDataModelClone.isPreserved) {
            val reloadOp =
                EffectReloadOperate(effectIndex, requestCode, leftEffectDataModelClone)
            reloadOp.executeSimple(engine)
        }

        //右边的特效去底层添加
        if (rightEffectDataModelClone.isPreserved) {
            // The engine effect is looked up at the left half's index, and a duplicate of it is
            // reloaded into the right half's slot. The method returns only the add result,
            // whatever the reloads return.
            val storyboard = engine.storyboard
            val effectInfo = EffectLookupUtils.getEffectByGroupInStoryboard(
                storyboard, effectType, effectIndex
            )
            if (effectInfo != null) {
                val reloadOp =
                    EffectReloadOperate(
                        effectIndexInGroup,
                        requestCode, rightEffectDataModelClone, effectInfo.duplicate()
                    )
                reloadOp.executeSimple(engine)
            }
        }
        return addStatus
    }

    /**
     * A single modify asks for the whole group to be reloaded.
     */
    override fun createModifies(): List<BaseOperate.Modify?> {
        val modifies: MutableList<BaseOperate.Modify?> = ArrayList()
        modifies.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
                effectType,
                null
            )
        )
        return modifies
    }

    /**
     * Every effect is refreshed, since both halves change.
     */
    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL
        return event
    }

    /**
     * While busy, callers see the unsplit backup rather than the new right half.
     */
    override fun getTargetModel(): EffectDataModel {
        return if (isBusy) backUpEffectDataModelClone else rightEffectDataModelClone
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        // The base step runs first, then the split itself decides the result.
        super.executeSimple(engine)
        return addEffectToTimeline(engine)
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeComplex(engine: IEngine?): Boolean {
        super.executeComplex(engine)
        return restoreBackup(engine)
    }

    @Throws(CloneNotSupportedException::class)
    private fun restoreBackup(engine: IEngine?): Boolean {
        // Needs non-empty uniqueIds on both the right clone and the backup.
        if (TextUtils.isEmpty(rightEffectDataModelClone.uniqueId) || TextUtils.isEmpty(
                backUpEffectDataModelClone.uniqueId
            )
        ) {
            return false
        }
        if (engine?.clipApi?.clipList?.size == 0) return false
        // The bind step runs disabled against the current clip count and must succeed before the
        // range is restored.
        val clipPositionOp =
            AiDubBindOperate(
                engine?.clipApi?.clipList?.size ?: 0,
                rightEffectDataModelClone
            )
        clipPositionOp.setEnabled(false)
        operationOk = clipPositionOp.executeSimple(engine)
        if (!operationOk) {
            return false
        }
        // The effect is located by the right clone's uniqueId, which it shares with the original
        // through cloning.
        val effectIndex: Int =
            engine?.effectApi?.getEffectIndexByPath(rightEffectDataModelClone.uniqueId, effectType)
                ?: -1
        if (effectIndex < 0) return false
        if (engine?.clipApi?.clipList?.size == 0) return false

        // The backup range is applied, and only on success does effectDataModel return to the
        // unsplit state.
        operationOk =
            EffectTimeRangeOperate(effectIndex, backUpEffectDataModelClone, null).executeSimple(engine)
        if (operationOk) {
            (effectDataModel as EffectDataModel).copyFrom(backUpEffectDataModelClone)
        }
        return operationOk
    }

    /**
     * Set from the add operation when the right half is inserted successfully.
     */
    var addedEffectId = ""
    var insertIndex = 0
    /**
     * Holds the result of the last sub-step run by the split or restore path.
     */
    var operationOk = false

    /**
     * If cloning throws, the exception is printed, effectDataModel keeps its prior value, and
     * keyFrames copies from that value or stays empty when it is null.
     */
    init {
        keyFrames = ArrayList<KeyFrameRange>()
        try {
            effectDataModel = dataModel?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        keyFrames.addAll(effectDataModel?.keyFrames ?: ArrayList())
    }

    /**
     * Whether an engine rebuild is requested follows the enabled flag alone.
     */
    override fun needsEngineRebuild(): Boolean {
        return enabled
    }
}
