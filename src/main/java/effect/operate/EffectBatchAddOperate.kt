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

    override fun d(): List<BaseOperate.a_2> {
        val addModifies = ArrayList<BaseOperate.a_2>()
        // The list is reported as an ADD of addedModels for group H(). When k() is true, the same
        // list is reported as a DEL.
        val eM: BaseOperate.a_2 = BaseOperate.d_2(BaseOperate.ModifyType.MODIFY_TYPE_ADD, H(), addedModels)
        if (k()) {
            eM.a = BaseOperate.ModifyType.MODIFY_TYPE_DEL
        }
        addModifies.add(eM)
        return addModifies
    }

    override fun e(engine: IEngine?): PlayerRefreshListener.a_2 {
        val refreshEvent = PlayerRefreshListener.a_2()
        refreshEvent.b = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        return refreshEvent
    }

    override fun s(engine: IEngine?): Boolean {
        if (engine == null) return false
        var index = 0
        // Models are added in list order with the index counting up from 0. The loop stops at the
        // first failure, and models already added stay in addedModels.
        for (effectDataModel in effectModels) {
            val item = EffectAddOperate(index, effectDataModel)
            item.adjustRange = false
            // Each child add has range adjustment off and is marked not redoable.
            item.setRedoable(false)
            if (item.s(engine)) {
                addedModels.add(item.G())
            } else {
                return false
            }
            index++
        }
        return true
    }

    override fun t(engine: IEngine?): Boolean {
        if (engine == null) return false
        for (effectDataModel in effectModels) {
            // Undo finds each model by group and uniqueId, and any model that cannot be found
            // fails t().
            val i = engine.f().V(effectDataModel.e, effectDataModel.uniqueId)
            if (i >= 0) {
                val item = AiDubBindOperate(i, effectDataModel)
                item.setEnabled(false)
                if (!item.s(engine)) {
                    return false
                }
            } else {
                return false
            }
        }
        return true
    }

    override fun H(): Int {
        return 1
    }
}
