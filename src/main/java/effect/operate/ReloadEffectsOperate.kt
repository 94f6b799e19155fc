/*
 * Pushes a list of effect models back into the engine one by one, then asks the player to refresh
 * every effect. For each non-null model it resolves the engine index from the unique id and group
 * id, runs an EffectModifyOperate on it and writes its parameters using the storyboard preview
 * size. The reload itself is reported as a single need-reload modify with no models attached.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.StoryboardUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

class ReloadEffectsOperate(effectDataModels:List<EffectDataModel>):EffectOperate() {
    /**
     * Keeps the caller's list by reference, with no copy, so changes made to that list before
     * apply are seen here.
     */
    var models:List<EffectDataModel>
    init {
        models = effectDataModels
    }

    override fun canMerge(): Boolean {
        return true
    }

    override fun applyOperate(iEngine: IEngine?): Boolean {
        super.applyOperate(iEngine)
        val effectDataModels = models
        if (iEngine != null) {
            for (effectDataModel in effectDataModels) {
                // A null entry is skipped without ending the loop. Once the engine is present,
                // apply returns true whatever the per-model calls return.
                if (effectDataModel == null) {
                    continue
                }
                val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId,effectDataModel.groupId)


                EffectModifyOperate(index,effectDataModel,null).executeSimple(iEngine)

                EffectDao.applyEffectModelParam(iEngine.storyboard, effectDataModel, index,
                    StoryboardUtils.getPreviewSize(iEngine.storyboard))
            }
            return true
        }
        return false
    }

    /**
     * Undo only runs the base step and reports success; nothing written by apply is rolled back
     * here.
     */
    override fun undoOperate(iEngine: IEngine?): Boolean {
        super.undoOperate(iEngine)
        return true
    }

    override fun buildOperates(): MutableList<BaseOperate.Modify> {
        val modifies: MutableList<BaseOperate.Modify> =
            ArrayList<BaseOperate.Modify>()
        modifies.add(
            BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, getEffectId(), null)
        )
        return modifies
    }

    override fun buildRefresh(iEngine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType=PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL
        return event
    }
}
