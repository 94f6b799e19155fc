/*
 * Re-positions the effect items on a timeline after one clip's speed or speed curve changes.
 * assignEffectsToLayers resolves each item to a clip position and builds a ClipInfo for it. In
 * that ClipInfo, speed holds the group id and path holds the uniqueId. kind holds the source clip
 * and volume holds the offset into that clip, adjusted for plain speed. onLayersAssigned stores
 * each layer sorted by start in layerItemMap. executeSimple applies the layers, processes grouped
 * effects against the scaled or plain duration, merges the extra effect lists, then writes the
 * curve-mapped trim range back to the clip model. For items on clipIndex, applyMiddleItem maps the
 * offset through the curve and records oldDestPos and newDestPos; trimOverflow later reads both
 * fields for the same item, so that order must hold.
 */
package app.effect.shift

import android.text.TextUtils
import android.util.Log
import app.clip.ClipPosition
import app.effect.model.IndexHolder
import app.util.item.EffectTimelineUtils as EffectItemUtils
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect5.EffectTimelineUtils
import app.model.editor.ClipInfo
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.IEngine
import jallarix.engine.base.QRange
import jallarix.engine.storyboard.QStoryboard

class SpeedCurveHandler(engine: IEngine?, @JvmField var clipIndex: Int, @JvmField var curveEnabled: Boolean, @JvmField val useTimeRangeApi: Boolean = false) :
    EffectLayerOperate() {
    /**
     * oldDestPos and newDestPos are shared between applyMiddleItem, which writes them, and
     * trimOverflow, which reads them; after a pass they keep the last item's values.
     */
    @JvmField
    var oldDestPos = 0
    @JvmField
    var newDestPos = 0

    init {
        prepareClips(engine)
    }

    override val currentSource: Int
        get() = sourceEnd

    /**
     * Without the time range API, black-frame items are marked muted in assignEffectsToLayers and
     * re-applied unchanged.
     */
    override fun supportsBlackFrame(): Boolean {
        return useTimeRangeApi
    }

    @Throws(CloneNotSupportedException::class)
    override fun finishLayer(
        engine: IEngine?,
        itemLayerInfo: IndexHolder,
        itemModelMap: LinkedHashMap<EffectDataModel, ClipInfo>
    ) {
        super.finishLayer(engine, itemLayerInfo, itemModelMap)
        // The layer is sorted first, so overlaps are resolved and stored in start order.
        val result = EffectTimelineUtils.sortEntriesByStart(itemModelMap)
        resolveOverlaps(engine, result)
        layerItemMap[itemLayerInfo] = result
    }

    @Throws(CloneNotSupportedException::class)
    override fun applyMiddleItem(
        engine: IEngine,
        model: EffectDataModel,
        indexInfo: ClipInfo
    ): Boolean {
        val success = super.applyMiddleItem(engine, model, indexInfo)
        if (!success) {
            return false
        }
        // Muted items are black-frame items seen without the time range API; they are re-applied
        // unchanged, with no position recomputed.
        if (indexInfo.muted) {
            return applyItemWithIndex(engine, model, indexInfo.speed)
        }

        val firstClipIndex = if (this.firstClip == null) 0 else 1
        val innerStartTime = StoryboardClips.getClipTime(
            engine.storyboard,
            indexInfo.kind + firstClipIndex
        )
        oldDestPos = model.destVeRange.getPosition()

        var innerEndPosNew = indexInfo.volume
        // Only items on the changed clip are mapped through the curve. Others keep their stored
        // offset.
        if (clipIndex == indexInfo.kind) {
            innerEndPosNew = findCurveEndPos(engine, indexInfo.kind, indexInfo.volume)
        }

        // findCurveEndPos returns -1 on failure, so the stored offset is the fallback. For
        // example, clip start 4000 with a mapped offset of 1500 gives 5500.
        val destStart = if (innerEndPosNew >= 0) {
            innerStartTime + innerEndPosNew
        } else {
            innerStartTime + indexInfo.volume
        }

        newDestPos = destStart
        // volume is only overwritten by a valid mapped value that differs from it.
        if (innerEndPosNew >= 0 && innerEndPosNew != indexInfo.volume) {
            indexInfo.volume = innerEndPosNew
        }
        Log.d("TestSpeedCurve: ", " clipOutStartPos = $innerStartTime, clipInnerStartPos = ${indexInfo.volume},  clipInnerStartPosNew = $innerEndPosNew, tempOldDestPos = $oldDestPos, tempNewDestPos = $destStart")
        // resolveTail decides whether the item is moved to newDestPos or left alone.
        return resolveTail(engine, model, indexInfo)
    }

    // Shortens the earlier of two overlapping items so that it ends where the later one starts.
    @Throws(CloneNotSupportedException::class)
    fun resolveOverlaps(engine: IEngine?, map: LinkedHashMap<EffectDataModel, ClipInfo>) {
        // Each pair is checked in both directions. For overlapping items at 1000 and 3000, the one
        // at 1000 is cut to length 2000 and re-applied; equal positions leave both untouched.
        if (engine == null) return

        for ((item, _) in map) {
            val range = item.destVeRange ?: continue

            var shouldBreak = false

            for ((other, _) in map) {
                val otherRange = other.destVeRange ?: continue
                if (item == other) continue
                // The overlap test uses the inherited totalDuration.
                if (!EffectItemUtils.isOverlapping(totalDuration, item, other)) continue

                var success = true
                if (range.getPosition() > otherRange.getPosition()) {
                    otherRange.setLength(range.getPosition() - otherRange.getPosition())
                    success = applyItemWithIndex(engine, other, other.groupId)
                } else if (range.getPosition() < otherRange.getPosition()) {
                    range.setLength(otherRange.getPosition() - range.getPosition())
                    success = applyItemWithIndex(engine, item, item.groupId)
                }

                // The first failed re-apply stops both loops, leaving later pairs unchecked.
                if (!success) {
                    shouldBreak = true
                    break
                }
            }

            if (shouldBreak) break
        }
    }

    /**
     * Maps the range 0..innerPos through the clip's curve and returns the mapped end. It returns
     * -1 when there is no storyboard, an argument is negative, the clip is missing or the mapped
     * end is negative.
     */
    fun findCurveEndPos(engine: IEngine?, index: Int, innerPos: Int): Int {
        val storyboard = engine?.storyboard
        if (storyboard != null && index >= 0 && innerPos >= 0) {
            val clip = storyboard.getClip(index)
                ?: return -1
            val curveRange = clip.getCurveRange(QRange(0, innerPos), !curveEnabled)
            if (curveRange != null && curveRange.get(1) >= 0) {
                return curveRange.get(1)
            }
        }
        return -1
    }

    /**
     * Storyboard duration divided by the speed of clipIndex, e.g. 10000 at speed 2.0 gives 5000.
     */
    fun getScaledDuration(storyboard: QStoryboard): Int {
        val speed = StoryboardClips.getClipSpeed(storyboard, clipIndex)
        return (storyboard.getDuration() / speed).toInt()
    }

    /**
     * When the curve is on, the clip's trim range is mapped through the curve. The clip model
     * found by the clip's uuid then takes the mapped start and length; with the curve off nothing
     * changes.
     */
    fun applyCurveRange(engine: IEngine?) {
        if (engine == null) return

        if (curveEnabled) {
            val clip = StoryboardClips.getClip(engine.storyboard, clipIndex) ?: return

            val clipUuid = clip.getProperty(12348) as String
            val clipModel = engine.clipApi.getClipByUuid(clipUuid)
            val trimRange = clip.getProperty(12292) as QRange
            val curveRange = clip.getCurveRange(QRange(trimRange.get(0), trimRange.get(1)), false)
            clipModel.setTimelineStart(curveRange.get(0))
            clipModel.setTimelineLength(curveRange.get(1))
        }
    }

    override fun onLayersAssigned(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        layerInfo: IndexHolder
    ) {
        super.onLayersAssigned(engine, tempHashMap, layerInfo)
        val result = EffectTimelineUtils.sortEntriesByStart(tempHashMap)
        layerItemMap[layerInfo] = result
    }

    @Throws(CloneNotSupportedException::class)
    fun trimOverflow(
        engine: IEngine,
        model: EffectDataModel,
        indexInfo: ClipInfo
    ): Boolean {
        // An empty path means the item has no uniqueId to re-apply.
        if (TextUtils.isEmpty(indexInfo.path)) {
            return false
        }
        val clip = StoryboardClips.getClip(engine.storyboard, indexInfo.kind) ?: return false
        val trimRange = clip.getProperty(12292) as QRange
        // Element 1 of the trim range is used as the clip's length.
        val totalDuration = trimRange.get(1)

        if (totalDuration <= 0) {
            return false
        }
        val maxDuration = if (curveEnabled) {
            clip.getCurveRange(QRange(0, totalDuration), false).get(1)
        } else {
            totalDuration
        }

        // An offset past the clip's (curve-mapped) length is re-applied by group index instead of
        // being moved.
        if (indexInfo.volume > maxDuration) {
            return applyItemAtIndex(engine, model, indexInfo.speed)
        }
        // Position unchanged: the item is re-applied, but its result is ignored and true is
        // returned.
        if (oldDestPos == newDestPos) {
            applyItemWithIndex(engine, model, indexInfo.speed)
            return true
        }
        model.destVeRange.setPosition(newDestPos)
        return applyItemWithIndex(engine, model, indexInfo.speed)
    }

    override fun onItemIndexed(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        itemModel: EffectDataModel,
        indexInfo: ClipInfo,
        clipPosition: ClipPosition
    ) {
        super.onItemIndexed(engine, tempHashMap, itemModel, indexInfo, clipPosition)
        tempHashMap[itemModel] = indexInfo
    }

    @Throws(CloneNotSupportedException::class)
    fun resolveTail(
        engine: IEngine,
        model: EffectDataModel,
        indexInfo: ClipInfo
    ): Boolean {
        if (TextUtils.isEmpty(indexInfo.path)) {
            return false
        }

        // Items on clips before clipIndex are unaffected by the change and are reported as
        // successful without re-applying.
        return if (indexInfo.kind < clipIndex) true else trimOverflow(engine, model, indexInfo)
    }

    override fun onItemClipped(
        engine: IEngine?,
        itemModel: EffectDataModel,
        indexInfo: ClipInfo,
        clipPosition: ClipPosition
    ) {
        if (engine == null) return

        super.onItemClipped(engine, itemModel, indexInfo, clipPosition)
        val firstClipIndex = if (this.firstClip == null) 0 else 1

        val clipStartTime = StoryboardClips.getClipTime(
            engine.storyboard,
            clipPosition.sourceIndex + firstClipIndex
        )

        // Offset of the item's start from its clip's start, using the same firstClip shift as
        // other lookups.
        indexInfo.volume = itemModel.destVeRange.getPosition() - clipStartTime

        val clip = engine.clipApi.findClip(itemModel.destVeRange.getPosition().toLong())
        // With a constant speed and no curve points, the offset is converted by the speed factor,
        // e.g. 3000 at 1.5 becomes 2000.
        if (clip != null && clip.speedFactor != 1.0f) {
            if (clip.points == null || clip.points.isEmpty()) {
                indexInfo.volume = (indexInfo.volume / clip.speedFactor).toInt()
            }
        }

        indexInfo.kind = clipPosition.sourceIndex
        val effectModels = engine.effectApi.getEffectsByGroup(indexInfo.speed)
        indexInfo.trimStart = EffectDao.indexOfModel(effectModels, itemModel.uniqueId)
    }

    override fun assignEffectsToLayers(
        engine: IEngine?,
        itemLayerMap: LinkedHashMap<EffectDataModel, Int>,
        layerInfo: IndexHolder
    ) {
        if (engine == null) {
            return
        }

        val tempList = LinkedHashMap<EffectDataModel, ClipInfo>()
        for ((itemModel, startTime) in itemLayerMap) {
            if (itemModel.isEnabled) {
                continue
            }
            // An item without a range stops the whole pass before onLayersAssigned, so this layer
            // is left unstored.
            if (itemModel.destVeRange == null) {
                return
            }
            val positionStart = itemModel.destVeRange.getPosition()

            // The time range API also takes the scaled storyboard duration, or 0 when there is no
            // storyboard.
            val clipPosition = if (this.useTimeRangeApi) {
                engine.clipApi.getTrimInfo(positionStart.toLong(), (if (engine.storyboard == null) 0 else getScaledDuration(engine.storyboard!!)).toLong())
            } else {
                engine.clipApi.getEffectByClipId(positionStart.toLong())
            }

            if (clipPosition == null || ClipModelV2.ClipType.UNKNOWN === clipPosition.clipType) {
                return
            }
            // After the loop this holds the group of the last item processed.
            layerInfo.value = itemModel.groupId

            val tempClipInfo = ClipInfo()
            tempClipInfo.speed = itemModel.groupId
            tempClipInfo.path = itemModel.uniqueId
            // trimStart starts as the map's value; onItemClipped later overwrites it with the
            // item's index in its group.
            tempClipInfo.trimStart = startTime

            tempClipInfo.muted = !supportsBlackFrame() && clipPosition.clipType === ClipModelV2.ClipType.BLACK_FRAME

            // Theme clips go to their own handlers; other clip types are only indexed, with no
            // offset computed.
            if (ClipModelV2.ClipType.THEME_START === clipPosition.clipType) {
                computeThemeStartClip(engine, itemModel, tempClipInfo, clipPosition)
            } else if (ClipModelV2.ClipType.THEME_END === clipPosition.clipType) {
                computeThemeEndClip(engine, itemModel, tempClipInfo, clipPosition)
            } else if (ClipModelV2.ClipType.NORMAL === clipPosition.clipType || ClipModelV2.ClipType.BLACK_FRAME === clipPosition.clipType) {
                onItemClipped(engine, itemModel, tempClipInfo, clipPosition)
            }
            onItemIndexed(engine, tempList, itemModel, tempClipInfo, clipPosition)
        }

        onLayersAssigned(engine, tempList, layerInfo)
    }

    @Throws(CloneNotSupportedException::class)
    override fun executeSimple(engine: IEngine?): Boolean {
        initIndexHashMap(engine?.storyboard)
        var success = true
        // Layers must be applied before grouped effects are processed, and the curve range is
        // written back last.
        success = success and applyModeLayers(engine)
        success = success and EffectTimelineUtils.processGroupedEffects(
            engine, layerItemMap, extraChangedEffects, extraBoundEffects,
            (if (this.curveEnabled) getScaledDuration(engine!!.storyboard!!) else engine!!.storyboard!!.getDuration())
        )
        EffectItemUtils.addAllMissing(changedEffects, extraChangedEffects)
        EffectItemUtils.addAllMissing(boundEffects, extraBoundEffects)
        applyCurveRange(engine)
        return success
    }

    override fun isEngineReady(engine: IEngine?): Boolean {
        // A negative clipIndex means no target clip, so the engine is never reported ready.
        if (engine != null && this.clipIndex >= 0) {
            return super.isEngineReady(engine)
        }

        return false
    }

    @Throws(CloneNotSupportedException::class)
    override fun applyStartItem(
        engine: IEngine,
        model: EffectDataModel,
        indexInfo: ClipInfo
    ): Boolean {
        return if (!super.applyStartItem(engine, model, indexInfo)) false
        else applyItemWithIndex(engine, model, indexInfo.speed)
    }

    override fun getOperateType(): Int = 72
}
