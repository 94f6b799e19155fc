/*
 * Shifts effect items on a layer after clips are inserted at insertIndex. onItemClipped maps each
 * item's source clip to its index after the insert (kind) and records the item's offset from that
 * clip's start (volume). onItemIndexed keeps every item in the layer map. applyMiddleItem moves
 * each unmuted item to the mapped clip's current time plus that offset, then passes it to
 * applyItemWithIndex.
 */
package app.effect.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;
import java.util.List;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.model.editor.ClipInfo;

public class ClipInsertOpEffect extends EffectLayerOperate {
    public static final String TAG = "b";

    public int insertIndex;
    public List<ClipModelV2> newClips;
    public List<ClipModelV2> oldClips;

    public ClipInsertOpEffect(IEngine engine, List<ClipModelV2> clips, List<ClipModelV2> oldClips, int index) {
        this.newClips = clips;
        this.oldClips = oldClips;
        this.insertIndex = index;

        prepareClips(engine);
    }

    @Override
    public boolean applyMiddleItem(@NonNull IEngine engine, @NonNull EffectDataModel model, @NonNull ClipInfo destClipInfo)
            throws CloneNotSupportedException {
        if (!super.applyMiddleItem(engine, model, destClipInfo)) {
            return false;
        }

        // 调整数据到新的预期位置
        if (!destClipInfo.muted) {
            // 获取资源位置变化前后片段的时间偏移
            int sourceIndex = destClipInfo.kind + (getFirstClip() != null ? 1 : 0);
            int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);

            // 增加原片段时间偏移
            model.getDestVeRange().setPosition(clipTimeOffset + destClipInfo.volume);
        }
        return applyItemWithIndex(engine, model, destClipInfo.speed);
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, layerMap, indexHolder);
        // The layer map is stored as given, without sorting by start.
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

        // Sources before insertIndex keep their index, the rest shift up by oldClips.size(); e.g.
        // insertIndex 2 with three oldClips maps source 1 to 1 and source 2 to 5.
        destClipInfo.kind = clipPosition.sourceIndex < insertIndex ? clipPosition.sourceIndex : clipPosition.sourceIndex + oldClips.size();
        // volume is taken against the item's source clip time, with one added to the storyboard
        // index when a first clip exists.
        int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1));
        destClipInfo.volume = item.getDestVeRange().getPosition() - clipTimeOffset;
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // Both clip lists must be non-null and non-empty and insertIndex non-negative before the
        // base check runs.
        return oldClips != null && oldClips.size() != 0
                && insertIndex >= 0 && newClips != null && newClips.size() != 0
                && super.isEngineReady(engine);
    }

    @Override
    public int getOperateType() {
        return 21;
    }

    @Override
    public int getCurrentSource() {
        return getSourceEnd();
    }

    @Override
    public int getCurrentMode() {
        return getModeMulti();
    }
}
