/*
 * Writes a model's curve data and precision-mask entry to the effect at a fixed track index. Undo
 * writes a backup model through the same path. currentModel picks the target or the backup
 * depending on undo mode. getEffectId, buildOperates and applyToEngine all go through it, so the
 * mode decides whose group id, data and attribute are used. Apply and undo both run the base step
 * and then applyToEngine.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectKeyFrameBuildUtils
import app.effect4.EffectLookupUtils
import app.effect4.EffectModelBuildUtils
import com.dordeno.mobile.engine.kit.ClipAttributeUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import jallarix.engine.clip.QEffect

class UpdateEffectOperate(trackIndex:Int,targetEffectDataModel:EffectDataModel,model:EffectDataModel?):EffectOperate() {
    var trackIndex:Int = 0
    /**
     * A clone of the target, which is also set as effectDataModel at construction.
     */
    private var targetModel:EffectDataModel
    /**
     * Null when no model is passed. In that case hasBackup is false and the attribute sync after a
     * successful insert is skipped.
     */
    var backupModel:EffectDataModel? = null
    var reloadPending:Boolean = false

    init {
        this.trackIndex = trackIndex
        targetModel = targetEffectDataModel.clone()
        effectDataModel = this.targetModel
        backupModel = model?.clone()
    }

    override fun isUndoable(): Boolean {
        return true
    }

    override fun canMerge(): Boolean {
        return false
    }

    override fun getOperateType(): Int {
        return 45
    }

    override fun getEffectId(): Int {
        return currentModel().groupId
    }

    override fun hasBackup(): Boolean {
        return backupModel != null
    }

    /**
     * While undoing, the backup model is used, so undo writes the backup state. An undo with no
     * backup throws on backupModel!!.
     */
    override fun currentModel(): EffectDataModel {
        if (isUndoMode) {
            return backupModel!!
        }
        return targetModel
    }

    override fun buildOperates(): List<BaseOperate.Modify> {
        val modifies: MutableList<BaseOperate.Modify> =
            ArrayList<BaseOperate.Modify>()
        modifies.add(
            BaseOperate.EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
                getEffectId(),
                mutableListOf<EffectDataModel>(currentModel())
            )
        )
        return modifies
    }

    /**
     * When the lookup finds no effect, the event keeps its default type and carries no effect or
     * clip index.
     */
    override fun buildRefresh(iEngine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val effect: QEffect? = EffectLookupUtils.getEffectByGroupInStoryboard(iEngine?.storyboard, getEffectId(), trackIndex)
        val event = PlayerRefreshListener.RefreshEvent()
        if (effect != null) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
            event.clipIndex = trackIndex
            event.effect = effect
        }
        return event
    }

    public override fun applyOperate(iEngine: IEngine?): Boolean {
        super.applyOperate(iEngine)
        return applyToEngine(iEngine)
    }

    public override fun undoOperate(iEngine: IEngine?): Boolean {
        super.undoOperate(iEngine)
        return applyToEngine(iEngine)
    }

    /**
     * Returns false on a null engine or when the curve write gives a non-zero code; otherwise it
     * returns whether insertEffectEntry gave 0. The effect is fetched again after the curve write,
     * and the mask entry goes into that newly fetched instance.
     */
    override fun applyToEngine(iEngine: IEngine?): Boolean {
        if (iEngine == null) {
            return false
        }
        val target: EffectDataModel = currentModel()
        val effect: QEffect? = EffectModelBuildUtils.getStoryboardEffect(iEngine.storyboard, getEffectId(), this.trackIndex)
        val info = target.curveInfoAlt
        if (EffectKeyFrameBuildUtils.applyEffectData(effect, info, 1000) != 0) {
            return false
        }
        currentModel().curveInfoAlt = info
        // 写入曲线后重新获取特效
        val updatedEffect: QEffect? = EffectModelBuildUtils.getStoryboardEffect(iEngine.storyboard, getEffectId(), this.trackIndex)


        // The two branches differ only in the last argument to insertEffectEntry. It is true when
        // both the precision model and its points are non-null, and false otherwise.
        if (target.getEffectAttribute()!!.precisionModel != null && target.getEffectAttribute()!!.precisionModel.points != null) {
            val precisionModel = target.getEffectAttribute()!!.precisionModel
            val model = precisionModel.points
            val rotate = precisionModel.sampleCount
            val EFFECT_PRECISION_MASK_PLUGIN_ID: Long = 5404319552844660737L
            val EFFECT_PRECISION_MASK_PLUGIN_PATH: String = "assets_android://jallarix/collage/0x4B00000000010001.xyt"
            val retcode: Int = EffectDao.insertEffectEntry(updatedEffect, model, rotate, EFFECT_PRECISION_MASK_PLUGIN_ID, EFFECT_PRECISION_MASK_PLUGIN_PATH, true)
            // The attribute is synced with the updated effect only after a successful insert and
            // only when a backup model exists.
            if (retcode == 0 && hasBackup()) {
                ClipAttributeUtils.setEffectAttribute(target.getEffectAttribute(), updatedEffect)
            }
            return retcode == 0
        } else {
            val precisionModel = target.getEffectAttribute()!!.precisionModel
            val model = precisionModel.points
            val rotate = precisionModel.sampleCount
            val EFFECT_PRECISION_MASK_PLUGIN_ID: Long = 5404319552844660737L
            val EFFECT_PRECISION_MASK_PLUGIN_PATH: String = "assets_android://jallarix/collage/0x4B00000000010001.xyt"
            val retcode: Int = EffectDao.insertEffectEntry(updatedEffect, model, rotate, EFFECT_PRECISION_MASK_PLUGIN_ID, EFFECT_PRECISION_MASK_PLUGIN_PATH, false)
            if (retcode == 0 && hasBackup()) {
                ClipAttributeUtils.setEffectAttribute(target.getEffectAttribute(), updatedEffect)
            }
            return retcode == 0
        }
    }
}
