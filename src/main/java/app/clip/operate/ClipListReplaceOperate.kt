/*
 * Applies a modified clip list by trimming each matching original clip to its new range, carrying
 * keyframes over and updating its plugins. executeSimple walks modifiedClips in order and finds
 * each one's origin by uniqueId. It runs ClipTrimRangeOperate at that origin index, then
 * ClipSubPluginOperate, and stops at the first failure. The player is told to reload and reopen at
 * refreshIndex, and undo goes through the rebuild path rather than executeComplex.
 */
package app.clip.operate

import app.keyframe.util.KeyFrameUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

class ClipListReplaceOperate(originClipList: List<ClipModelV2>, modifiedClipList: List<ClipModelV2>, refreshIndex: Int) : BaseClipOperate() {
    private var originClips: List<ClipModelV2>
    private var modifiedClips: List<ClipModelV2>
    private var refreshIndex: Int

    init {
        // Both lists pass through ClipModelV2.cloneList once, here; executeSimple reads only these
        // stored lists.
        originClips = ClipModelV2.cloneList(originClipList)
        modifiedClips = ClipModelV2.cloneList(modifiedClipList)
        this.refreshIndex = refreshIndex
    }

    /**
     * Reports a reload with no clip list. createRefreshEvent then reopens the player at refreshIndex.
     */
    override fun createModifies(): List<BaseOperate.Modify> {
        val ops: MutableList<BaseOperate.Modify> = ArrayList<BaseOperate.Modify>()
        ops.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
        return ops
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val event = PlayerRefreshListener.RefreshEvent()
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REOPEN
        // refreshIndex is used as the seek time for the reopen.
        event.seekTime = refreshIndex
        return event
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        // i counts modified clips handled so far and is passed to ClipSubPluginOperate; the inner
        // for loop's i is a separate variable. For example, with origin [A, B] and modified [B,
        // A], B is trimmed at origin index 1 with plugin index 0, and A at index 0 with plugin
        // index 1.
        var i = 0
        var isSucess = true
        // Each modified clip must match an origin clip by uniqueId. If none matches, originClipIndex
        // stays -1 and the lookup below throws.
        for (modifyClip in modifiedClips) {
            var originClipIndex = -1
            // 找到对应的原始值序列值
            for (i in originClips.indices) {
                val originClip = originClips.get(i)
                if (originClip.uniqueId == modifyClip.uniqueId) {
                    originClipIndex = i
                    break
                }
            }
            // 获取原始值
            val originClip = originClips.get(originClipIndex)
            // 裁尾巴
            val op_trim = ClipTrimRangeOperate(originClipIndex, modifyClip,
                    modifyClip.getTrimStart(), modifyClip.getTrimEnd())
            isSucess = if (isSucess) op_trim.executeSimple(engine) else isSucess
            // A false result ends the loop, so later clips are neither trimmed nor updated; no
            // step here reverts the clips already handled.
            if (!isSucess) break
            // 保留关联keyframe
            KeyFrameUtils.trimKeyFramesToNewModel(
                    modifyClip, originClip)
            // 更新插件
            val op_plugin = ClipSubPluginOperate(modifyClip, null, i)
            isSucess = if (isSucess) op_plugin.executeSimple(engine) else isSucess
            if (!isSucess) break
            // Advanced only after both the trim and the plugin step succeed.
            i++
        }
        return isSucess
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        // Always false; undo relies on needsEngineRebuild instead.
        return false
    }

    // Undo has no executeComplex of its own: it swaps the storyboard back.
    override fun needsEngineRebuild(): Boolean {
        return true
    }

    override fun canUndo(): Boolean {
        return true
    }

    override fun getOperateType(): Int {
        return 65
    }
}
