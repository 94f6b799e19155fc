/*
 * Shifts effect items on a layer after one clip is removed. For each item, onItemClipped records
 * in destClipInfo the clip index it maps to after the deletion (kind) and its offset from the
 * start of its source clip (volume). onItemIndexed then parks items of the deleted clip in the
 * pending map and keeps the rest in the layer map. applyMiddleItem re-adds the stored offset to
 * the mapped clip's current time before handing the item to applyItemWithIndex.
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

import jallarix.utils.LogUtils;

public class ClipDelOpEffect extends EffectLayerOperate {
    public int              index;
    public ClipModelV2      deletedClip; // 被删除的片段
    public List<ClipModelV2> clips;

    public ClipDelOpEffect(IEngine engine, List<ClipModelV2> clips, ClipModelV2 deletedClip, int index) {
        this.clips = clips;
        this.deletedClip = deletedClip;
        this.index = index;
        LogUtils.d("ClipDelOPTransEffect : ", "index = " + index +
                (deletedClip != null ? (" , clip start pos = " + deletedClip.getTimelineStart() +
                        " , length = " + deletedClip.getTimelineLength()) : "delClipModel null"));

        // prepareClips runs last, after every field the overrides read has been set.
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
            // volume is relative to the clip start, so adding the clip's current time keeps the
            // item at the same point inside its clip; e.g. clip time 1000 and volume 2000 give
            // position 3000.
            int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);

            VeRange range = model.getDestVeRange();
            // A range at position 0 with length -1 is left as is; any other range is moved.
            if (range.getPosition() != 0 || range.getLength() != -1) {
                // 增加原片段时间偏移
                range.setPosition(clipTimeOffset + destClipInfo.volume);
            }
        }
        return applyItemWithIndex(engine, model, destClipInfo.speed);
    }

    @Override
    public void onLayersAssigned(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap, @NonNull IndexHolder indexHolder) {
        super.onLayersAssigned(engine, layerMap, indexHolder);

        LinkedHashMap<EffectDataModel, ClipInfo> layerItems = EffectTimelineUtils.sortEntriesByStart(layerMap);
        getLayerItemMap().put(indexHolder, layerItems);
    }

    @Override
    public void onItemIndexed(@Nullable IEngine engine, @NonNull LinkedHashMap<EffectDataModel, ClipInfo> layerMap, @NonNull EffectDataModel item, @NonNull ClipInfo destClipInfo, @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, layerMap, item, destClipInfo, clipPosition);

        // Items of the deleted clip go to the pending map instead of the layer map.
        if (index == clipPosition.sourceIndex) {
            getPendingIndexMap().put(item, destClipInfo);
        } else {
            layerMap.put(item, destClipInfo);
        }
    }

    @Override
    public void onItemClipped(@Nullable IEngine engine, @NonNull EffectDataModel item, @NonNull ClipInfo destClipInfo, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(engine, item, destClipInfo, clipPosition);

        // Clips before the deleted index keep their index, clips after it move down one, and the
        // deleted clip itself maps to 0; e.g. with index 2, sources 1, 2 and 3 give 1, 0 and 2.
        destClipInfo.kind = clipPosition.sourceIndex < index ? clipPosition.sourceIndex :
                (clipPosition.sourceIndex > index ? clipPosition.sourceIndex - 1 : 0);
        // One is added to the storyboard index when a first clip exists, matching the lookup in
        // applyMiddleItem.
        int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1));
        destClipInfo.volume = item.getDestVeRange().getPosition() - clipTimeOffset;
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // The local checks run before super.isEngineReady, so an empty clip list, a null deleted
        // clip or a negative index returns false without reaching the base check.
        return clips != null && clips.size() != 0
                && deletedClip != null
                && index >= 0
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
        return 22;
    }
}
