/*
 * Moves effects to follow clip edits that span several clips. onItemClipped has EffectShiftUtils
 * compute each effect's start data and resolve its clip index against clips, targetClips and
 * clipIndex. Items whose info.kind is -1 are parked in the pending index map instead of the layer
 * map. applyMiddleItem then turns each item's stored data into a new position, either through the
 * clip's curve range when trimStart is set or from the stored offset, and applies it with
 * applyItemWithIndex. finishLayer stores pending items sorted by start, while onLayersAssigned
 * stores the layer map as given.
 */
package app.effect.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;
import java.util.List;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QUtils;

/**
 * Re-places effects after clips change. With trimStart, positions are converted through the clip's
 * range. Otherwise they are placed at clipOffset minus the clip's trim start value.
 */
public class MultiClipWork extends EffectLayerOperate {

    public static final String KEY = "k";

    /**
     * Starts at 0 and is changed by setOffset or by direct assignment. The local offset in
     * applyMiddleItem shadows it.
     */
    public int offset = 0;
    public List<ClipModelV2> clips;
    public List<ClipModelV2> targetClips;
    public int clipIndex;
    public boolean trimStart;
    public boolean fixedLength;
    public boolean ripple;
    public boolean keepLength;

    public MultiClipWork(IEngine engine, List<ClipModelV2> clips,
                         List<ClipModelV2> targetClips, int clipIndex,
                         boolean trimStart, boolean fixedLength,
                         boolean ripple, boolean keepLength) {
        super();

        // Both lists pass through ClipModelV2.cloneList before they are kept. clipIndex is not
        // checked here; isEngineReady and applyMiddleItem reject bad values later.
        this.clips = ClipModelV2.cloneList(clips);
        this.targetClips = ClipModelV2.cloneList(targetClips);
        this.clipIndex = clipIndex;
        this.trimStart = trimStart;
        this.fixedLength = fixedLength;
        this.ripple = ripple;
        this.keepLength = keepLength;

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

        // clipIndex must address an entry of clips. With three clips, index 3 fails because 2 < 3.
        if (targetClips == null || clipIndex < 0 || clips == null || clips.size() - 1 < clipIndex)
            return false;

        if (!info.muted) {
            ClipModelV2 clip = StoryboardClips.getClipModel(engine.getStoryboard(), info.kind);
            if (clip == null) return false;

            VeRange veRange = effectDataModel.getDestVeRange();
            if (veRange == null) return false;

            // The storyboard time lookup adds 1 when getFirstClip() is non-null, while
            // getClipModel above uses info.kind unshifted.
            int offset = StoryboardClips.getClipTime(engine.getStoryboard(),
                    info.kind + (getFirstClip() == null ? 0 : 1));

            // Only a range with getPosition() equal to 0 and getLength() equal to -1 together is
            // left where it is.
            boolean isNeeded = veRange.getPosition() != 0 || veRange.getLength() != -1;
            if (isNeeded) {
                // Without trimStart, the else branch uses the stored offset. A clip start of 4000,
                // info.volume of 1500 and a trim start of 500 give 5000.
                if (trimStart) {
                    if (this.fixedLength) {
                        // With fixedLength, the distance from the clip start is converted with the
                        // false flag, and only element 1 of the result becomes the new offset.
                        int duration = veRange.getPosition() - offset;
                        int resultLen = StoryboardClips.getCurveRange2(engine.getStoryboard(),
                                info.kind, new QRange(0, duration), false).get(1);
                        veRange.setPosition(offset + resultLen);
                    } else {
                        // Without fixedLength, the field offset is also removed first. For
                        // example, position 5500, clip start 4000 and offset 300 convert a length
                        // of 1200 with the true flag.
                        int duration = veRange.getPosition() - offset - this.offset;
                        int resultLen = StoryboardClips.getCurveRange2(engine.getStoryboard(), info.kind,
                                new QRange(0, duration), true).get(1);
                        veRange.setPosition(offset + resultLen);
                    }
                } else
                    veRange.setPosition(offset + info.volume - clip.getTrimStart());
            }
        }

        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, itemMap, indexHolder);
        // Unlike finishLayer, this stores the layer map without sorting.
        getLayerItemMap().put(indexHolder, itemMap);
    }

    @Override
    public void onItemIndexed(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> itemMap, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info, @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, itemMap, effectDataModel, info, clipPosition);
        // Items left with info.kind -1 go to the pending index map rather than itemMap; all other
        // items join itemMap directly.
        if (-1 == info.kind) getPendingIndexMap().put(effectDataModel, info);
        else itemMap.put(effectDataModel, info);
    }

    @Override
    public void onItemClipped(@Nullable IEngine engine, @NonNull EffectDataModel effectDataModel,
                              @NonNull ClipInfo info, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(engine, effectDataModel, info, clipPosition);
        // Runs first. resolveIndexForClip below then gets the same info together with the trim
        // offsets computed in between.
        EffectShiftUtils.computeEffectStart(engine, null, effectDataModel.getDestVeRange(),
                clipPosition, info, getFirstClip(), clipIndex, false,
                trimStart, fixedLength, keepLength);

        // Both offsets stay 0 unless targetClips is non-empty, engine is non-null, info.kind
        // is above -1 and trimStart is set. Only the first target clip is used.
        int offsetStartTime = 0, offsetEndTime = 0;
        // This reads info.kind after computeEffectStart, which receives info.
        if (!targetClips.isEmpty() && engine != null && info.kind > -1 && trimStart) {
            // The speed comes from the storyboard clip at info.kind, not from targetClips, and
            // converts both trim values of the first target clip.
            float speed = StoryboardClips.getClipSpeed(engine.getStoryboard(), info.kind);
            offsetStartTime = QUtils.convertPosition(
                    targetClips.get(0).getTrimStart(), speed, true);
            offsetEndTime = QUtils.convertPosition(
                    targetClips.get(0).getTrimEnd(), speed, true);
        }

        EffectShiftUtils.resolveIndexForClip(clipPosition, info, targetClips, clips, clipIndex,
                trimStart, offsetStartTime, offsetEndTime);
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // Readiness needs both lists and a non-negative clipIndex. It does not compare clipIndex
        // with the list size; applyMiddleItem does that.
        return engine != null && clips != null && targetClips != null && clipIndex >= 0
                && super.isEngineReady(engine);
    }

    @Override
    public boolean applyStartItem(@NonNull IEngine engine, @NonNull EffectDataModel effectDataModel, @NonNull ClipInfo info) throws CloneNotSupportedException {
        if (!super.applyStartItem(engine, effectDataModel, info)) return false;

        return applyItemWithIndex(engine, effectDataModel, info.speed);
    }

    /**
     * The value is read only by the trimStart branch of applyMiddleItem when fixedLength is false.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getWorkType() {
        return 24;
    }

    @Override
    public boolean supportsBlackFrame() {
        // Black frame support follows the ripple flag passed to the constructor; nothing else in
        // this class reads ripple.
        return this.ripple;
    }
}
