/*
 * Records where each effect item sits relative to the clips, and re-applies the items after the
 * clip layout changes, treating items that land on a black frame separately. For each item,
 * onItemClipped fills a ClipInfo. Its kind is set to the clip-list size for a black frame, or to
 * the source clip index otherwise. Its volume holds the item's offset into that clip, and
 * trimStart holds its index within its effect group. onItemIndexed and onLayersAssigned then
 * collect these entries and store them per layer, sorted by start. applyMiddleItem later reads
 * kind to choose how to re-apply each item.
 */
package app.effect.shift

import app.clip.ClipPosition
import app.effect.model.IndexHolder
import app.effect3.EffectDao
import app.effect3.StoryboardClips
import app.effect5.EffectTimelineUtils
import app.model.editor.ClipInfo
import com.dordeno.mobile.engine.model.ClipModelV2
import com.dordeno.mobile.engine.model.EffectDataModel
import com.dordeno.mobile.engine.work.IEngine

class BlackFrameClipHandler(engine: IEngine?) : EffectLayerOperate() {
    init {
        isGroupLayer = true
        prepareClips(engine)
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
        val count = engine.clipApi.clipList.size
        // A kind equal to the clip count is the black-frame marker set in onItemClipped; such
        // items are re-applied through the group stored in speed rather than by time.
        return if (indexInfo.kind == count) {
            applyItemAtIndex(engine, model, indexInfo.speed)
        } else {
            applyItemWithTime(engine, model, indexInfo)
        }
    }

    override fun onLayersAssigned(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        layerInfo: IndexHolder
    ) {
        super.onLayersAssigned(engine, tempHashMap, layerInfo)
        // The layer's entry in layerItemMap is replaced with the same entries reordered by start
        // time.
        val result = EffectTimelineUtils.sortEntriesByStart(tempHashMap)
        layerItemMap[layerInfo] = result
    }

    override fun onItemIndexed(
        engine: IEngine?,
        tempHashMap: LinkedHashMap<EffectDataModel, ClipInfo>,
        itemModel: EffectDataModel,
        indexInfo: ClipInfo,
        clipPosition: ClipPosition
    ) {
        super.onItemIndexed(engine, tempHashMap, itemModel, indexInfo, clipPosition)
        // Registers the entry so that onLayersAssigned sees it when it sorts the layer.
        tempHashMap[itemModel] = indexInfo
    }

    override fun onItemClipped(
        engine: IEngine?,
        itemModel: EffectDataModel,
        indexInfo: ClipInfo,
        clipPosition: ClipPosition
    ) {
        super.onItemClipped(engine, itemModel, indexInfo, clipPosition)

        val isBlackFrame = clipPosition.clipType === ClipModelV2.ClipType.BLACK_FRAME
        val count = engine!!.clipApi.clipList.size

        if (isBlackFrame) {
            indexInfo.kind = count
        } else {
            // With a firstClip present, storyboard clip indices sit one above sourceIndex, so
            // sourceIndex 2 reads storyboard clip 3.
            val firstClipIndex = if (this.firstClip == null) 0 else 1
            val clipStartTime = StoryboardClips.getClipTime(
                engine.storyboard,
                clipPosition.sourceIndex + firstClipIndex
            )

            // Offset into the clip, e.g. item at 5000 minus clip start 3000 gives 2000.
            indexInfo.volume = itemModel.destVeRange.getPosition() - clipStartTime
            indexInfo.kind = clipPosition.sourceIndex
        }

        val effectModels = engine.effectApi.getEffectsByGroup(indexInfo.speed)
        // indexInfo.speed is used as the group id here.
        indexInfo.trimStart = EffectDao.indexOfModel(effectModels, itemModel.uniqueId)
    }

    @Throws(CloneNotSupportedException::class)
    override fun applyStartItem(
        engine: IEngine,
        model: EffectDataModel,
        indexInfo: ClipInfo
    ): Boolean {
        // Start items are always re-applied by time, never by index.
        return if (!super.applyStartItem(engine, model, indexInfo)) false
        else applyItemWithTime(engine, model, indexInfo)
    }

    override fun getOperateType(): Int {
        return 68
    }
}
