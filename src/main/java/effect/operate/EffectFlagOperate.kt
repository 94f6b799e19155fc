/*
 * Toggles a boolean state on one effect in the storyboard and can return it to the model's mute
 * state as it was at construction. The operate works on a clone of the passed model. Apply and
 * undo both go through applyFlagToEngine, each with its own stored flag. buildOperates and
 * buildRefresh then report that clone by its group id and by the engine index resolved from its
 * unique id.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectLookupUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

class EffectFlagOperate(effectDataModel:EffectDataModel,applyFlag:Boolean):EffectOperate() {
    val applyFlag: Boolean
    /**
     * Read from the passed model's mute state at construction, before any apply, so undo writes
     * back the state that existed then.
     */
    val undoFlag: Boolean

    init {
        this.effectDataModel = effectDataModel.clone()
        this.applyFlag = applyFlag
        this.undoFlag = effectDataModel.isMute()
    }

    override fun applyOperate(iEngine: IEngine?): Boolean {
        super.applyOperate(iEngine)
        return applyFlagToEngine(iEngine, applyFlag)
    }

    override fun undoOperate(iEngine: IEngine?): Boolean {
        super.undoOperate(iEngine)
        return applyFlagToEngine(iEngine, undoFlag)
    }

    override fun hasBackup(): Boolean {
        return true
    }

    override fun getEffectId(): Int {
        return effectDataModel.groupId
    }

    override fun getOperateType(): Int {
        return 38
    }

    /**
     * Writes visibility first and then resets the parameter with the model's audio volume, both at
     * the index resolved from the unique id and group id. It returns false on a null engine or
     * when either call gives a non-zero code. The clone's mute value changes only after both calls
     * succeed, so a failed call leaves the recorded state as it was.
     */
    fun applyFlagToEngine(iEngine: IEngine?, flag: Boolean): Boolean {
        if (iEngine == null) {
            return false
        }
        var result: Int
        val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId, getEffectId())
        result = EffectDao.setEffectVisibility(
            iEngine.storyboard,
            getEffectId(),
            index, flag
        )
        if (result != 0) {
            return false
        }
        // Runs only after the visibility write returned 0, so a failure there skips the reset.
        result = EffectDao.resetEffectParam(
            iEngine.storyboard,
            getEffectId(), index, effectDataModel.audioVolume
        )
        if (result != 0) {
            return false
        }
        effectDataModel.setMute(flag)
        return true
    }

    override fun buildOperates(): List<BaseOperate.Modify> {
        val models = arrayOf(effectDataModel)
        return mutableListOf<BaseOperate.Modify>(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                getEffectId(), mutableListOf(*models)
            )
        )
    }

    override fun buildRefresh(iEngine: IEngine): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
        val index = iEngine.effectApi.getEffectIndexByPath(effectDataModel.uniqueId, getEffectId())
        event.effect = EffectLookupUtils.getEffectByGroupInStoryboard(iEngine.storyboard, getEffectId(), index)
        return event
    }
}
