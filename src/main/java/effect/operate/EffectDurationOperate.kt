/*
 * Changes the speed and reverse flag of one effect on the storyboard as an undoable operation,
 * working on a clone of the given model. redo passes the requested length and reversed to
 * applyDuration, and undo passes the previousLength and previousReverse that the last redo
 * recorded. applyDuration writes to the storyboard first, then updates the model's speed, keepTone
 * and target range, places the effect on a free layer and, for some groups, rescales and reapplies
 * key frames. buildUpdates then publishes that model, and createRefresh always asks for a full
 * rebuild.
 */
package effect.operate

import android.text.TextUtils
import app.effect.EffectOperate
import app.effect3.EffectDao
import app.keyframe.util.KeyFrameUtils
import app.util.item.EffectTimelineUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import kotlin.math.max

class EffectDurationOperate(
    effectDataModel: EffectDataModel,
    @JvmField var length: Float,
    var reversed: Boolean,
    scale: Float,
) : EffectOperate() {

    /**
     * Every method reads and writes this clone, not the passed model; applyDuration may replace it
     * with the model returned after key frames are reapplied, and buildUpdates publishes whichever
     * one is current.
     */
    private var effectModel: EffectDataModel = effectDataModel.clone()
    var effectIndex: Int = 0
    /**
     * Filled only by non-undo applies, from the model's speed and keepTone just before they are
     * overwritten, so that undo can restore them.
     */
    var previousLength: Float = 0f
    var previousReverse: Boolean = false
    var scale: Float = scale

    override fun isRecordable(): Boolean = true

    override fun getEffectType(): Int = effectModel.groupId

    override fun redo(engine: IEngine?): Boolean {
        super.redo(engine)
        return applyDuration(engine, false, length, reversed)
    }

    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        return applyDuration(engine, true, previousLength, previousReverse)
    }

    override fun getOperateType(): Int = 29

    override fun buildUpdates(): List<BaseOperate.Modify> {
        val updates = arrayListOf<BaseOperate.Modify>()
        // Only the speed effect (group 20) with at least one key frame asks for a reload; every
        // other case is a plain update.
        val modifyType = if (isSpeedEffect() && effectModel.keyFrames.size > 0) {
            BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD
        } else {
            BaseOperate.ModifyType.MODIFY_TYPE_UPDATE
        }
        updates.add(BaseOperate.EffectModify(modifyType, getEffectType(), arrayListOf(effectModel)))
        return updates
    }

    override fun createRefresh(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        return refreshEvent
    }

    /**
     * Returns false without changes when uniqueId is empty, length is zero or negative, engine is
     * null or the effect is not found. Otherwise the result is the storyboard write's success and,
     * once that succeeds, the layer write's success, except that a failed key-frame reapply
     * returns false directly.
     */
    fun applyDuration(engine: IEngine?, isUndo: Boolean, length: Float, reversed: Boolean): Boolean {
        val applied = if (TextUtils.isEmpty(effectModel.uniqueId)
            || length <= 0 || engine == null
        ) {
            false
        } else {
            val effectIndex = engine.effectApi.getEffectIndexByPath(
                effectModel.uniqueId,
                effectModel.groupId
            )
            if (effectIndex < 0) {
                false
            } else {
                this.effectIndex = effectIndex
                val setOpacityOk = EffectDao.setEffectOpacity(
                    engine.storyboard,
                    length,
                    reversed,
                    effectModel.groupId,
                    effectIndex
                ) == 0
                if (setOpacityOk) {
                    val oldSpeed = effectModel.speed
                    // After an undo the model already holds the previous values, so the next redo
                    // records them again and repeated undo and redo keep the same pair.
                    if (!isUndo) {
                        previousLength = effectModel.speed
                        previousReverse = effectModel.keepTone
                    }
                    effectModel.speed = length
                    effectModel.keepTone = reversed
                    // Scales the target length by length / old speed, e.g. 2000 with
                    // old speed 1.0 and length 2.0 gives 4000.
                    effectModel.destVeRange.setLength(
                        (effectModel.destVeRange.getLength().toFloat() / oldSpeed * length).toInt()
                    )

                    // The speed effect is placed against engine.effectApi.effectGroups with
                    // selectLimit(false); all other groups are placed against effectMap with
                    // selectLimit(true).
                    if (isSpeedEffect()) {
                        val freePos = EffectTimelineUtils.placeInFreeSlot(
                            engine.storyboard.duration,
                            effectModel,
                            engine.effectApi.effectGroups,
                            EffectTimelineUtils.selectLimit(false)
                        )
                        // The model's layer only moves forward, though freePos itself is
                        // written to the engine.
                        effectModel.effectLayerId = effectModel.effectLayerId.coerceAtLeast(freePos)
                        val layerSetOk = EffectDao.setEffectFloatValue(
                            engine.storyboard,
                            getEffectType(),
                            effectIndex,
                            freePos
                        ) == 0
                        // Key frames are rescaled from the old speed and reapplied. A failure
                        // returns false at once, and on success effectModel is replaced by the
                        // applied model.
                        if (effectModel.hasKeyFrames()) {
                            KeyFrameUtils.scaleEffectKeyFrames(effectModel, oldSpeed)
                            val applyOperate = EffectApplyOperate(effectModel, null)
                            if (!applyOperate.applyToEngine(engine)) {
                                return false
                            }
                            effectModel = applyOperate.getActiveModel() ?: return false
                        }
                        layerSetOk
                    } else {
                        val freePos = EffectTimelineUtils.placeInFreeSlot(
                            engine.storyboard.duration,
                            effectModel,
                            engine.effectApi.effectMap,
                            EffectTimelineUtils.selectLimit(true)
                        )
                        effectModel.effectLayerId = max(effectModel.effectLayerId, freePos)
                        val layerSetOk = EffectDao.setEffectFloatValue(
                            engine.storyboard,
                            getEffectType(),
                            effectIndex,
                            freePos
                        ) == 0

                        // Outside the speed effect, key frames are rescaled only for groups 52,
                        // 11, 1 and 62; other groups keep theirs unchanged, and the result is
                        // layerSetOk as in the speed branch.
                        if ((getEffectType() == 52
                                || getEffectType() == 11
                                || getEffectType() == 1
                                || getEffectType() == 62)
                            && effectModel.hasKeyFrames()
                        ) {
                            KeyFrameUtils.scaleEffectKeyFrames(effectModel, oldSpeed)
                            val applyOperate = EffectApplyOperate(effectModel, null)
                            if (!applyOperate.applyToEngine(engine)) {
                                return false
                            }
                            effectModel = applyOperate.getActiveModel() ?: return false
                        }
                        layerSetOk
                    }
                } else {
                    // Here setOpacityOk is false, so the model is left unchanged.
                    setOpacityOk
                }
            }
        }
        return applied
    }

    /**
     * Group 20 decides both the placement branch in applyDuration and the reload type in
     * buildUpdates.
     */
    fun isSpeedEffect(): Boolean = getEffectType() == 20
}
