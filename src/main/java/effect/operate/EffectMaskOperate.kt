/*
 * Sets or restores the mask of one effect on the storyboard. redo applies a clone of maskInfo and
 * undo applies a clone of altMaskInfo through applyMask, which also stores the applied mask on the
 * cloned effect model that buildUpdates publishes. applyMask sets refreshEffect, which
 * createRefresh then reads, so the refresh kind follows the last redo or undo. inPlace controls
 * both isRecordable and isDeferred.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectLookupUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.jallarix.sdk.operation.MaskOpType

class EffectMaskOperate(
    effectDataModel: EffectDataModel?,
    maskInfo: EffectMaskInfo,
    altMaskInfo: EffectMaskInfo?,
    type: MaskOpType,
    inPlace: Boolean,
) : EffectOperate() {

    var maskInfo: EffectMaskInfo = maskInfo.clone()
    var altMaskInfo: EffectMaskInfo? = altMaskInfo?.clone()
    val opType: MaskOpType = type

    val inPlace: Boolean
    var refreshEffect: Boolean = true

    init {
        this.effectDataModel = effectDataModel?.clone()
        this.inPlace = inPlace
    }

    /**
     * Both this and isDeferred return inPlace, so an instance that is not inPlace is neither
     * recorded nor deferred.
     */
    override fun isRecordable(): Boolean = inPlace

    override fun getEffectType(): Int = effectDataModel.groupId

    override fun redo(engine: IEngine?): Boolean {
        super.redo(engine)
        return applyMask(engine, false)
    }

    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        return applyMask(engine, true)
    }

    override fun getOperateType(): Int = 28

    override fun buildUpdates(): List<BaseOperate.Modify> {
        // Publishes effectDataModel, whose maskInfo holds the last applied mask after a successful
        // applyMask.
        val models = arrayListOf(effectDataModel)
        return arrayListOf(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, effectType, models))
    }

    override fun createRefresh(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        // When the mask type changed, the event carries the storyboard effect, looked up again by
        // uniqueId; otherwise only the display is refreshed.
        if (refreshEffect) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
            val effectIndex = engine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId, effectType)
            event.effect = EffectLookupUtils.getEffectByGroupInStoryboard(engine.storyboard, effectType, effectIndex)
        } else {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY
        }
        return event
    }

    fun applyMask(engine: IEngine?, isUndo: Boolean): Boolean {
        if (engine != null) {
            // An undo with no altMaskInfo, or a null engine, returns false without touching the
            // storyboard.
            val targetMask = if (isUndo) altMaskInfo else maskInfo
            if (targetMask != null) {
                val effectIndex = engine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId, effectType)
                val currentMask = EffectDao.getMaskInfo(engine.storyboard, effectType, effectIndex, false)
                // The same mask type means only the display needs redrawing. refreshEffect
                // is decided again on every redo and undo of this instance.
                refreshEffect = currentMask == null || currentMask.maskType != targetMask.maskType

                val ret = EffectDao.setEffectMaskInfo(
                    engine.storyboard,
                    effectType,
                    effectIndex,
                    targetMask,
                    refreshEffect
                ) == 0
                if (ret) {
                    // On a successful undo, a model with key frames is reapplied through
                    // EffectApplyOperate.redo, whose result is not checked; the mask is then
                    // written to the model in both cases.
                    if (isUndo && effectDataModel.hasKeyFrames()) {
                        EffectApplyOperate(effectDataModel, null).redo(engine)
                    }
                    effectDataModel.maskInfo = targetMask
                }
                return ret
            }
        }
        return false
    }

    override fun isMergeable(): Boolean = false


    override fun isDeferred(): Boolean = inPlace
}
