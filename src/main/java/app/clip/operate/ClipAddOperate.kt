/*
 * Adds a list of clips to the storyboard as one undoable edit, optionally splitting the clip at
 * startIndex first. executeSimple runs a ClipSplitOperate when splitEnabled is set, then an
 * InsertClipOperate at targetIndex, then applies clip animations to the added clips. The effects
 * changed by both sub-operations are gathered into modifyEffects, which createModifies reports
 * next to a clip reload. createRefreshEvent rebuilds the player and seeks just past the start of
 * the inserted position, or to the storyboard's end. executeComplex always returns false and
 * needsEngineRebuild always returns true.
 */
package app.clip.operate

import app.effect5.ClipAnimationUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.EffectModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.BaseOperate.ModifyType
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips
import app.effect4.ThemeUtil

class ClipAddOperate(
    val startIndex: Int,
    val endIndex: Int,
    val trackIndex: Int,
    val clipCount: Int,
    private val addedClipModelV2s: ArrayList<ClipModelV2>,
    private val splitFlag: Boolean,  // 是否分割
    private val splitEnabled: Boolean  // 是否分割
) : BaseClipOperate() {

    /**
     * When either flag is set, the clips go after the split point: startIndex 3 inserts at 4.
     * Otherwise they go at startIndex itself and push the clip already there back.
     */
    val targetIndex: Int = if (splitEnabled || splitFlag) startIndex + 1 else startIndex

    override fun getOperateType(): Int {
        return 57
    }

    override fun createModifies(): List<Modify> {
        val modifies: MutableList<Modify> = ArrayList<Modify>()
        // While isApplied() is false, the effects gathered in executeSimple are reported. After
        // that, an empty EffectModify is sent instead.
        if (!isApplied()) {
            modifies.add(ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
            modifies.add(EffectModify(ModifyType.MODIFY_TYPE_UPDATE, modifyEffects))
        } else {
            modifies.add(ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
            modifies.add(EffectModify())
        }
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REBUILD
        engine?.let { engine ->
            val refreshPosition = engine.getStoryboard().clipCount > targetIndex
            val seekTime = if (refreshPosition) {
                // 定位到目标后面
                var index = targetIndex
                //存在封面，需要额外+1
                if (ThemeUtil.getCover(engine.getStoryboard()) != null) {
                    index += 1
                }
                // Seeks one time unit past the clip's start so the position falls inside the first
                // inserted clip rather than on the boundary.
                StoryboardClips.getClipTime(engine.getStoryboard(), index) + 1
            } else {
                engine.getStoryboard().getDuration()
            }
            refreshEvent.seekTime = seekTime
        }
        return refreshEvent
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        // An empty list fails before any split or insert, so the storyboard is left unchanged.
        if (addedClipModelV2s.isEmpty()) return false
        // 如果开启了分割，则先分割素材
        if (splitEnabled) {
            val splitOperate = ClipSplitOperate(startIndex, endIndex, trackIndex, clipCount)
            splitOperate.setEnabled(false)
            // A failed split stops the edit before anything is inserted.
            if (!splitOperate.executeSimple(engine)) return false
            modifyEffects.addAll(splitOperate.getModifyEffectList())
        }

        val insertOperate = InsertClipOperate(targetIndex, addedClipModelV2s, false, true , false)
        insertOperate.setEnabled(false)

        if (!insertOperate.executeSimple(engine)) return false

        // The animation result decides the return value, but the insert's effects below are
        // collected whether or not it succeeds.
        val animationRet = ClipAnimationUtils.applyClipAnimations(engine, addedClipModelV2s, true)

        modifyEffects.addAll(insertOperate.getModifyEffectList())

        return animationRet
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }

    // Undo has no executeComplex of its own: it swaps the storyboard back.
    override fun needsEngineRebuild(): Boolean {
        return true
    }

    fun isSplitEnabled(): Boolean {
        return splitEnabled
    }

    override fun canUndo(): Boolean {
        return true
    }
}
