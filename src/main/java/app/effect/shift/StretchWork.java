/*
 * Re-places effects after a clip's length is scaled. onItemClipped stores three things: each
 * effect's clip index, its offset from the clip start after adjustLength has scaled it, and its
 * place within its effect group in info.trimStart. applyMiddleItem recomputes the start from the
 * storyboard and routes to applyWithTrim in timeline mode or to applyFixed otherwise. applyFixed
 * leaves effects on clips before clipIndex untouched. applyWithTrim moves an effect only when its
 * offset fits inside the clip and its start has changed.
 */
package app.effect.shift;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;

public class StretchWork extends EffectLayerOperate {

    /**
     * startTime and endTime are set per item in applyMiddleItem and read by applyWithTrim, so
     * applyWithTrim depends on applyMiddleItem having run for the same item.
     */
    public int startTime;
    public int endTime;
    public int clipIndex;
    /**
     * Multiplier for stored offsets in adjustLength. isEngineReady rejects negative values but
     * lets 0 through.
     */
    public float scale;
    public boolean timelineMode;

    public StretchWork(IEngine engine, int clipIndex, float scale, boolean timelineMode) {
        super();

        this.clipIndex = clipIndex;
        this.scale = scale;
        this.timelineMode = timelineMode;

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

        if (info.muted)
            return applyItemWithIndex(engine, effectDataModel, info.speed);

        // When getFirstClip() is non-null, storyboard indexes run one ahead of info.kind, so
        // the lookup adds 1.
        final int firstClip = getFirstClip() != null ? 1 : 0;
        final int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                info.kind + firstClip);
        VeRange range = effectDataModel.getDestVeRange();
        // startTime keeps range.getPosition() from before any change. endTime is the recomputed position,
        // for example clip start 4000 plus clipOffset 1500 gives 5500. applyWithTrim compares the
        // two.
        startTime = range.getPosition();
        endTime = offset + info.volume;

        if (timelineMode)
            return applyWithTrim(engine, effectDataModel, info);

        return applyFixed(engine, effectDataModel, info);
    }

    public final void adjustLength(IEngine engine, ClipPosition clipPosition, ClipModelV2 orgItem, ClipInfo info) {
        // Outside timeline mode, only effects on the clip at clipIndex are rescaled; all others
        // keep their offsets.
        if (timelineMode || clipPosition.sourceIndex == clipIndex) {
            if (orgItem == null || orgItem.getPoints() == null || orgItem.getPoints().length <= 0) {
                // Without curve points, the offset is divided by speed over scale: 1500 at speed 2
                // and scale 1 gives 750. A missing clip counts as speed 1, so 1500 at scale 2
                // gives 3000.
                float speed = orgItem == null ? 1.0F : orgItem.getSpeedFactor();
                info.volume = (int) (info.volume / (speed / scale));
            } else {
                // With curve points data, element 1 of the converted range is scaled instead of dividing by
                // speed.
                info.volume = (int) (StoryboardClips.getCurveRange2(engine.getStoryboard(),
                        clipPosition.sourceIndex, new QRange(0, info.volume), false).get(1) * scale);
            }
        }
    }

    public final boolean applyWithTrim(IEngine engine, EffectDataModel effectDataModel, ClipInfo info) throws CloneNotSupportedException {
        if (TextUtils.isEmpty(info.path)) return false;

        // This clip lookup uses info.kind without the getFirstClip() shift that applyMiddleItem
        // applies.
        QClip qClip = StoryboardClips.getClip(engine.getStoryboard(), info.kind);
        if (qClip == null) return false;

        // Element 1 of this clip property range is taken as the clip's duration. A missing range
        // or a non-positive duration fails the item.
        QRange qRange = (QRange) qClip.getProperty(12292);
        if (qRange == null) return false;

        int duration = qRange.get(1);
        if (duration <= 0) return false;

        // An offset beyond the clip's duration goes to applyItemAtIndex with the position
        // unchanged.
        if (info.volume > duration)
            return applyItemAtIndex(engine, effectDataModel, info.speed);

        if (startTime == endTime) {
            // The result of applyItemWithIndex is ignored here, and the item counts as handled
            // either way.
            applyItemWithIndex(engine, effectDataModel, info.speed);
            return true;
        }

        effectDataModel.getDestVeRange().setPosition(endTime);
        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    public final boolean applyFixed(IEngine engine, EffectDataModel effectDataModel, ClipInfo info) throws CloneNotSupportedException {
        if (TextUtils.isEmpty(info.path)) return false;

        // Effects on clips before clipIndex return true without being reapplied.
        if (info.kind < clipIndex) return true;

        return applyWithTrim(engine, effectDataModel, info);
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, itemMap, indexHolder);
        // Items are sorted by start before they are stored, as in finishLayer.
        LinkedHashMap<EffectDataModel, ClipInfo> finalSortLayerItems = EffectTimelineUtils.sortEntriesByStart(itemMap);

        getLayerItemMap().put(indexHolder, finalSortLayerItems);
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

        info.kind = clipPosition.sourceIndex;
        // The source clip is found from the effect's current position and passed to adjustLength
        // for its speed and curve points.
        ClipModelV2 orgItem = engine.getClipApi().findClip(effectDataModel.getDestVeRange().getPosition());
        VeRange range = effectDataModel.getDestVeRange();
        info.volume = range.getPosition() - offset;

        adjustLength(engine, clipPosition, orgItem, info);

        // info.trimStart receives the effect's index, found by unique id, within the effects of
        // group info.speed.
        info.trimStart = EffectDao.indexOfModel(engine.getEffectApi().getEffectsByGroup(info.speed), effectDataModel.getUniqueId());
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        return engine != null && clipIndex >= 0 && !(scale < 0) && super.isEngineReady(engine);
    }

    @Override
    public boolean applyStartItem(@NonNull IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info) throws CloneNotSupportedException {
        if (!super.applyStartItem(engine, effectDataModel, info)) return false;

        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    @Override
    public int getWorkType() {
        return 28;
    }

    @Override
    public int getCurrentSource() {
        return getSourceEnd();
    }
}
