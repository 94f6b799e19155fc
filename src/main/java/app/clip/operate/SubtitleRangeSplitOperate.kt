/*
 * Splits storyboard clips at the edges of subtitle ranges, then inserts recorded clip models back,
 * all as one rebuild operation. subtitleRanges maps a clip uniqueId to the ranges to cut.
 * executeSimple walks cloned copies of the current clip models and, for each range, runs
 * ClipSplitOperate at the range start and at its end. It clears the clip and effect caches after
 * every split. Clips with no ranges, clips split at a start, and the clip after the last range's
 * end split are collected and passed to ClipInsertOperate at their current index. modified records
 * whether anything changed and becomes the result.
 */
package app.clip.operate

import com.dordeno.mobile.engine.entity.VeRange
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.ClipModelV2.ClipType
import com.dordeno.mobile.engine.work.BaseOperate
import com.dordeno.mobile.engine.work.BaseOperate.ClipModify
import com.dordeno.mobile.engine.work.BaseOperate.EffectModify
import com.dordeno.mobile.engine.work.BaseOperate.Modify
import com.dordeno.mobile.engine.work.IEngine
import com.dordeno.mobile.engine.work.PlayerRefreshListener.OperaRefreshType
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent
import com.dordeno.mobile.engine.work.operate.BaseClipOperate
import app.effect3.StoryboardClips

class SubtitleRangeSplitOperate(subtitleMap: Map<String?, List<VeRange?>?>) :
    BaseClipOperate() {
    var subtitleRanges: Map<String?, List<VeRange?>?>

    init {
        subtitleRanges = subtitleMap
    }

    /**
     * Set by any split or reinsert and never reset here, so a second executeSimple on the same
     * instance starts from the previous value.
     */
    var modified = false
    override fun createModifies(): List<Modify> {
        val list = ArrayList<Modify>()
        list.add(ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null))
        list.add(
            EffectModify(
                BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD,
                null
            )
        )
        return list
    }

    override fun executeSimple(engine: IEngine?): Boolean {
        val oldUniqueId = ArrayList<ClipModelV2?>()
        val clipModels = engine!!.clipApi.clipList
        val tempClipModels = ArrayList<ClipModelV2?>()
        val tempMap =
            LinkedHashMap<String?, ClipModelV2?>()
        // The clones form a snapshot that the outer loop can walk while splits replace the
        // engine's clip list.
        for (clipModelV2 in clipModels) {
            val tempClipModelV2 = clipModelV2!!.clone()
            tempClipModels.add(tempClipModelV2)
            tempMap.put(tempClipModelV2!!.uniqueId, tempClipModelV2)
        }
        for (clipModel in tempClipModels) {
            val veRanges = subtitleRanges[clipModel!!.uniqueId]
            // A clip with a null or empty range list gets no splits and is only recorded for
            // reinsertion.
            if (veRanges == null || veRanges.size == 0) {
                oldUniqueId.add(clipModel)
                continue
            }
            for (veRange in veRanges) {
                // indexOf returns the first equal entry, so duplicate ranges share the first one's
                // index, which matters for the last-range check below.
                val index = veRanges.indexOf(veRange)
                if (index < 0) {
                    continue
                }
                var start = veRange!!.getPosition()
                // The entry returned for start supplies sourceIndex, which picks the clip model;
                // getOrNull turns an out-of-range index into a skipped range.
                val startClip = engine.clipApi.clipList.getOrNull(engine.clipApi.getEffectByClipId(start.toLong()).sourceIndex)
                if (startClip == null) {
                    continue
                }
                val position = engine.clipApi.getClipIndexByFile(startClip.uniqueId)
                var clipStart = StoryboardClips.getClipTime(engine.storyboard, position)
                var range = engine.clipApi.getEffectByClipId(start.toLong())
                if (range.clipType == ClipType.NORMAL) {
                    // Splits only when start lies more than 2 inside the clip on both sides.
                    // Example: a clip at 1000 with length 5000 is split for starts 1003 through
                    // 5997, while 1002 and 5998 are left alone.
                    if (start > clipStart + 2 && start < startClip.timelineLength + clipStart - 2) {
                        var result = ClipSplitOperate(range.sourceIndex, start, clipStart, startClip.timelineLength + clipStart)
                        result.keepSource = false
                        val rs = result.executeSimple(engine)
                        if (!rs) return false
                        // Clearing clips and refreshing effects after each split lets the
                        // following lookups see the new clip layout.
                        engine.clipApi.clearClips()
                        engine.effectApi.refreshEffects()
                        oldUniqueId.add(startClip)
                        modified = true
                    }
                    // The same lookup and 2-unit margin are repeated for the range end, which is
                    // position plus length.
                    start = veRange.getPosition() + veRange.getLength()
                    val endClip = engine.clipApi.clipList.getOrNull(engine.clipApi.getEffectByClipId(start.toLong()).sourceIndex)
                    if (endClip == null) {
                        continue
                    }
                    val endPosition = engine.clipApi.getClipIndexByFile(endClip.uniqueId)
                    clipStart = StoryboardClips.getClipTime(engine.storyboard, endPosition)
                    range = engine.clipApi.getEffectByClipId(start.toLong())
                    if (range.clipType == ClipType.NORMAL) {
                        if (start < endClip.timelineLength + clipStart - 2 && start > clipStart + 2) {
                            val result = ClipSplitOperate(range.sourceIndex, start, clipStart, endClip.timelineLength + clipStart)
                            result.keepSource = false
                            val rs = result.executeSimple(engine)
                            if (!rs) return false

                            engine.clipApi.clearClips()
                            engine.effectApi.refreshEffects()
                            modified = true
                            // After the end split of the last range, the clip now at endPosition +
                            // 1 is recorded for reinsertion if that index exists.
                            if (index == veRanges.size - 1) {
                                val pos = endPosition + 1
                                if (pos < engine.clipApi.clipList.size) {
                                    val nextClip = engine.clipApi.clipList[pos]
                                    oldUniqueId.add(nextClip!!)
                                }
                            }
                        }
                    } else {
                        // A range end or start on a clip that is not NORMAL stops the operation
                        // with false, and any splits already made stay in place.
                        return false
                    }
                } else {
                    return false
                }
            }
        }
        //重新插入记录下的clip
        for (clipModelV2 in oldUniqueId) {
            // Each recorded model is inserted at the index that currently holds its uniqueId, and
            // modified becomes true for every recorded clip.
            val pos = engine.clipApi.getClipIndexByFile(clipModelV2!!.uniqueId)
            val op = ClipInsertOperate(pos, clipModelV2)
            op.executeSimple(engine)
            engine.clipApi.clearClips()
            engine.effectApi.refreshEffects()
            modified = true
        }
        return modified
    }

    override fun needsEngineRebuild(): Boolean {
        return true
    }

    override fun getWorkType(): Int {
        return 69
    }

    override fun executeComplex(engine: IEngine?): Boolean {
        // The complex execute does nothing and reports success.
        return true
    }

    override fun createRefreshEvent(engine: IEngine?): RefreshEvent {
        val refreshEvent = RefreshEvent()
        refreshEvent.refreshType = OperaRefreshType.TYPE_REBUILD
        refreshEvent.seekTime = 0
        return refreshEvent
    }
}
