/*
 * Sets a volume value and a hidden state on one clip, or on every unlocked video clip, and mirrors
 * the state into the storyboard's enabled flag. executeSimple applies redoIndex and executeComplex
 * applies undoIndex, both through applyState, which edits clip models and the storyboard together.
 * In single mode the edits land on the clone made at construction. In multiple mode the engine's
 * own models are edited and collected in affectedClips. createModifies reports whichever set the
 * mode uses as one update.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;

public class ClipStateOperate extends BaseClipOperate {
    // 所作用的索引
    public int index;

    // 所作用的素材信息
    public ClipModelV2 clip;

    // 操作索引
    public int undoIndex;
    public int redoIndex;

    // 状态
    public boolean visible;

    // 是否作用于所有素材
    public boolean multiple;

    // 受影响的素材
    public List<ClipModelV2> affectedClips = new ArrayList<>();

    public ClipStateOperate(int index, ClipModelV2 clip, int undoIndex, int redoIndex, boolean visible, boolean multiple) {
        this.index = index;
        // A throw from clone() is swallowed, which leaves clip null.
        try {
            this.clip = clip.clone();
        } catch (Throwable e) {
            //
        }
        this.undoIndex = undoIndex;
        this.redoIndex = redoIndex;
        this.visible = visible;
        this.multiple = multiple;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // Do and redo pass redoIndex with redo true. Undo passes undoIndex with redo false.
        return applyState(engine, redoIndex, true);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return applyState(engine, undoIndex, false);
    }

    /**
     * 应用动作
     *
     * @param engine 工程引擎
     * @param index  对应index
     * @return 是否成功
     */
    public final boolean applyState(IEngine engine, int index, boolean redo) {
        boolean ret = true;

        if (multiple) {
            // Cleared on each run. An early return on a null clip leaves the clips already seen in
            // the list.
            affectedClips.clear();
            List<ClipModelV2> clips = engine.getClipApi().getClipList();
            if (clips == null) {
                return false;
            }

            int size = clips.size();
            for (int i = 0; i < size; i++) {
                ClipModelV2 clip = clips.get(i);
                if (clip == null) {
                    return false;
                }

                // Clips that are not video are skipped, as are locked clips. Neither kind is
                // added to affectedClips.
                if (!clip.isVideo()) {
                    continue;
                }

                // 锁定的素材不影响
                if (clip.getAttributes().isLock()) {
                    continue;
                }

                // isClipEditable is asked with clip position i and the value index.
                boolean isAvailable = StoryboardClips.isClipEditable(engine.getStoryboard(), i, index);
                // ret is cumulative, but setVolume is gated per clip on isAvailable, as in the single-clip path.
                ret &= isAvailable;
                if (isAvailable) {
                    clip.setVolume(index);
                }

                // The list is rebuilt on each run and is what createModifies reports in multiple mode.
                affectedClips.add(clip);
                if (redo) {
                    ret &= StoryboardClips.setClipEnabled(engine.getStoryboard(), i, !visible);
                    // Redo disables the storyboard clip when visible is true and sets the model's
                    // hidden flag to the same value, so the engine flag is the opposite of the
                    // model flag.
                    clip.setHidden(visible);
                } else {
                    // Undo always re-enables the clip in the storyboard. setHidden gets true only when
                    // index <= 0.
                    ret &= StoryboardClips.setClipEnabled(engine.getStoryboard(), i, true);
                    // Example: undo with index 0 leaves the storyboard clip enabled but marks the
                    // model hidden; with index 5 the model is marked shown.
                    clip.setHidden(index <= 0);
                }
            }
        } else {
            // Single mode uses this.index as the storyboard position and the parameter index as
            // the volume value.
            boolean isAvailable = StoryboardClips.isClipEditable(engine.getStoryboard(), this.index, index);
            ret &= isAvailable;
            if (isAvailable) {
                clip.setVolume(index);
            }

            // 隐藏素材
            if (redo) {
                ret &= StoryboardClips.setClipEnabled(engine.getStoryboard(), this.index, !visible);
                clip.setHidden(visible);
            } else {
                ret &= StoryboardClips.setClipEnabled(engine.getStoryboard(), this.index, true);
                clip.setHidden(index <= 0);
            }
        }

        // Any failed check or storyboard call makes the result false, but the remaining clips are
        // still processed.
        return ret;
    }

    @Override
    public boolean canUndo() {
        // Undo is offered only when redoIndex is zero or more.
        return redoIndex >= 0;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        List<ClipModelV2> list = new ArrayList<>();
        if (multiple) {
            list.addAll(affectedClips);
        } else {
            list.add(clip);
        }
        // The list holds affectedClips in multiple mode and the single cloned clip otherwise.
        res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, list));
        return res;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // Only the display is refreshed; the engine is not rebuilt and no storyboard is required.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        return refreshEvent;
    }

    @Override
    public int getOperateType() {
        return 10;
    }

    public ClipModelV2 getClip() {
        return clip;
    }

    public int getUndoIndex() {
        return undoIndex;
    }

    public boolean isMultiple() {
        return multiple;
    }
}
