/*
 * Looks up the clip at clipIndex when the simple execute runs. If the operation was built with
 * clone set to true, it duplicates that clip into a new QClip and keeps it in duplicatedClip for
 * callers to read afterwards. No modifies are reported, the complex execute always returns false,
 * and the refresh event targets only the clip at clipIndex.
 */
package app.clip.operate

import app.effect2.ItemListState
import app.effect3.StoryboardClips
import app.effect4.EffectPropertyUtils
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import jallarix.engine.clip.QClip
import jallarix.engine.storyboard.QStoryboard

class ClipCopyOperate(clipIndex: Int, clone: Boolean = false) : BaseClipOperate() {
    val clipIndex: Int
    val copyClip: Boolean
    var duplicatedClip: QClip? = null
    val refreshState = ItemListState()

    init {
        this.clipIndex = clipIndex
        copyClip = clone
    }

    /**
     * Returns early on a null storyboard or a missing clip and leaves duplicatedClip unchanged, so
     * it stays null if nothing was copied before.
     */
    fun applyToStoryboard(storyboard: QStoryboard?) {
        if (storyboard == null) {
            return
        }
        var clip: QClip? = StoryboardClips.getClip(storyboard, clipIndex)
        if (clip == null) {
            return
        }
        if (copyClip) {
            // A fresh QClip is created first, and duplicate fills that clip in.
            duplicatedClip = QClip()
            clip!!.duplicate(duplicatedClip!!)
        }
        EffectPropertyUtils.getEffectCountByGroup(clip, -11)
    }

    override fun createRefreshEvent(engine: IEngine?): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.clipIndex = clipIndex
        refreshEvent.refreshType = OperaRefreshType.TYPE_REFRESH_CLIP
        return refreshEvent
    }

    override fun needsEngineRebuild(): Boolean {
        return false
    }

    override fun getWorkType(): Int {
        return 79
    }

    override fun createModifies(): List<Modify>? {
        return null
    }

    /**
     * Returns true whenever an engine is given, even when no clip was found at clipIndex.
     */
    override fun executeSimple(engine: IEngine?): Boolean {
        if (engine == null) return false
        applyToStoryboard(engine.storyboard)
        return true
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        return false
    }
}
