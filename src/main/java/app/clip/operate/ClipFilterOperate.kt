/*
 * Puts a filter given as a TrackGroup on one clip in three steps. It adds an effect of track group
 * 16 at the clip start, applies the filter data to that effect, and stores the filter as the
 * clip's backgroundEffect. executeSimple applies targetFilterInfo and executeComplex applies
 * oldFilterInfo. Both clear modifiedClips first, so the update modify lists only the clone made by
 * the latest run. createRefreshEvent finds the group-16 effect on the clip so that only the
 * display is refreshed.
 */
package app.clip.operate

import app.clip.TrackGroup
import app.effect3.StoryboardClips
import app.effect4.EffectPropertyUtils
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener
import com.dordeno.mobile.engine.work.operate.BaseClipOperate

class ClipFilterOperate(
        val clipIndex: Int,
        private val targetFilterInfo: TrackGroup,
        private val oldFilterInfo: TrackGroup
) : BaseClipOperate() {

    // The old filter while undoing, the target filter otherwise
    val activeFilterInfo: TrackGroup
        get() = if (isUndo()) oldFilterInfo else targetFilterInfo

    /**
     * Used for inserting the effect, applying its data and finding it again for refresh, so all
     * three refer to the same group.
     */
    val filterTrackType = 16
    private var modifiedClips = ArrayList<ClipModelV2>()

    var isEnabled = true

    override fun createModifies(): List<BaseOperate.Modify> {
        val modifies = ArrayList<BaseOperate.Modify>()

        val clipModify = BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifiedClips)
        modifies.add(clipModify)

        return modifies
    }

    override fun createRefreshEvent(engine: IEngine?): PlayerRefreshListener.RefreshEvent {
        // A null engine throws here.
        engine!!
        val clip = engine.storyboard.getClip(clipIndex)
        val effect = EffectPropertyUtils.getClipEffectByGroup(clip, filterTrackType, 0)
        val refreshEvent = PlayerRefreshListener.RefreshEvent()
        // Both branches refresh the display. When the effect is found, the event also carries the
        // clip index and the effect.
        if (effect != null) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY
            refreshEvent.clipIndex = clipIndex
            refreshEvent.effect = effect
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY
        }
        return refreshEvent
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine): Boolean {
        modifiedClips.clear()
        return applyFilter(engine, false)
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeComplex(engine: IEngine): Boolean {
        modifiedClips.clear()
        return applyFilter(engine, true)
    }

    /**
     * The rebuild request follows isEnabled, which starts true.
     */
    override fun needsEngineRebuild(): Boolean {
        return isEnabled
    }

    override fun getWorkType(): Int {
        return 60
    }

    @Throws(CloneNotSupportedException::class)
    fun applyFilter(engine: IEngine, deferred: Boolean): Boolean {
        val clips = engine.clipApi.clipList
        // An index past the end fails: 3 clips with clipIndex 3 returns false.
        if (clips == null || clips.isEmpty() || clips.size <= clipIndex) return false

        // deferred is true only on the executeComplex path, which selects the old filter.
        val filter: TrackGroup = if (!deferred) targetFilterInfo else oldFilterInfo

        val filterParamRet = applyFilterParam(engine, filter)
        // A non-zero engine code stops the run before the clip model is changed.
        if (filterParamRet != 0) return false

        val filterDataRet = applyEffectAt(engine, filter)
        if (filterDataRet != 0) return false

        // Assigned before cloning, so the clone in modifiedClips carries the new filter.
        clips[clipIndex].backgroundEffect = filter
        val newClip = clips[clipIndex].clone()

        modifiedClips.add(newClip)
        return true
    }

    override fun needsStoryboard(): Boolean = false
    override fun isDeferred(): Boolean = true

    fun applyFilterParam(engine: IEngine, filter: TrackGroup): Int {
        return StoryboardClips.addEffectAtStart(engine.storyboard, clipIndex, filter.key, filterTrackType)
    }

    fun applyEffectAt(engine: IEngine, filter: TrackGroup): Int {
        return StoryboardClips.applyEffectAt(engine.storyboard, clipIndex, filter, filterTrackType)
    }
}
