/*
 * Sets the group-61 sticker effect of the clip at clipIndex, with executeSimple applying
 * originEffect and executeComplex applying modifiedEffect. Both follow the same steps: take the
 * clip from the engine's clip list and clone it, put a new TrackGroup of the chosen effect on the
 * clone, and check the storyboard with EffectDao.isClipEffectFlag for group 61 at the effect's
 * layerIndex. When that check passes, the clone goes into resultClips, which createModifies
 * reports as an UPDATE. createModifies therefore reflects the latest execute call.
 * createRefreshEvent reads the storyboard's group-61 effect at layer 0 for the refresh.
 */
package app.clip.operate

import app.clip.TrackGroup
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect4.EffectPropertyUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

// 设置片段特效（组 61），modified 为空时不可撤销
class ClipEffectSetOperate(private var clipIndex: Int, origin: TrackGroup?, modified: TrackGroup?) : BaseClipOperate() {
    /**
     * Cleared at the start of each execute, so it holds at most one clip, and only after a
     * successful run.
     */
    var resultClips: MutableList<ClipModelV2> = ArrayList()
    private var originEffect: TrackGroup? = null
    private var modifiedEffect: TrackGroup? = null

    /**
     * originEffect is always wrapped, even when origin is null. modifiedEffect stays null when
     * modified is null, which makes canUndo() return false.
     */
    init {
        originEffect = TrackGroup(origin)
        if (modified != null) {
            modifiedEffect = TrackGroup(modified)
        }
    }

    override fun createModifies(): List<BaseOperate.Modify> {
        val updateModify: BaseOperate.Modify = BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, resultClips)
        val ops: MutableList<BaseOperate.Modify> = ArrayList()
        ops.add(updateModify)
        return ops
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        // engine!! throws when engine is null, unlike the execute methods, which return false.
        val clip = StoryboardClips.getClip(engine!!.storyboard, clipIndex)
        val effect = EffectPropertyUtils.getClipEffectByGroup(clip, 61, 0)
        val event = PlayerRefreshListener.RefreshEvent()
        // Both branches set the same refresh type; clipIndex and effect are attached only when a
        // group-61 effect is found.
        if (effect != null) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL
            event.clipIndex = clipIndex
            event.effect = effect
        } else {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL
        }
        return event
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        resultClips.clear()
        var isSucess = false

        // 获取参数,从engine中设置下来
        val originEffect: TrackGroup? = originEffect
        val storyboard = engine?.storyboard
        val clipApi = engine?.clipApi
        val list = clipApi?.clipList
        var inClip = list?.get(clipIndex)
        // A null engine, clipApi, clip list or entry returns false, leaving resultClips empty
        // after the clear above.
        if (inClip == null) {
            return false
        }

        // 变更入参
        inClip = inClip.clone()
        // Only the clone receives the new sticker effect, not the entry held in the engine's list.
        inClip.setStickerEffect(TrackGroup(originEffect))
        // The layer falls back to 1 when originEffect is null: for example, a null effect checks
        // group 61 at layer 1.
        isSucess = EffectDao.isClipEffectFlag(storyboard, clipIndex,
                61, (originEffect?.layerIndex ?: 1))
        if (isSucess) {
            resultClips.add(inClip)
        }
        return isSucess
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeComplex(engine: IEngine?): Boolean {
        resultClips.clear()
        var isSucess = false

        // 获取参数,从engine中设置下来
        val modefiedEffect: TrackGroup? = modifiedEffect
        val storyboard = engine?.storyboard
        val clipApi = engine?.clipApi
        val list = clipApi?.clipList
        var inClip = list?.get(clipIndex)
        if (inClip == null) {
            return false
        }

        // 变更入参
        inClip = inClip.clone()
        inClip.setStickerEffect(TrackGroup(modefiedEffect))
        // Same fallback as executeSimple: a null modifiedEffect checks layer 1. canUndo keeps this
        // path from being reached through undo when modifiedEffect is null.
        isSucess = EffectDao.isClipEffectFlag(storyboard, clipIndex,
                61, modefiedEffect?.layerIndex ?: 1)
        if (isSucess) {
            resultClips.add(inClip)
        }
        return isSucess
    }

    override fun canUndo(): Boolean {
        return modifiedEffect != null
    }

    override fun getOperateType(): Int {
        return 64
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }
}
