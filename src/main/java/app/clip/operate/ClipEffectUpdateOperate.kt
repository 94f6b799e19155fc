package app.clip.operate

import android.text.TextUtils
import app.clip.TrackGroup
import app.effect3.StoryboardClips
import app.effect4.EffectPropertyUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

class ClipEffectUpdateOperate(
    var originEffect: TrackGroup?,
    var modifiedEffect: TrackGroup?,
    // 受影响的片段
    var clipIndex: Int, var clipModel: ClipModelV2?,
    var isUndoable: Boolean = true
) : BaseClipOperate() {
    /**
     * applyEffectToClip fills this list, and executeSimple() and executeComplex() clear it first,
     * so createModifies() reports only the latest run.
     */
    private val updatedClips: MutableList<ClipModelV2> = ArrayList()

    override fun createModifies(): List<BaseOperate.Modify> {
        val updateModify: BaseOperate.Modify = BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, updatedClips)
        val ops: MutableList<BaseOperate.Modify> = ArrayList<BaseOperate.Modify>()
        ops.add(updateModify)
        return ops
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        // Without an engine, an empty default event is returned.
        if (engine == null) {
            return PlayerRefreshListener.RefreshEvent()
        }

        val clip = StoryboardClips.getClip(engine.storyboard, clipIndex)
        val effect = EffectPropertyUtils.getClipEffectByGroup(clip, 163, 0)
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP
        event.clipIndex = clipIndex
        event.effect = effect
        return event
    }

    /**
     * The path is added first. applyEffectAt runs only when that add returned 0 and the path is
     * not empty, so a null effect stops after the add. On a final 0, the cloned clip takes the
     * effect and is reported through createModifies.
     */
    private fun applyEffectToClip(engine: IEngine, clipIndex: Int, clipModel: ClipModelV2, effect: TrackGroup?): Boolean {
        var result: Int
        result = StoryboardClips.addEffectAtStart(engine.storyboard, clipIndex, getEffectPath(effect), 163)
        if (result == 0 && !TextUtils.isEmpty(getEffectPath(effect))) {
            result = StoryboardClips.applyEffectAt(engine.storyboard, clipIndex, effect, 163)
        }
        if (result == 0) {
            clipModel.setTransitionEffect(effect)
            updatedClips.add(clipModel)
            return true
        }
        return false
    }

    private fun applyEffect(engine: IEngine, isUndo: Boolean): Boolean {
        val clipList = engine.clipApi.clipList
        // An index past the end of the list fails without touching the engine.
        if (clipList.size <= clipIndex) {
            return false
        }

        var clipOut: ClipModelV2?
        try {
            clipOut = clipList.get(clipIndex).clone()
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            // A failed clone leaves clipOut null, and the method then returns true with nothing
            // applied.
            clipOut = null
        }
        var isSucess = true
        // executeSimple applies originEffect and executeComplex applies modifiedEffect. If the chosen side is null, the
        // method also returns true with no change.
        if (!isUndo) {
            if (clipOut != null && originEffect != null) {
                isSucess = applyEffectToClip(engine, clipIndex, clipOut, originEffect)
            }
        } else if (clipOut != null && modifiedEffect != null) {
            isSucess = applyEffectToClip(engine, clipIndex, clipOut,
                    modifiedEffect)
        }
        return isSucess
    }

    private fun getEffectPath(effect: TrackGroup?): String? {
        return if (null != effect) effect.key else ""
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        updatedClips.clear()

        // 添加到engine
        return applyEffect(engine!!, false)
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        updatedClips.clear()

        // 从engine中移除
        return applyEffect(engine!!, true)
    }

    override fun canUndo(): Boolean {
        return isUndoable
    }

    override fun getOperateType(): Int {
        return 19
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
