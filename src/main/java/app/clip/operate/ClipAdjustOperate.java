/*
 * Changes the alpha of one clip, or of every clip, and reports the changed clip models so the
 * player can reopen them. executeSimple applies normalValue. executeComplex reverses the change:
 * it uses reversedValue for a single clip, or a cloned snapshot of the clip list in the all-clips
 * case. Both clear changedClips first and go through applyClips, which calls applyToClip for each
 * clip. applyToClip writes the storyboard and the model together and collects each model that
 * succeeded, and createModifies passes that list on as a single update.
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

public class ClipAdjustOperate extends BaseClipOperate {
    /**
     * Filled by applyToClip on each successful write and emptied at the start of every execute, so
     * createModifies reports only the last run.
     */
    public List<ClipModelV2> changedClips = new ArrayList<>();
    /**
     * Copy of the clip list taken before the first apply-to-all run; its alpha values are what the
     * reverse pass restores.
     */
    public List<ClipModelV2> snapshot;

    public float normalValue;
    public float reversedValue;
    public int clipIndex;
    public boolean applyToAll;

    public ClipAdjustOperate(int index, float normal, float reversed, boolean applyToAll) {
        this.clipIndex = index;
        this.normalValue = normal;
        this.reversedValue = reversed;
        this.applyToAll = applyToAll;
        setBizPlayerFrom(2);
    }

    /**
     * Both branches request a clip reopen; only the single-clip case narrows it to clipIndex. The
     * seek time is the position of the clip at clipIndex, and stays unset when the index is past
     * the end of the list or the model there is null.
     */
    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        if (applyToAll) {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
        } else {
            event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
            event.clipIndex = clipIndex;
        }
        List<ClipModelV2> allModels = engine.getClipApi().getClipList();
        if (allModels != null && allModels.size() > clipIndex) {
            ClipModelV2 clipModel = allModels.get(clipIndex);
            if (clipModel != null) {
                event.seekTime = engine.getClipApi().getClipPosition(allModels.get(clipIndex).getUniqueId());
            }
        }
        return event;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        BaseOperate.ClipModify clipModify =
                new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, changedClips);
        modifies.add(clipModify);
        return modifies;
    }

    /**
     * Returns false only when a single-clip index lies beyond the list; the apply-to-all path
     * returns true even if some storyboard writes fail, because the per-clip results are ignored.
     */
    public final boolean applyClips(IEngine engineWorkSpace, boolean reverse) {
        List<ClipModelV2> modelList = engineWorkSpace.getClipApi().getClipList();
        if (!applyToAll) {
            if (modelList.size() <= clipIndex) {
                return false;
            }
            ClipModelV2 clipModel = modelList.get(clipIndex);
            if (!reverse) {
                return applyToClip(engineWorkSpace, clipIndex, clipModel, normalValue);
            } else {
                return applyToClip(engineWorkSpace, clipIndex, clipModel, reversedValue);
            }
        }
        // The snapshot is cloned only while isApplied is false, so a later reverse restores the
        // values from before the first run, not the values that run wrote.
        if (!this.isApplied()) {
            snapshot = ClipModelV2.cloneList(modelList);
        }
        if (!reverse) {
            for (int i = 0; i < modelList.size(); i++) {
                ClipModelV2 clipModel = modelList.get(i);
                applyToClip(engineWorkSpace, i, clipModel, normalValue);
            }
        } else {
            // 撤销：用快照中各片段的原值恢复
            for (int i = 0; i < snapshot.size(); i++) {
                // Each snapshot model is passed with its own alpha, so the storyboard gets the old
                // value and the snapshot model, not the live list's model, is what ends up in
                // changedClips.
                ClipModelV2 clipModel = snapshot.get(i);
                applyToClip(engineWorkSpace, i, clipModel, clipModel.getAlpha());
            }
        }
        return true;
    }

    public final boolean applyToClip(IEngine engineWorkSpace, int index, ClipModelV2 clipModel, float alpha) {
        // The model is updated and recorded only when the storyboard write succeeds, which keeps
        // the model alpha and the storyboard alpha in step.
        boolean result = StoryboardClips.setClipAlpha(engineWorkSpace.getStoryboard(), index, alpha);
        if (result) {
            clipModel.setAlpha(alpha);
            changedClips.add(clipModel);
        }
        return result;
    }

    @Override
    public boolean executeSimple(IEngine engineWorkSpace) {
        changedClips.clear();
        return applyClips(engineWorkSpace, false);
    }

    @Override
    public boolean executeComplex(IEngine engineWorkSpace) {
        changedClips.clear();
        return applyClips(engineWorkSpace, true);
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public int getWorkType() {
        return 18;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    public float getValue() {
        if (isBusy()) {
            return reversedValue;
        }
        return normalValue;
    }

    public float getTargetValue() {
        if (isBusy()) {
            return reversedValue;
        }
        return normalValue;
    }

}
