/*
 * Re-places effects on the storyboard by keeping each effect's distance from the start of its
 * clip. onItemClipped records the clip index in info.kind and the effect's offset from that clip's
 * start in info.volume. applyMiddleItem reads both back, looks up where that clip now starts,
 * moves the effect to that start plus the stored offset, and then calls applyItemWithIndex.
 * Indexed items go straight into the caller's map, and onLayersAssigned stores each layer's items
 * sorted by start under its IndexHolder.
 */
package app.effect.shift;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;

import app.clip.LayerInfo;
import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;

public class LabelWork extends EffectLayerOperate {

    public static final String KEY = "j";

    public String label;
    public LayerInfo source;
    public boolean keepLength;

    public LabelWork(IEngine engine, String label, LayerInfo source, boolean keepLength) {
        super();

        this.label = label;
        this.source = source;
        this.keepLength = keepLength;

        // prepareClips runs only after label, source and keepLength have been assigned.
        prepareClips(engine);
    }

    @Override
    public boolean applyMiddleItem(@NonNull IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info) throws CloneNotSupportedException {
        if (!super.applyMiddleItem(engine, effectDataModel, info)) return false;

        // Muted items are not repositioned, but they still reach applyItemWithIndex below.
        if (!info.muted) {
            // Adding 1 when getFirstClip() is non-null matches the shift used in onItemClipped, so
            // the recorded offset is measured against the same storyboard clip.
            final int firstClip = getFirstClip() != null ? 1 : 0;
            final int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                    info.kind + firstClip);

            VeRange range = effectDataModel.getDestVeRange();
            // Only a range with getPosition() equal to 0 and getLength() equal to -1 together keeps
            // its position; any other pair is moved.
            boolean isNeeded = range.getPosition() != 0 || range.getLength() != -1;
            if (isNeeded)
                range.setPosition(offset + info.volume);
        }

        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, itemMap, indexHolder);
        // Entries are reordered by start position before the layer map keeps them, so the stored
        // map is in timeline order.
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
        // info.kind and info.volume are the values applyMiddleItem reads back. For example,
        // position 5500 in a clip starting at 4000 stores 1500.
        info.kind = clipPosition.sourceIndex;
        final int firstClip = getFirstClip() != null ? 1 : 0;
        final int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                clipPosition.sourceIndex + firstClip);

        VeRange range = effectDataModel.getDestVeRange();
        info.volume = range.getPosition() - offset;
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // A null source, or a null or empty label, makes the work not ready whatever the base
        // class reports.
        return engine != null && source != null && !TextUtils.isEmpty(label) && super.isEngineReady(engine);
    }

    @Override
    public boolean applyStartItem(@NonNull IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info) throws CloneNotSupportedException {
        if (!super.applyStartItem(engine, effectDataModel, info)) return false;

        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    @Override
    public int getWorkType() {
        return 26;
    }

    @Override
    public int getCurrentSource() {
        return getSourceEnd();
    }
}
