/*
 * Applies the text animation in newAnimationData to storyboard clips through StoryboardClips and
 * records it on the clip model when that succeeds. executeSimple takes one of three paths: a
 * storyboard-wide apply or remove, an apply to clipIndex that strips texts from the other
 * qualifying clips, or an apply to clipIndex alone. An engine call counts as successful only when
 * it returns 0. createModifies asks for a full clip reload, and createRefreshEvent asks for a
 * rebuild that seeks to the clip's position.
 */
package app.clip.operate

import app.effect3.StoryboardClips
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import editmodel.ClipAnimation

class ClipAnimationOperate(val applyToAll: Boolean, val applyOnStoryboard: Boolean = false, var clipIndex: Int, var clipModel: ClipModelV2, var oldAnimationData: ClipAnimation?, var newAnimationData: ClipAnimation) : BaseClipOperate() {

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()
        modifies.add(BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        val ev = PlayerRefreshListener.RefreshEvent()

        ev.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD
        // The clip's start; falls back to 0 when the engine or its clip API is null.
        ev.seekTime = engine?.clipApi?.getClipIndexByPos(clipIndex) ?: 0

        return ev
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        var result: Boolean
        if (applyOnStoryboard) {
            // An animation without content takes the storyboard-wide remove path instead of apply.
            result = if (!newAnimationData.hasAnimation()) {
                StoryboardClips.removeAllClipTexts(engine?.storyboard) == 0
            } else {
                StoryboardClips.applyAllClipTexts(engine?.storyboard, newAnimationData) == 0
            }
        } else {
            if (engine == null) {
                return false
            }
            val clips = engine.clipApi.clipList
            val size = clips.size
            if (size <= 0) {
                return false
            }
            if (clipIndex < 0) {
                return false
            }
            if (clipModel == null) {
                return false
            }
            if (engine.storyboard == null) {
                return false
            }
            // Only the clipIndex call decides the result; the other qualifying clips lose their
            // texts whatever it returns. Example: lengths 50, 200, 300 and clipIndex 1 means clip
            // 0 is skipped, clip 1 gets the animation and clip 2 is stripped. If clip 1 were 80
            // long, the result would be false while clip 2 was still stripped.
            result = if (applyToAll) {
                var ret = false
                for (i in 0 until size) {
                    // Only clips longer than 100 are affected
                    if (clips[i] != null && clips[i].timelineLength > 100) {
                        if (i == clipIndex) {
                            ret =
                                StoryboardClips.applyClipText(engine.storyboard, clipIndex, newAnimationData) == 0
                            if (ret) {
                                // The model changes only after the engine accepted the animation,
                                // so model and storyboard stay in step.
                                clipModel.clipAnimation = newAnimationData
                            }
                        } else {
                            StoryboardClips.removeClipTexts(engine.storyboard, i)
                        }
                    }
                }
                ret
            } else {
                val ret =
                    StoryboardClips.applyClipText(engine.storyboard, clipIndex, newAnimationData) == 0
                if (ret) {
                    clipModel.clipAnimation = newAnimationData
                }
                ret
            }
        }
        return result
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return true
    }
    override fun needsEngineRebuild(): Boolean {
        // A rebuild is needed only when an earlier animation is being replaced.
        return oldAnimationData != null
    }

    override fun getWorkType(): Int {
        return 70
    }

    override fun needsStoryboard(): Boolean = true
}
