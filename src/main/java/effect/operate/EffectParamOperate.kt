/*
 * Applies curve data from one of two cloned effect models to the effect at effectIndex in a given
 * group. getActiveModel picks secondaryModel when undoing and originalModel otherwise, and both
 * redo and undo run applyEdit with that model. applyEdit either applies the model's curveInfo
 * through the storyboard filter call or applies curveInfo or curveInfoAlt, chosen by slotType, to
 * the storyboard effect. It then writes the applied value back into the same model slot.
 * buildUpdates publishes the active model, and createRefresh points at the same effect.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect4.EffectKeyFrameBuildUtils
import app.effect4.EffectLookupUtils
import app.effect4.EffectModelBuildUtils
import app.effect3.EffectDao
import app.clip.TrackGroup
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import jallarix.engine.clip.QEffect

class EffectParamOperate(
    var effectIndex: Int,
    baseModel: EffectDataModel,
    extraModel: EffectDataModel?,
) : EffectOperate() {

    @JvmField var keepsLayout: Boolean = false
    @JvmField var slotType: Int = 2
    @JvmField var valueFromModel: Boolean = false

    var originalModel: EffectDataModel = baseModel.clone()
    @JvmField var visible: Boolean = false
    var secondaryModel: EffectDataModel? = extraModel?.clone()

    init {
        // The inherited effectDataModel is set to originalModel here, not to secondaryModel.
        effectDataModel = originalModel
    }

    override fun getActiveModel(): EffectDataModel {
        // With no secondaryModel, an undo reaches this !! and throws; isRecordable returns false
        // in that case.
        return if (isUndo()) secondaryModel!! else originalModel
    }

    /**
     * Returns keepsLayout, not whether secondaryModel exists.
     */
    fun hasSecondaryModel(): Boolean = keepsLayout
    fun setKeepsLayout(v: Boolean) { keepsLayout = v }

    fun getSlotType(): Int = slotType
    fun setSlotType(v: Int) { slotType = v }

    fun isValueFromModel(): Boolean = valueFromModel
    fun setValueFromModel(v: Boolean) { valueFromModel = v }

    fun isVisible(): Boolean = visible
    fun setVisible(v: Boolean) { visible = v }

    override fun isRecordable(): Boolean = secondaryModel != null
    override fun getEffectType(): Int = getActiveModel().groupId
    override fun getOperateType(): Int = 33

    override fun redo(engine: IEngine?): Boolean {
        super.redo(engine)
        return applyEdit(engine)
    }

    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        return applyEdit(engine)
    }

    fun applyEdit(engine: IEngine?): Boolean {
        if (engine == null) return false

        // The storyboard effect is looked up on every call, though only the slot path uses it.
        val targetEffect = EffectModelBuildUtils.getStoryboardEffect(engine.storyboard, effectType, effectIndex)
        val model = getActiveModel()
        val success = if (isValueFromModel()) {
            applyRange(engine, model.curveInfo)
        } else {
            // slotType 2 reads curveInfo; any other value, for example 3, reads curveInfoAlt, and
            // applyToEffect writes back to that same field.
            val curveInfo = if (slotType == 2) model.curveInfo else model.curveInfoAlt
            applyToEffect(targetEffect, curveInfo, slotType)
        }
        return success
    }

    fun applyRange(engine: IEngine, curveInfo: TrackGroup?): Boolean {
        val result = EffectDao.applyEffectFilter(engine.storyboard, effectIndex, curveInfo, effectType)
        // A nonzero result means failure and leaves the model's curveInfo unchanged.
        if (result != 0) return false
        getActiveModel().setCurveInfo(curveInfo)
        return true
    }

    fun applyToEffect(effect: QEffect, curveInfo: TrackGroup?, slot: Int): Boolean {
        val applied = EffectKeyFrameBuildUtils.applyEffectData(effect, curveInfo, slot)
        // Any nonzero status returns false before the model is touched.
        if (applied != 0) return false
        if (slot == 2) {
            getActiveModel().setCurveInfo(curveInfo)
        } else {
            getActiveModel().curveInfoAlt = curveInfo
        }
        return true
    }

    override fun buildUpdates(): List<BaseOperate.Modify> {
        val updates = arrayListOf<BaseOperate.Modify>()
        updates.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                effectType,
                mutableListOf(getActiveModel())
            )
        )
        return updates
    }

    override fun createRefresh(engine: IEngine): PlayerRefreshListener.RefreshEvent {
        val effect = EffectLookupUtils.getEffectByGroupInStoryboard(engine.storyboard, effectType, effectIndex)
        val event = PlayerRefreshListener.RefreshEvent()
        // If no effect is found at effectIndex, the event is returned with its default refresh
        // type and no effect.
        if (effect != null) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
            event.clipIndex = effectIndex
            event.effect = effect
        }
        return event
    }

    override fun isMergeable(): Boolean = false

    override fun isDeferred(): Boolean = true
}
