/*
 * Switches the file path of one effect at a fixed index and records the update. apply and undo
 * both go through applyAudioPath, which chooses audioPath or undoAudioPath and passes it to
 * applyPath against the engine's storyboard; only a zero code counts as success. applyPath writes
 * the path and a duration to the storyboard effect and, on success, stores them in the model's
 * note and sortOrder. createOperates reports that model as an update, and needsReload follows the
 * isReload constructor argument.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect4.EffectModelBuildUtils
import app.effect4.EffectUtils
import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import jallarix.engine.storyboard.QStoryboard

class AudioPathOperate @JvmOverloads constructor(
    targetModel: EffectDataModel,
    positionTarget: Int,
    undoAudioPath: String,
    audioPath: String,
    isReload: Boolean,
    srcDuration: Int = -1,
) : EffectOperate() {
    override fun getOperateType(): Int = 44
    /**
     * The group comes from the model passed in; together with positionTarget it selects the
     * storyboard effect in applyPath.
     */
    override fun getEffectType(): Int = targetModel.groupId

    override fun canMerge(): Boolean {
        return false
    }

    override fun needsReload(): Boolean {
        return isMusicReload
    }

    /**
     * Returns null, so this operation produces no refresh event.
     */
    override fun getRefreshInfo(engine: IEngine?): PlayerRefreshListener.RefreshEvent? {
        return null
    }

    override fun createOperates(): List<BaseOperate.Modify> {
        val opers: MutableList<BaseOperate.Modify> = ArrayList()
        val modifiedEffects: MutableList<EffectDataModel> = ArrayList()
        modifiedEffects.add(targetModel)
        opers.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
            effectType, modifiedEffects))
        return opers
    }

    override fun apply(engine: IEngine?): Boolean {
        return applyAudioPath(engine, false)
    }

    private fun applyAudioPath(engine: IEngine?, undo: Boolean): Boolean {
        // A null engine returns false without touching the model.
        if (engine == null) {
            return false
        }
        val st = engine.storyboard
        return (applyPath(st,
            if (undo) undoAudioPath else audioPath) == 0)
    }

    /**
     * With no source duration given (default -1), the length is the source range's length.
     * The model takes the new path and duration only when setFontAndSize returns 0, and that code
     * is returned.
     */
    fun applyPath(st: QStoryboard, path: String?): Int {
        val qEff = EffectModelBuildUtils.getStoryboardEffect(st, effectType, positionTarget)
        var duration: Int
        // E.g. srcDuration 3000 is used as it is, while the default -1 with a source range 4500
        // long gives 4500.
        duration = if (this.duration < 0) {
            targetModel.srcVeRange.length
        } else {
            this.duration
        }
        val code = EffectUtils.setFontAndSize(qEff, path, duration)
        if (code == 0) {
            targetModel.note = path
            targetModel.sortOrder = duration
        }
        return code
    }

    override fun undo(engine: IEngine?): Boolean {
        return applyAudioPath(engine, true)
    }

    val destRange: VeRange
        get() = targetModel.destVeRange

    /**
     * Index given by the caller and never looked up again, so it has to still point at the effect
     * when undo runs.
     */
    internal val positionTarget: Int

    internal val isMusicReload: Boolean

    protected val undoAudioPath: String
    protected val audioPath: String

    init {
        this.positionTarget = positionTarget
        this.undoAudioPath = undoAudioPath
        this.audioPath = audioPath
        this.isMusicReload = isReload
    }

    private val targetModel: EffectDataModel = targetModel
    /**
     * Fixed at construction, so apply and undo write the same duration and only the path differs.
     */
    private val duration: Int = srcDuration
}
