package app.effect.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.LinkedHashMap;

import app.clip.ClipPosition;
import app.effect.model.IndexHolder;
import app.effect3.StoryboardClips;
import app.effect5.EffectTimelineUtils;
import app.model.editor.ClipInfo;

/**
 * Shifter for effect type 29 that keeps each layer sorted and defers effects that leave their
 * clip.
 */
public class ForwardEffectShifter extends EffectLayerOperate {

    public ClipModelV2 nextClip;
    public ClipModelV2 prevClip;

    /**
     * prevClip and nextClip stay null until setNeighborClips is called.
     */
    public ForwardEffectShifter(IEngine engine) {
        prepareClips(engine);
    }

    /**
     * 该层的所有滤镜按起始时间重新排序后保存
     *
     * @param engine 当前 workspace
     */
    @Override
    public void finishLayer(@Nullable IEngine engine,
                            @NonNull IndexHolder layerIndex,
                            @NonNull LinkedHashMap<EffectDataModel, ClipInfo> entries) throws CloneNotSupportedException {
        // The layer stored by super is replaced by a sorted copy.
        super.finishLayer(engine, layerIndex, entries);
        LinkedHashMap<EffectDataModel, ClipInfo> finalEntries = EffectTimelineUtils.sortEntriesByStart(entries);
        getLayerItemMap().put(layerIndex, finalEntries);
    }

    /**
     * 中间素材上滤镜的布局，滤镜超出所在素材时暂存
     *
     * @param workSpace 当前 workspace
     */
    @Override
    public boolean applyMiddleItem(@NonNull IEngine workSpace,
                                   @NonNull EffectDataModel model, @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        if (!super.applyMiddleItem(workSpace, model, clipInfo)) return false;

        // Muted effects are applied without moving their range.
        if (clipInfo.muted) {
            return applyItemWithIndex(workSpace, model, clipInfo.speed);
        }

        int timeOrigin = StoryboardClips.getClipTime(workSpace.getStoryboard(), clipInfo.kind +
                (prevClip != null ? 1 : 0));

        //设置新的布局
        VeRange dstRange = model.getDestVeRange();
        // The range moves unless getPosition() is 0 and getLength() is -1 together.
        if (dstRange.getPosition() != 0 || dstRange.getLength() != -1) {
            // With a clip offset of 3000 and volume 2000, the new getPosition() is 5000.
            dstRange.setPosition(timeOrigin + clipInfo.volume);
        }
        ClipModelV2 clip = StoryboardClips.getClipModel(workSpace.getStoryboard(), clipInfo.kind);
        VeRange effectTsrt = new VeRange(timeOrigin, clip.getTimelineLength());
        // If getPosition() falls outside the clip built from its timeline origin and timeline
        // length, the effect is parked in the pending map and not applied now. It still reports
        // true.
        if (!effectTsrt.contains(model.getDestVeRange().getPosition())) {
            getPendingIndexMap().put(model, clipInfo);
            return true;
        }
        return applyItemWithIndex(workSpace, model, clipInfo.speed);
    }


    public void setNeighborClips(ClipModelV2 prev, ClipModelV2 next) {
        prevClip = prev;
        nextClip = next;
    }

    /**
     * 初始确定层的过程，临时容器初始化
     */
    @Override
    public void onLayersAssigned(@Nullable IEngine engine,
                                 @NonNull LinkedHashMap<EffectDataModel, ClipInfo> entries,
                                 @NonNull IndexHolder layerIndex) {
        super.onLayersAssigned(engine, entries, layerIndex);
        // The map is stored by reference, so later changes to entries show in the layer map.
        getLayerItemMap().put(layerIndex, entries);
    }

    /**
     * 重定向布局下标
     */
    @Override
    public void onItemIndexed(@Nullable IEngine engine,
                              @NonNull LinkedHashMap<EffectDataModel,
                                      ClipInfo> entriesLeaving,
                              @NonNull EffectDataModel model,
                              @NonNull ClipInfo clmInfo,
                              @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, entriesLeaving, model, clmInfo, clipPosition);
        entriesLeaving.put(model, clmInfo);
    }

    /**
     * 按所在素材重设滤镜的下标与相对偏移
     */
    @Override
    public void onItemClipped(@Nullable IEngine workspace,
                              @NonNull EffectDataModel model,
                              @NonNull ClipInfo clmInfo, @NonNull ClipPosition clipPosition) {
        super.onItemClipped(workspace, model, clmInfo, clipPosition);
        clmInfo.kind = clipPosition.sourceIndex;
        int time = StoryboardClips.getClipTime(workspace.getStoryboard(),
                clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1));
        // Here the +1 depends on getFirstClip(), not on prevClip.
        clmInfo.volume = model.getDestVeRange().getPosition() - time;
    }

    /**
     * 片尾上滤镜的布局
     *
     * @param workSpace 当前 workspace
     */
    @Override
    public boolean applyEndItem(@NonNull IEngine workSpace,
                                @NonNull EffectDataModel model, @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        // Without nextClip, or when volume exceeds its adjusted length, the effect goes through
        // applyItemAtIndex unmoved.
        if (nextClip == null || nextClip != null && clipInfo.volume > nextClip.getAdjustedLength()) {
            return applyItemAtIndex(workSpace, model, clipInfo.speed);
        }

        VeRange dstRange = model.getDestVeRange();

        // With duration 1000 and adjusted length 800 the origin is 200, so volume 700 maps back to 900.
        int timeOrigin = workSpace.getStoryboard().getDuration() - nextClip.getAdjustedLength();

        // Like applyMiddleItem, this moves the range unless getPosition() is 0 and getLength() is
        // -1 together.
        if (dstRange.getPosition() != 0 || dstRange.getLength() != -1) {
            dstRange.setPosition(timeOrigin + clipInfo.volume);
        }

        return applyItemWithIndex(workSpace, model, clipInfo.speed);
    }

    /**
     * 片头上滤镜的布局
     *
     * @param workSpace 当前 workspace
     */
    @Override
    public boolean applyStartItem(@NonNull IEngine workSpace,
                                  @NonNull EffectDataModel model, @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        if (!super.applyStartItem(workSpace, model, clipInfo)) {
            return false;
        }

        int firstFxStart = clipInfo.volume;
        // A model with groupId 1, getPosition() 0 and getLength() -1 is left as is and counts as
        // handled.
        if (1 == model.groupId
                && model.getDestVeRange().getPosition() == 0
                && model.getDestVeRange().getLength() == -1) {
            return true;
        }
        // An effect whose volume fits within prevClip's adjusted length stays untouched.
        if (prevClip != null && prevClip.getAdjustedLength() >= firstFxStart) {
            return true;
        }

        return applyItemAtIndex(workSpace, model, clipInfo.speed);
    }

    @Override
    public int getOperateType() {
        return 29;
    }
}
