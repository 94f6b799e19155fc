/*
 * Records the replacement of one effect model by another without calling the engine: apply and
 * undo only report success. The change travels through buildOperates, which emits the new model
 * normally and the old model in undo mode. Both models are cloned at construction. The refresh
 * event looks up the storyboard effect at swapIndex.
 */
package effect.operate

import app.effect4.EffectModelBuildUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import app.effect.EffectOperate

class SwapEffectOperate(
    dateModel: EffectDataModel,
    swapIndex: Int,
    oldDataModel: EffectDataModel,
    val keepOriginal: Boolean = true
) : EffectOperate() {

    /**
     * Starts as the argument and is then replaced by a clone in the init block below.
     */
    var oldModel: EffectDataModel = oldDataModel

        init {
            effectDataModel =  dateModel.clone()
            oldModel =  oldDataModel.clone()
    }

    override fun applyOperate(iEngine: IEngine): Boolean {
        return true
    }

    override fun undoOperate(iEngine: IEngine): Boolean {
        return true
    }

    override fun getEffectId(): Int {
        return 1
    }

    override fun getOperateType(): Int {
        return 42
    }

    override fun hasBackup(): Boolean {
        // Whether a backup exists follows keepOriginal, which is true unless the caller passes
        // false.
        return keepOriginal
    }


    /**
     * Property initializers and init blocks run in declaration order. This 0 is assigned first,
     * and the later init block overwrites it with the constructor argument; moving that block
     * above this line would leave the value at 0.
     */
    var swapIndex: Int = 0

    override fun buildOperates(): List<BaseOperate.Modify> {
        val list = ArrayList<BaseOperate.Modify>()
        val effectDataModels = ArrayList<EffectDataModel>()
        // While undoing, the old model is emitted so undo restores it.
        if (isUndoMode) {
            effectDataModels.add(oldModel)
        } else {
            effectDataModels.add(effectDataModel)
        }

        list.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                getEffectId(), effectDataModels
            )
        )
        return list
    }

    override fun buildRefresh(iEngine: IEngine): PlayerRefreshListener.RefreshEvent? {
        val effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.storyboard, getEffectId(), swapIndex)
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
        refreshEvent.effect = effect
        return refreshEvent
    }


    init {

        this.swapIndex = swapIndex
    }
}
