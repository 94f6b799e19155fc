/*
 * Sets a boolean flag on one audio effect and records the change for the editor. apply and undo
 * both call applyFlag, which looks up the effect's index by unique id, writes the flag to the
 * storyboard through setEffectEnable and then copies it into the cloned effectModel. apply writes
 * the constructor flag and undo writes its inverse; the changed model goes into modifiedEffects,
 * which createOperates reports at positionTarget.
 */
package effect.operate

import app.effect.EffectOperate
import app.effect3.EffectDao
import app.effect4.EffectModelBuildUtils
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener

/**
 * Toggles a boolean flag of an audio effect: noise removal, or the group 20 flag.
 */
class AudioFlagOperate @Throws(CloneNotSupportedException::class) constructor(
    oldModel: EffectDataModel, flag: Boolean) : EffectOperate() {
    /**
     * The type comes from the cloned model's groupId, so the index lookup, the storyboard write
     * and the refresh all use that group.
     */
    override fun getEffectType(): Int = effectModel.groupId

    override fun getOperateType(): Int = 32

    val isReverseType: Boolean
        get() = effectType == 20
    override fun needsReload(): Boolean {
        return true
    }

    override fun getRefreshInfo(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val refreshInfo = PlayerRefreshListener.RefreshEvent()
        refreshInfo.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT
        refreshInfo.effect =
            EffectModelBuildUtils.getStoryboardEffect(engine?.storyboard, effectType, positionTarget)
        return refreshInfo
    }

    override fun createOperates(): List<BaseOperate.Modify> {
        val opers: MutableList<BaseOperate.Modify> = ArrayList()
        //音频本身修改
        opers.add(BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,
            effectType, modifiedEffects).apply { position = positionTarget })
        return opers
    }

    @Throws(CloneNotSupportedException::class)
    override fun apply(engine: IEngine?): Boolean {
        super.apply(engine)
        return applyFlag(engine, false)
    }

    @Throws(CloneNotSupportedException::class)
    override fun undo(engine: IEngine?): Boolean {
        super.undo(engine)
        return applyFlag(engine, true)
    }

    private fun applyFlag(engine: IEngine?, isProgress: Boolean): Boolean {
        if (engine == null) {
            return false
        }
        modifiedEffects.clear()
        // Worked out again on every apply and undo from the unique id, and kept for createOperates
        // and getRefreshInfo.
        positionTarget =
            engine.getEffectApi().getEffectIndexByPath(effectModel.uniqueId, effectType)
        val isOpen: Boolean
        // E.g. a constructor flag of true writes true on apply and false on undo.
        isOpen = if (isProgress) {
            !_flag
        } else {
            _flag
        }
        val code = EffectDao.setEffectEnable(engine.storyboard, effectType, positionTarget, isOpen)
        // A nonzero storyboard code returns false before the model is touched, so modifiedEffects
        // stays empty.
        if (code != 0) {
            return false
        }
        // Type 20 stores the flag as reverse. Every other type writes isRemoveNoise on audioInfo,
        // which must then be non-null.
        if (effectType == 20) {
            effectModel.setReverse(isOpen)
        } else {
            effectModel.audioInfo.isRemoveNoise = isOpen
        }
        modifiedEffects.add(effectModel)
        return true
    }

    private val flag: Boolean
        private get() = if (isUndoMode) {
            !_flag
        } else {
            _flag
        }

    private val _flag: Boolean
    private var positionTarget = 0
    private val modifiedEffects = ArrayList<EffectDataModel>()

    /**
     * The model is cloned, so the flag changes never reach the caller's instance.
     */
    init {
        _flag = flag
        effectModel = oldModel.clone()
    }
}
