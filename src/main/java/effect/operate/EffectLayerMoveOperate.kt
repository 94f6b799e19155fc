package effect.operate

import app.clip.TrackGroup
import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectModelBuildUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import jallarix.engine.clip.QEffect

/**
 * Moves the speed effect (group 20) at modelIndex to the layer of startGroup on redo and of
 * endGroup on undo.
 */
class EffectLayerMoveOperate(
    var modelIndex: Int,
    startGroup: TrackGroup?,
    endGroup: TrackGroup?,
) : EffectOperate() {

    @JvmField var models: MutableList<EffectDataModel> = ArrayList()
    /**
     * startGroup is always wrapped in a new TrackGroup, but endGroup only when not null. Without
     * endGroup the operation is not recorded.
     */
    var startGroup: TrackGroup? = TrackGroup(startGroup)
    var endGroup: TrackGroup? = endGroup?.let { TrackGroup(it) }

    fun getModels(): MutableList<EffectDataModel> = models

    override fun isRecordable(): Boolean = endGroup != null

    override fun getEffectType(): Int = 20

    override fun getOperateType(): Int = 34

    override fun buildUpdates(): List<BaseOperate.Modify> {
        val updates = arrayListOf<BaseOperate.Modify>()
        updates.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, models))
        return updates
    }

    override fun createRefresh(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        // Needs a non-null engine. A null engine throws here.
        val effectModel: QEffect? = EffectModelBuildUtils.getStoryboardEffect(
            engine!!.storyboard,
            20,
            modelIndex
        )
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        if (effectModel != null) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
            refreshEvent.effect = effectModel
        }
        return refreshEvent
    }

    override fun redo(engine: IEngine?): Boolean {
        super.redo(engine)
        // Cleared first, so a failed redo leaves no models to publish.
        models.clear()
        val api = engine?.effectApi
        val dataModel = api?.getEffectsByGroup(getEffectType())?.get(modelIndex)
        if (dataModel == null) {
            return false
        }
        val startCopy = dataModel.clone()
        // The curve is set only on the copy that buildUpdates publishes. The storyboard call
        // receives just the layer index, or 1 when startGroup is null.
        startCopy.setCurveInfo(TrackGroup(startGroup))
        val result = EffectDao.setEffectFloatValue(
            engine?.storyboard,
            20,
            modelIndex,
            (startGroup?.layerIndex ?: 1).toFloat()
        ) == 0
        // Added only when the layer update succeeds.
        if (result) {
            models.add(startCopy)
        }
        return result
    }

    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        models.clear()
        val api = engine?.effectApi
        val dataModel = api?.getEffectsByGroup(getEffectType())?.get(modelIndex)
        if (dataModel == null) {
            return false
        }
        val startCopy = dataModel.clone()
        // Same steps as redo, using endGroup.
        startCopy.setCurveInfo(TrackGroup(endGroup))
        val result = EffectDao.setEffectFloatValue(
            engine?.storyboard,
            20,
            modelIndex,
            (endGroup?.layerIndex ?: 1).toFloat()
        ) == 0
        if (result) {
            models.add(startCopy)
        }
        return result
    }

    /**
     * The list is kept by reference, so the next redo or undo clears the caller's list.
     */
    fun setModels(models: MutableList<EffectDataModel>) {
        this.models = models
    }

    override fun isMergeable(): Boolean = false
}
