/*
 * Shifts effect items on a layer after one clip moves from fromIndex to toIndex. onItemClipped
 * records each item's offset from its source clip's start (volume) and, through computeMoveIndex,
 * the index its clip holds after the move (kind). applyMiddleItem re-adds that offset to the moved
 * clip's current time, so an item keeps its place inside its clip. Layer maps are stored under
 * indexHolder as given in onLayersAssigned and as the start-sorted map from sortEntriesByStart in
 * finishLayer.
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

public class ClipMoveOpEffect extends EffectLayerOperate {
    public int fromIndex;
    public int toIndex;

    public List<ClipModelV2> clips;

    public ClipMoveOpEffect(IEngine engine, List<ClipModelV2> clips, int fromIndex, int toIndex) {
        this.clips = clips;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;

        prepareClips(engine);
    }

    @Override
    public void finishLayer(@Nullable IEngine engine, @NonNull IndexHolder indexHolder, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap) throws CloneNotSupportedException {
        super.finishLayer(engine, indexHolder, layerMap);
        LinkedHashMap<EffectDataModel, ClipInfo> layerItems = EffectTimelineUtils.sortEntriesByStart(layerMap);
        getLayerItemMap().put(indexHolder, layerItems);
    }

    @Override
    public boolean applyMiddleItem(@NonNull IEngine engine, @NonNull EffectDataModel model, @NonNull ClipInfo destClipInfo)
            throws CloneNotSupportedException {
        if (!super.applyMiddleItem(engine, model, destClipInfo)) {
            return false;
        }

        // 调整数据到新的预期位置
        if (!destClipInfo.muted) {
            int sourceIndex = destClipInfo.kind + (getFirstClip() != null ? 1 : 0);

            // 获取资源位置变化前后片段的时间偏移
            int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);

            // 增加原片段时间偏移
            VeRange range = model.getDestVeRange();
            // A range at position 0 with length -1 keeps its position; otherwise, e.g., volume
            // 2000 and a clip now at time 1000 give position 3000.
            if (range.getPosition() != 0 || range.getLength() != -1) {
                range.setPosition(clipTimeOffset + destClipInfo.volume);
            }
        }
        return applyItemWithIndex(engine, model, destClipInfo.speed);
    }

    /**
     * Maps a clip's index before the move to its index after it and writes the result to
     * destClipInfo.kind.
     */
    public final void computeMoveIndex(ClipPosition position, ClipInfo destClipInfo) {
        boolean isFront2Tail = fromIndex < toIndex;
        // The moved clip lands at toIndex, clips outside the span between the two indices keep
        // theirs, and clips inside slide one step toward fromIndex to fill the gap. E.g. moving 1
        // to 4 maps 2, 3 and 4 to 1, 2 and 3 and leaves 0 and 5; moving 4 to 1 maps 1, 2 and 3 to
        // 2, 3 and 4. With equal indices nothing changes.
        if (position.sourceIndex == fromIndex) {
            destClipInfo.kind = toIndex;
        } else if (position.sourceIndex < Math.min(fromIndex, toIndex) ||
                position.sourceIndex > Math.max(fromIndex, toIndex)) {
            destClipInfo.kind = position.sourceIndex;
        } else {
            destClipInfo.kind = isFront2Tail ? position.sourceIndex - 1 : position.sourceIndex + 1;
        }
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, layerMap, indexHolder);
        getLayerItemMap().put(indexHolder, layerMap);
    }

    @Override
    public void onItemIndexed(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap, @NonNull EffectDataModel item, @NonNull ClipInfo destClipInfo, @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, layerMap, item, destClipInfo, clipPosition);
        layerMap.put(item, destClipInfo);
    }

    @Override
    public void onItemClipped(@Nullable IEngine engine, @NonNull EffectDataModel item, @NonNull ClipInfo destClipInfo, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(engine, item, destClipInfo, clipPosition);
        // 计算新的位置
        computeMoveIndex(clipPosition, destClipInfo);

        // 计算时间偏移
        int sourceIndex = clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1);
        int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);
        destClipInfo.volume = item.getDestVeRange().getPosition() - clipTimeOffset;
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // The larger of fromIndex and toIndex must be below clips.size().
        return engine != null
                && clips != null
                && Math.max(fromIndex, toIndex) < clips.size()
                && super.isEngineReady(engine);
    }

    @Override
    public boolean applyStartItem(@NonNull IEngine engine, @NonNull EffectDataModel model, @NonNull ClipInfo destClipInfo)
            throws CloneNotSupportedException {
        if (!super.applyStartItem(engine, model, destClipInfo)) {
            return false;
        }
        return applyItemWithIndex(engine, model, destClipInfo.speed);
    }

    @Override
    public int getOperateType() {
        return 23;
    }

    @Override
    public int getCurrentSource() {
        return getSourceEnd();
    }
}
