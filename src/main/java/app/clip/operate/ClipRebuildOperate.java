/*
 * Rebuilds one clip, or every clip when applyAll is set, from a cloned list of clip models. It
 * clears keyframes and resets timing per clip, reapplies clip animations, refreshes the theme, and
 * runs a ClipSortOpEffect when needsBuild is set. applyClips drives these steps in a fixed order
 * and merges the transition map and effect changes from the helper operations into this
 * operation's own state. It asks for a full rebuild, reports a reload plus an effect modify, and
 * cannot be redone.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect.shift.ClipSortOpEffect;
import app.effect3.StoryboardClips;
import app.effect5.ClipAnimationUtils;
import app.keyframe.util.KeyFrameUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

public class ClipRebuildOperate extends BaseClipOperate {
    public final int clipIndex;
    public final int layerIndex;
    public List<ClipModelV2> clips;
    /**
     * When set together with applyAll, the clip at clipIndex is skipped while preparing, though it
     * still gets its animation.
     */
    public boolean skipCurrent = false;
    public final boolean applyAll;
    public int offset;
    public final boolean needsBuild;


    public ClipRebuildOperate(int clipIndex, List<ClipModelV2> clips, int layerIndex, boolean applyAll, int offset, boolean needsBuild) {
        this.clipIndex = clipIndex;
        this.layerIndex = layerIndex;
        this.applyAll = applyAll;
        this.offset = offset;
        this.needsBuild = needsBuild;
        if (clips != null) {
            try {
                // If cloning throws, the error is dropped and clips stays null.
                this.clips = ClipModelV2.cloneList(clips);
            } catch (Throwable t) {
            }
        }
    }

    public List<ClipModelV2> getClips() {
        return this.clips;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public int getClipIndex() {
        return this.clipIndex;
    }

    public int getTargetIndex() {
        return this.clipIndex;
    }

    public boolean isApplyAll() {
        return this.applyAll;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        refreshEvent.seekTime = engine.getClipApi().getClipIndexByPos(clipIndex);
        return refreshEvent;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> modifies = new ArrayList<>();
        modifies.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifies.add(new EffectModify());
        return modifies;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        return this.applyClips(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }


    public final boolean applyClips(IEngine engine) throws CloneNotSupportedException {
        ClipSortOpEffect sortOp = null;

        if (needsBuild) {
            // The sort step is built before any clip is changed and runs only after the theme
            // refresh.
            sortOp = new ClipSortOpEffect(engine, clipIndex, clips, layerIndex, applyAll);
        }
        QStoryboard storyboard = engine.getStoryboard();
        //1、批量删除现有的Clip的代锚点关键帧
        if (applyAll) {
            for (int i = 0; i < clips.size(); i++) {
                if (skipCurrent && clipIndex == i) {
                    continue;
                }
                ClipModelV2 item = clips.get(i);
                if (item != null && !item.isEndFilmClip()) {
                    // End-film clips and null entries are not prepared, yet step 2 still passes
                    // the whole list, including them, to the animation call. Example: with 4
                    // clips, clip 3 end-film and skipCurrent set for clipIndex 1, prepareClip runs
                    // for clips 0 and 2.
                    this.prepareClip(i, engine);
                }
            }
        } else {
            this.prepareClip(clipIndex, engine);
        }
        //2、批量对Clip添加动画
        List<ClipModelV2> targetClips = new ArrayList<>();
        if (applyAll) {
            targetClips.addAll(clips);
        } else {
            // clipIndex must be a valid position in clips here and in prepareClip.
            targetClips.add(clips.get(clipIndex));
        }
        boolean success = ClipAnimationUtils.applyClipAnimations(engine, targetClips, false);
        if (!success) {
            // A failed animation step returns before the theme refresh and the sort step run.
            return false;
        }
        //3、刷新主题
        ThemeUpdateOperate themeOp = new ThemeUpdateOperate();
        themeOp.executeSimple(engine);
        this.transitionMap.putAll(themeOp.getTransitionMap());
        //4、刷新Overlay
        if (sortOp != null) {
            // success is true at this point, so the result equals the sort step's result.
            success &= sortOp.executeSimple(engine);
            this.modifyEffects.addAll(sortOp.getChangedEffects());
            this.removedEffects.addAll(sortOp.getBoundEffects());
        }
        return success;
    }

    public final void prepareClip(int index, IEngine engine) throws CloneNotSupportedException {
        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), index);
        ClipModelV2 clipDataModel = clips.get(index);
        // Keyframes are cleared even when the storyboard has no clip at this index, because the
        // null check on clip comes after this step.
        if (clipDataModel.hasKeyAttributes()) {
            //清除关键帧
            KeyFrameUtils.removeKeyFramesFrom(clipDataModel, this.layerIndex);
            new ClipKeyframeOperate(clipDataModel, null, index).executeSimple(engine);
        }
        if (clip == null) return;
        // For a clip that isn't looped, layerIndex is written both to the storyboard clip and as
        // the model's timeline length, and the trim end becomes the clip's real video duration.
        if (!clipDataModel.isLooped()) {
            StoryboardClips.setClipIndex(clip, layerIndex);
            clipDataModel.setTimelineLength(layerIndex);
            clipDataModel.setTrimEnd(clip.getRealVideoDuration());
        }
    }

    @Override
    public int getOperateType() {
        return 12;
    }
}
