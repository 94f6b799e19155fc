/*
 * Shifts effect items on a layer when clips from startIndex onward are reordered or retimed, and
 * marks items that no longer fit their clip. The constructor keeps a cloned list of the clips.
 * onItemClipped records each item's offset from its source clip's start (volume) and then, via
 * dispatchReorder, its target clip index (kind), or -1 when the item is to be set aside.
 * onItemIndexed sends the -1 items to the pending map, and applyMiddleItem rebuilds each kept
 * item's position from the clip times.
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

public class ClipSortOpEffect extends EffectLayerOperate {
    public List<ClipModelV2> clipList2;
    public int startIndex;
    public int offset;
    public boolean forward;

    public ClipSortOpEffect(IEngine engine, int mode, List<ClipModelV2> data, int baseTime, boolean innerClip) {
        // The constructor arguments mode, baseTime and innerClip are stored as startIndex, offset
        // and forward.
        this.startIndex = mode;
        this.offset = baseTime;
        this.forward = innerClip;

        if (data != null) {
            try {
                // If cloning fails, clipList2 stays null and isEngineReady returns false.
                this.clipList2 = ClipModelV2.cloneList(data);
            } catch (Throwable ignored) {
            }
        }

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
            // 获取资源位置变化前后片段的时间偏移
            int sourceIndex = destClipInfo.kind + (getFirstClip() == null ? 0 : 1);
            int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);
            // previousClip comes from the inherited getClipAt, and clip from the list cloned in
            // the constructor; if either is missing, the item is not applied.
            ClipModelV2 previousClip = getClipAt(destClipInfo.kind);
            ClipModelV2 clip = getCopiedClipAt(engine, destClipInfo.kind);
            if (clip == null || previousClip == null) {
                return false;
            }
            VeRange range = model.getDestVeRange();
            if (range.getPosition() != 0 || range.getLength() != -1) {
                // 增加原片段时间偏移
                range.setPosition(clip.getTimelineStart() - previousClip.getTimelineStart() + clipTimeOffset + destClipInfo.volume);
            }
        }
        return applyItemWithIndex(engine, model, destClipInfo.speed);
    }

    /**
     * In the forward case, a non-looped clip in range marks its item -1 when volume exceeds
     * offset; looped clips keep every item.
     */
    public final void handleForward(ClipPosition position, ClipInfo destClipInfo) {
        // 非循环片段的偏移超出范围时标记为待移除(-1)
        destClipInfo.kind = position.sourceIndex;
        if (clipList2.get(position.sourceIndex).isLooped()) {
            return;
        }
        if (destClipInfo.volume > offset) {
            destClipInfo.kind = -1;
        }
    }

    /**
     * In the backward case only the clip at startIndex can mark items -1, and only when it is not
     * looped and volume exceeds offset; e.g. offset 2000 and volume 2500 give -1.
     */
    public final void handleBackward(ClipPosition position, ClipInfo destClipInfo) {
        destClipInfo.kind = position.sourceIndex;
        if (position.sourceIndex == startIndex && !clipList2.get(position.sourceIndex).isLooped()) {
            if (destClipInfo.volume > offset) {
                destClipInfo.kind = -1;
            }
        }
    }

    public final void dispatchReorder(ClipPosition position, ClipInfo destClipInfo) {
        // Sources before startIndex, past the end of clipList2 or with a null clip keep their own
        // index.
        if (position == null || destClipInfo == null
                || position.sourceIndex < startIndex || clipList2.size() - 1 < position.sourceIndex
                || clipList2.get(position.sourceIndex) == null) {
            destClipInfo.kind = position.sourceIndex;
            return;
        }
        if (forward) {
            handleForward(position, destClipInfo);
        } else {
            handleBackward(position, destClipInfo);
        }
    }

    @Nullable
    public final ClipModelV2 getCopiedClipAt(IEngine engine, int index) {
        if (engine == null || clipList2 == null || clipList2.size() - 1 < index) {
            return null;
        }
        ClipModelV2 clip = clipList2.get(index);
        if (clip == null) {
            return null;
        }
        return clip;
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

        // kind is -1 only when dispatchReorder marked the item in onItemClipped.
        if (-1 == destClipInfo.kind) {
            getPendingIndexMap().put(item, destClipInfo);
        } else {
            layerMap.put(item, destClipInfo);
        }
    }

    @Override
    public void onItemClipped(@Nullable IEngine engine, @NonNull EffectDataModel item, @NonNull ClipInfo destClipInfo, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(engine, item, destClipInfo, clipPosition);

        int sourceIndex = clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1);
        int clipTimeOffset = StoryboardClips.getClipTime(engine.getStoryboard(), sourceIndex);
        // volume must be set before dispatchReorder, because both handlers compare it with offset.
        destClipInfo.volume = item.getDestVeRange().getPosition() - clipTimeOffset;
        dispatchReorder(clipPosition, destClipInfo);
    }

    @Override
    public boolean isEngineReady(@Nullable IEngine engine) {
        // Requires a non-negative startIndex and offset and a cloned list before the base check.
        return engine != null
                && startIndex >= 0
                && offset >= 0
                && clipList2 != null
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
        return 25;
    }
}
