/*
 * Lays effects back onto the storyboard after clips change, turning each effect's stored clip
 * index (kind) and offset inside that clip (volume) into an absolute start on its destination
 * range. onItemClipped records kind and volume from a ClipPosition. applyStartItem,
 * applyMiddleItem and applyEndItem reverse that for effects on the theme start, normal clips and
 * theme end, using the neighbors set through setNeighborClips. onLayersAssigned registers each
 * layer's entries map in getLayerItemMap, and onItemIndexed adds effects to the map it is handed.
 */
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
import app.model.editor.ClipInfo;

public class BackwardEffectShifter extends EffectLayerOperate {

    /**
     * When non-null, applyMiddleItem reads the clip start one storyboard slot later, and
     * applyStartItem uses its adjusted length as the cutoff for effects it leaves alone.
     */
    public ClipModelV2 prevClip;
    /**
     * applyEndItem anchors end effects at storyboard duration minus this clip's adjusted length;
     * while it is null, end effects keep their stored position.
     */
    public ClipModelV2 nextClip;

    public BackwardEffectShifter(IEngine engine) {
        // Both neighbor clips stay null until setNeighborClips is called, so the apply methods
        // treat start and end clips as absent before then.
        prepareClips(engine);
    }

    @Override
    public boolean applyMiddleItem(@NonNull IEngine engine,
                                   @NonNull EffectDataModel model,
                                   @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        if (!super.applyMiddleItem(engine, model, clipInfo)) return false;

        if (!clipInfo.muted) {
            // The storyboard slot is kind plus one when prevClip is set: kind 2 reads slot 3, and
            // a slot start of 3000 with volume 2000 moves the effect to 5000.
            int timeOrigin = StoryboardClips.getClipTime(engine.getStoryboard(), clipInfo.kind +
                    (prevClip != null ? 1 : 0));
            VeRange dstRange = model.getDestVeRange();
            if (dstRange.getPosition() != 0 || dstRange.getLength() != -1) {
                dstRange.setPosition(timeOrigin + clipInfo.volume);
            }
        }
        // speed carries the effect's groupId when the ClipInfo comes from EffectShiftUtils; muted
        // effects also reach this call, but without being moved.
        return applyItemWithIndex(engine, model, clipInfo.speed);
    }

    @Override
    public int getCurrentSource(){return getSourceEnd();}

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
        // The entries map itself is stored, not a copy, so later changes made through entries show
        // up in the layer map.
        getLayerItemMap().put(layerIndex, entries);
    }

    /**
     * 重定向布局下标
     */
    @Override
    public void onItemIndexed(@Nullable IEngine engine,
                              @NonNull LinkedHashMap<EffectDataModel, ClipInfo> entriesLeaving,
                              @NonNull EffectDataModel model,
                              @NonNull ClipInfo clmInfo,
                              @NonNull ClipPosition clipPosition) {
        super.onItemIndexed(engine, entriesLeaving, model, clmInfo, clipPosition);
        // A model already present keeps its place in the insertion order and only gets the new
        // ClipInfo.
        entriesLeaving.put(model, clmInfo);
    }

    /**
     * 按所在素材重设滤镜的下标与相对偏移
     */
    @Override
    public void onItemClipped(@Nullable IEngine workspace,
                              @NonNull EffectDataModel model,
                              @NonNull ClipInfo clmInfo,
                              @NonNull ClipPosition clipPosition) {
        super.onItemClipped(workspace, model, clmInfo, clipPosition);
        // The slot offset here follows getFirstClip(), while applyMiddleItem follows prevClip.
        // Example: sourceIndex 1 with a first clip reads slot 2; if that slot starts at 3000 and
        // the position is 5000, volume becomes 2000.
        clmInfo.kind = clipPosition.sourceIndex;
        //offset 来计算精确相对偏移
        int time = StoryboardClips.getClipTime(workspace.getStoryboard(),
                clipPosition.sourceIndex + (getFirstClip() == null ? 0 : 1));
        clmInfo.volume = model.getDestVeRange().getPosition() - time;
    }

    /**
     * 逆向滤镜的布局，末端合并
     *
     * @param workSpace 当前 workspace
     */
    @Override
    public boolean applyEndItem(@NonNull IEngine workSpace,
                                @NonNull EffectDataModel model,
                                @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        // Without nextClip, or when volume exceeds its adjusted length, the range is not moved.
        if (nextClip == null || nextClip != null && clipInfo.volume > nextClip.getAdjustedLength()) {
            // The stored position is kept on this path; volume plays no part.
            return applyItemAtIndex(workSpace, model, clipInfo.speed);
        }

        VeRange dstRange = model.getDestVeRange();

        // Origin is duration minus nextClip's adjusted length: 1000 and 800 give 200.
        int timeOrigin = workSpace.getStoryboard().getDuration() - nextClip.getAdjustedLength();

        // Moved unless getPosition() is 0 and getLength() is -1.
        if (dstRange.getPosition() != 0 || dstRange.getLength() != -1) {
            // With the origin of 200 and volume 700 the position becomes 900, the same value
            // EffectShiftUtils turns into volume 700 for a 1000-long storyboard.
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
                                  @NonNull EffectDataModel model,
                                  @NonNull ClipInfo clipInfo) throws CloneNotSupportedException {
        if (!super.applyStartItem(workSpace, model, clipInfo)) {
            return false;
        }

        int firstFxStart = clipInfo.volume;
        // A model with groupId 1, getPosition() 0 and getLength() -1 is left unchanged and counts
        // as handled.
        if (1 == model.groupId
                && model.getDestVeRange().getPosition() == 0
                && model.getDestVeRange().getLength() == -1) {
            return true;
        }
        // Effects whose volume fits within prevClip's adjusted length are not applied.
        if (prevClip != null && prevClip.getAdjustedLength() >= firstFxStart) {
            return true;
        }

        // Past prevClip's length, or with no prevClip, the effect is applied at its index without
        // touching its position.
        return applyItemAtIndex(workSpace, model, clipInfo.speed);
    }

    @Override
    public int getOperateType() {
        // Same type value that ForwardEffectShifter reports.
        return 29;
    }
}
