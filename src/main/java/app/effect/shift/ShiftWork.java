/*
 * Moves effects after a clip is divided at a pivot point. onItemClipped records each effect's
 * offset from its clip start in info.volume, and adjustStart then re-targets info.kind. Effects in
 * later clips get index + 1. Effects at or past pivotTime in the pivot clip also get index + 1,
 * and their offset is reduced. applyMiddleItem reads those values back, computes the new start
 * from the storyboard clip time, and moves and reapplies the effect only when that start differs.
 * finishLayer sorts pending items by start before storing them; onLayersAssigned stores the layer
 * map unsorted.
 */
package app.effect.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;

public class ShiftWork extends EffectLayerOperate {

    /**
     * oldStart and newStart are overwritten by each applyMiddleItem call and hold the last
     * non-muted item's positions.
     */
    public int oldStart;
    public int newStart;
    public int pivotIndex;
    public int pivotTime;
    public int trimHead;
    public int trimTail;

    public ShiftWork(IEngine engine, int pivotIndex, int pivotTime, int trimHead, int trimTail) {
        super();

        this.pivotIndex = pivotIndex;
        this.pivotTime = pivotTime;
        this.trimHead = trimHead;
        this.trimTail = trimTail;

        prepareClips(engine);
    }

    @Override
    public void finishLayer(@Nullable IEngine engine, @NonNull IndexHolder indexHolder, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> pendingItemMap) throws CloneNotSupportedException {
        super.finishLayer(engine, indexHolder, pendingItemMap);
        LinkedHashMap<EffectDataModel, ClipInfo> finalSortLayerItems = EffectTimelineUtils.sortEntriesByStart(pendingItemMap);

        getLayerItemMap().put(indexHolder, finalSortLayerItems);
    }

    @Override
    public boolean applyMiddleItem(@NonNull IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info) throws CloneNotSupportedException {
        if (!super.applyMiddleItem(engine, effectDataModel, info)) return false;

        // Muted items are reapplied without being moved.
        if (info.muted)
            return applyItemWithIndex(engine, effectDataModel, info.speed);

        final int firstClip = getFirstClip() != null ? 1 : 0;
        final int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                info.kind + firstClip);

        VeRange range = effectDataModel.getDestVeRange();
        oldStart = range.getPosition();
        newStart = offset + info.volume;
        // When the start is unchanged, the method returns true without calling applyItemWithIndex,
        // so the effect is left as is.
        if (oldStart != newStart) {
            range.setPosition(newStart);
            return applyItemWithIndex(engine, effectDataModel, info.speed);
        }

        return true;
    }

    /**
     * engineTime is the effect's absolute position. Example: pivotIndex 2, pivotTime 3000,
     * trimHead 200. An effect in clip 2 at position 7500 with info.volume 3500 moves to index 3
     * with volume 3500 - 2800 = 700, while an effect in clip 4 simply becomes 5.
     */
    public final void adjustStart(ClipInfo clipInfo, int engineTime, ClipPosition clipPosition) {
        if (clipPosition.sourceIndex > pivotIndex)
            clipInfo.kind = clipPosition.sourceIndex + 1;
        else if (clipPosition.sourceIndex == pivotIndex)
            if (engineTime >= pivotTime) {
                clipInfo.kind = clipPosition.sourceIndex + 1;
                clipInfo.volume -= pivotTime - trimHead;
            } else
                clipInfo.kind = clipPosition.sourceIndex;
        else
            clipInfo.kind = clipPosition.sourceIndex;
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, itemMap, indexHolder);

        getLayerItemMap().put(indexHolder, itemMap);
    }

    @Override
    public void onItemIndexed(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info, @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, itemMap, effectDataModel, info, clipPosition);

        itemMap.put(effectDataModel, info);
    }

    @Override
    public void onItemClipped(@Nullable IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(engine, effectDataModel, info, clipPosition);
        final int firstClip = getFirstClip() != null ? 1 : 0;
        final int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                clipPosition.sourceIndex + firstClip);
        VeRange range = effectDataModel.getDestVeRange();
        // volume must be set before adjustStart, which subtracts from it for items past the pivot.
        info.volume = range.getPosition() - offset;

        adjustStart(info, effectDataModel.getDestVeRange().getPosition(), clipPosition);
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // trimTail is only checked here and is not read elsewhere in this class.
        return engine != null && pivotIndex >= 0 && pivotTime >= 0 && trimHead >= 0 && trimTail >= 0
                && super.isEngineReady(engine);
    }

    @Override
    public int getWorkType() {
        return 27;
    }

    @Override
    public int getCurrentSource() {
        return getSourceEnd();
    }
}
