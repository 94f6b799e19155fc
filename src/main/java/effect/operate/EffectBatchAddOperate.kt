package effect.operate

import app.effect.EffectOperate
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

class EffectBatchAddOperate(list: List<EffectDataModel>)
    : EffectOperate() {
    val effectModels: List<EffectDataModel> = list
    val addedModels = ArrayList<EffectDataModel>()

    override fun createModifies(): List<BaseOperate.Modify> {
        val addModifies = ArrayList<BaseOperate.Modify>()
        // The list is reported as an ADD of addedModels for group getEffectId(). When !isBusy() is true, the same
        // list is reported as a DEL.
        val eM: BaseOperate.Modify = BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_ADD, getEffectId(), addedModels)
        if (!isBusy()) {
            eM.type = BaseOperate.ModifyType.MODIFY_TYPE_DEL
        }
        addModifies.add(eM)
        return addModifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        return refreshEvent
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        if (engine == null) return false
        var index = 0
        // Models are added in list order with the index counting up from 0. The loop stops at the
        // first failure, and models already added stay in addedModels.
        for (effectDataModel in effectModels) {
            val item = EffectAddOperate(index, effectDataModel)
            item.adjustRange = false
            // Each child add has range adjustment off and is marked not redoable.
            item.setRedoable(false)
            if (item.executeSimple(engine)) {
                addedModels.add(item.model)
            } else {
                return false
            }
            index++
        }
        return true
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        if (engine == null) return false
        // Last first: the effect list is not refreshed between the deletes, so the indexes of the
        // models before the one deleted stay right.
        for (effectDataModel in effectModels.asReversed()) {
            // Undo finds each model by group and uniqueId, and any model that cannot be found
            // fails executeComplex().
            val effectIndex = engine.getEffectApi().getEffectIndexByPath(effectDataModel.uniqueId, effectDataModel.groupId)
            if (effectIndex >= 0) {
                val item = AiDubBindOperate(effectIndex, effectDataModel)
                item.setEnabled(false)
                if (!item.executeSimple(engine)) {
                    return false
                }
            } else {
                return false
            }
        }
        return true
    }

    override fun getEffectId(): Int {
        return 1
    }
}
