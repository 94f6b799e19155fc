/*
 * Switches one effect's key frames between two model snapshots: redo writes the base model into
 * the engine and undo writes the alternate one. Both paths first handle tracking on the relevant
 * model, set useAltModel, and go through applyModel. applyModel writes the selected model and
 * then, for untracked effects, reapplies the position. getModel, buildUpdateOps and
 * buildRefreshInfo all read the same useAltModel flag, so they report whichever snapshot was
 * applied last.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect5.EffectPosHelper;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/**
 * Applies model on redo and altModel on undo to one effect's key frames. The skipped flag is
 * passed to the engine and also suppresses update ops, refresh and undo.
 */
public class EffectKeyFrameOperate extends EffectOperate {
    public final int trackIndex;
    public EffectDataModel altModel;
    public boolean skipped;
    /**
     * Set to false by redo and to true by undo; getModel returns altModel while it is true.
     */
    public boolean useAltModel = false;

    public EffectKeyFrameOperate(int trackIndex, EffectDataModel model, EffectDataModel altModel) {
        this.trackIndex = trackIndex;
        try {
            this.effectDataModel = model.clone();
            if (altModel != null) {
                this.altModel = altModel.clone();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public EffectDataModel getModel() {
        return useAltModel ? altModel : effectDataModel;
    }

    public final boolean applyModel(IEngine engine) {
        // A non-zero engine result stops here, before any position work.
        int ret = EffectDao.setEffectModelTrack(engine.getStoryboard(), getEffectId(), trackIndex, getModel(), skipped);
        if (ret != 0) {
            return false;
        }

        // tracked effects keep their position; others get it reapplied
        if (effectDataModel.trackInfo == null || !effectDataModel.trackInfo.isTrack()) {
            // The position helper gets the base and alternate models plus the current undo,
            // direction, applied and skipped flags.
            ret = EffectPosHelper.applyEffectPositionWithFlags(engine, effectDataModel, altModel,
                    canUndo(), useAltModel, isApplied(), skipped);
        }
        return ret == 0;
    }

    public boolean isAddingClips() {
        // True when the base model has more key frames than the alternate, e.g. 5 against 3; false
        // if either model or key frame list is null.
        return effectDataModel != null && effectDataModel.getKeyFrames() != null
                && altModel != null && altModel.getKeyFrames() != null
                && effectDataModel.getKeyFrames().size() > altModel.getKeyFrames().size();
    }

    public boolean isRemovingClips() {
        // The reverse comparison: true for e.g. 3 against 5, and false when the counts are equal.
        return effectDataModel != null && effectDataModel.getKeyFrames() != null
                && altModel != null && altModel.getKeyFrames() != null
                && effectDataModel.getKeyFrames().size() < altModel.getKeyFrames().size();
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        if (skipped) {
            return null;
        }
        List<BaseOperate.Modify> effectList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.add(getModel());
        effectList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), modelList));
        return effectList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        if (skipped) {
            return null;
        }
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        // The refresh event carries the storyboard effect looked up by group id and track index
        // after the change.
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getEffectId(), trackIndex);
        return refreshEvent;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);

        if (effectDataModel.trackInfo != null && effectDataModel.trackInfo.isTrack()) {
            // For a tracked base model, the storyboard effect is looked up and its tracking
            // disabled before the model is written.
            QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(engine.getStoryboard(), getEffectId(), trackIndex);
            EffectDao.disableEffectTrack(effectDataModel, effect);
        }

        useAltModel = false;
        return applyModel(engine);
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);

        // Reads altModel without a null check, so undo needs an alternate model; canUndo reports
        // false without one.
        if (altModel.trackInfo != null && altModel.trackInfo.isTrack()) {
            QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(engine.getStoryboard(), getEffectId(), trackIndex);
            EffectDao.isTrackEffectValid(altModel, effect);
        }

        useAltModel = true;
        return applyModel(engine);
    }

    @Override
    public boolean canUndo() {
        // Undo needs both a non-skipped step and an alternate model.
        return !skipped && altModel != null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        return 11;
    }

    public EffectDataModel getAltModel() {
        return altModel;
    }

    public EffectDataModel getBaseModel() {
        return effectDataModel;
    }

    public void setAltModel(EffectDataModel altModel) {
        this.altModel = altModel;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setBaseModel(EffectDataModel baseModel) {
        // Replaces the base model directly; unlike the constructor, no clone is taken.
        this.effectDataModel = baseModel;
    }

    @Override
    public boolean affectsClipList() {
        return false;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return true;
    }

}
