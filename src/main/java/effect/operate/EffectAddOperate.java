/*
 * Adds one effect model to the storyboard and reverses that by deleting it again. The constructor
 * renames the model to a new or kept id, clones it and syncs its position info. executeSimple()
 * may restore stored track placement and fit the model into the timeline for certain group ids; it
 * then adds the model, moves it to layerIndex and runs follow-up operations for curve parameters,
 * key frames and preserved duplicates. executeComplex() deletes the effect at layerIndex. Both
 * clear and refill resultModels, which createModifies() reports with layerIndex as position, and
 * the public flags set before execution choose which steps run.
 */
package effect.operate;

import app.effect5.BlockedNames;
import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectTransformUtils;
import app.effect4.EffectValueUtils;
import app.effect4.IdGenerator;
import app.effect4.StoryboardUtils;
import app.media3.EngineErrorBehavior;
import app.util.item.EffectTimelineUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/**
 * 特效添加 operate
 */
public class EffectAddOperate extends EffectOperate {
    /**
     * Index within the effect's group: the new effect is moved here after adding, deleted from
     * here on reversal and reported as the modify position.
     */
    public int layerIndex;
    /**
     * When false and the model is a track, executeSimple() copies stored position info into the
     * model before adding.
     */
    public boolean skipTrackSync;
    public boolean autoDelete;
    /**
     * True skips the timeline fitting step in executeSimple() for every group.
     */
    public boolean skipTimeAdjust = false;
    /**
     * Consulted only for the first group of ids in the fitting step; the second group is fitted
     * regardless.
     */
    public boolean adjustRange = true;
    public ArrayList<EffectDataModel> resultModels = new ArrayList<>();
    /**
     * Returned as is by canUndo().
     */
    public boolean redoable = true;
    public boolean refreshOnApply = true;
    public int trackIndex = -1;
    public String extraTag = "";
    public String tagName = "";
    public boolean pending = false;
    public String originalEffectId = "";
    public String targetEffectId;
    public boolean sticky = false;
    public boolean generateNewId = true;
    /**
     * Stays -1 unless set. A value of 0 or more, on a preserved model, makes executeSimple()
     * reload from the effect at this index in the same group.
     */
    public int duplicateIndex = -1;

    /**
     * Renames the caller's model to targetEffectId before cloning, so the caller's object and effectDataModel
     * both carry the new id. If clone throws, the error is swallowed and effectDataModel is not set here.
     */
    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel, boolean refreshOnApply, boolean generateNewId) {
        this.layerIndex = layerIndex;
        this.skipTrackSync = skipTrackSync;
        this.autoDelete = autoDelete;
        this.generateNewId = generateNewId;
        // Read before setUniqueId overwrites the id, so this keeps the model's previous id.
        // executeSimple() uses it to look up the stored track position.
        originalEffectId = effectDataModel.getUniqueId();
        // a fresh id is assigned unless the model's own id is to be kept
        if (generateNewId) {
            targetEffectId = IdGenerator.generateEffectId();
        } else {
            targetEffectId = originalEffectId;
        }
        this.refreshOnApply = refreshOnApply;
        effectDataModel.setUniqueId(targetEffectId);
        try {
            this.effectDataModel = effectDataModel.clone();
        } catch (Throwable e) {
        }
        // Runs after the clone, so the id and group written here go into effectDataModel, not into the caller's
        // model.
        syncEffectPosInfo();
    }

    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel, boolean refreshOnApply) {
        this(layerIndex, skipTrackSync, autoDelete, effectDataModel, refreshOnApply, true);
    }

    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel) {
        this(layerIndex, skipTrackSync, autoDelete, effectDataModel, true, true);
    }

    /**
     * skipTrackSync and autoDelete both default to true here and in the two overloads below.
     */
    public EffectAddOperate(int layerIndex, EffectDataModel effectDataModel) {
        this(layerIndex, true, true, effectDataModel, true, true);
    }

    public EffectAddOperate(boolean generateNewId, int layerIndex, EffectDataModel effectDataModel) {
        this(layerIndex, true, true, effectDataModel, true, generateNewId);
    }

    public EffectAddOperate(int layerIndex, EffectDataModel effectDataModel, Boolean skipTimeAdjust) {
        this(layerIndex, true, true, effectDataModel, true, true);
        // Assigned after the delegated constructor returns, which is early enough because only
        // executeSimple() reads it. A null Boolean throws NullPointerException on unboxing.
        this.skipTimeAdjust = skipTimeAdjust;
    }

    @Override
    public boolean canUndo() {
        return redoable;
    }

    /**
     * False when effectDataModel or effectDataModel.getDestVeRange() is null; true only for effectDataModel.getDestVeRange().getPosition() of 10 or less.
     */
    public boolean isShortEffect() {
        return effectDataModel != null && effectDataModel.getDestVeRange() != null && effectDataModel.getDestVeRange().getPosition() <= 10;
    }

    @Override
    public int getEffectId() {
        // Every group check in executeSimple() goes through this, so it follows the cloned model's
        // groupId or the one set by setModel().
        return effectDataModel.groupId;
    }

    @Override
    @BaseEffectOperate.EffectOperateType
    public int getOperateType() {
        return 0;
    }

    public String getTagName() {
        return tagName;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getTargetEffectId() {
        return targetEffectId;
    }

    public boolean isSkipTrackSync() {
        return skipTrackSync;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isRefreshOnApply() {
        return refreshOnApply;
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    /**
     * Replaces the model without renaming it or calling syncEffectPosInfo(), and keeps the
     * caller's object rather than a copy.
     */
    public void setModel(EffectDataModel effectDataModel) {
        this.effectDataModel = effectDataModel;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public void setRedoable(boolean redoable) {
        this.redoable = redoable;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> list = new ArrayList<>();
        // Passes resultModels itself rather than a copy, so the list reflects the latest
        // executeSimple() or executeComplex() run.
        BaseOperate.Modify modify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_ADD, getEffectId(), resultModels);
        modify.position = layerIndex;
        // With isBusy() false, the same record is reported as MODIFY_TYPE_DEL.
        if (!isBusy()) {
            modify.type = BaseOperate.ModifyType.MODIFY_TYPE_DEL;
        }
        list.add(modify);
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        return refreshEvent;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

    /**
     * Copies effectDataModel.getUniqueId() and effectDataModel.groupId into the position info. Does nothing if effectDataModel, effectDataModel.getScaleRotateViewState() or its mEffectPosInfo
     * is null.
     */
    public final void syncEffectPosInfo() {
        if (!(effectDataModel == null || effectDataModel.getScaleRotateViewState() == null || effectDataModel.getScaleRotateViewState().mEffectPosInfo == null)) {
            effectDataModel.getScaleRotateViewState().mEffectPosInfo.engineId = effectDataModel.getUniqueId();
            effectDataModel.getScaleRotateViewState().mEffectPosInfo.groupId = effectDataModel.groupId;
        }
    }

    @Override
    public boolean executeSimple(IEngine iEngine) throws CloneNotSupportedException {
        super.executeSimple(iEngine);
        // Cleared first so a failed add leaves nothing to report.
        resultModels.clear();
        if (effectDataModel == null) {
            return false;
        }
        int i = -1;
        // For tracks, reads the placement of the stored effect found by originalEffectId, the id
        // the model had before renaming. It saves that placement into the model so the re-added
        // effect keeps it.
        if (!skipTrackSync && effectDataModel.trackInfo != null && effectDataModel.trackInfo.isTrack()) {
            EffectPosInfo effectPosInfoOfEffect = EffectDao.getEffectPosInfoOfEffect(iEngine.getStoryboard(), getEffectId(), iEngine.getEffectApi().getEffectIndexByPath(originalEffectId, getEffectId()), iEngine.getEngineSize());
            effectDataModel.getScaleRotateViewState().mEffectPosInfo.save(effectPosInfoOfEffect);
        }
        // For these group ids, the current position info is cloned and kept as the origin, so
        // later edits to mEffectPosInfo do not change it. A failed clone is only printed.
        if (getEffectId() == 3 || getEffectId() == 8 || getEffectId() == 20 || getEffectId() == 6 || getEffectId() == 40) {
            ScaleRotateViewState scaleRotateViewState = effectDataModel.getScaleRotateViewState();
            if (scaleRotateViewState != null && scaleRotateViewState.mEffectPosInfo != null) {
                try {
                    scaleRotateViewState.setOriginEffectPosInfo(scaleRotateViewState.mEffectPosInfo.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Fits the model into the storyboard duration before adding; the two id groups use
        // different effect sources and limits.
        if (!skipTimeAdjust) {
            if (getEffectId() == 1 || getEffectId() == 62 || getEffectId() == 4 || getEffectId() == 11 || getEffectId() == 52) {
                if (adjustRange) {
                    // This group fits into a copy of the getEffectMap() map and selectLimit(true),
                    // and only when adjustRange is set.
                    EffectTimelineUtils.appendModel(iEngine.getStoryboard().getDuration(), effectDataModel, EffectTimelineUtils.cloneMap(iEngine.getEffectApi().getEffectMap()), EffectTimelineUtils.selectLimit(true));
                }
            } else if (getEffectId() == 3 || getEffectId() == 8 || getEffectId() == 20 || getEffectId() == 6 || getEffectId() == 40) {
                // This group uses getEffectGroups() directly with selectLimit(false) and ignores
                // adjustRange.
                EffectTimelineUtils.appendModel(iEngine.getStoryboard().getDuration(), effectDataModel, iEngine.getEffectApi().getEffectGroups(), EffectTimelineUtils.selectLimit(false));
            }
        }
        // 0 means the add succeeded, and every later branch that checks success keys off this
        // code.
        int addEffectByModel = EffectDao.addEffectByModel(iEngine.getStoryboard(), effectDataModel, iEngine.getPreviewSize(), StoryboardUtils.getPreviewSize(iEngine.getStoryboard()));
        // Treats the last index of the group (count minus one) as the new effect and moves it to
        // layerIndex. Example: four effects after the add give i = 3, and with layerIndex 1 it
        // moves from 3 to 1; with layerIndex 3 nothing moves. Errors here are swallowed, so the
        // add result still stands.
        try {
            i = EffectValueUtils.getStoryboardEffectCount(iEngine.getStoryboard(), getEffectId()) - 1;
            if (addEffectByModel == 0 && i != layerIndex) {
                EffectDao.moveEffectIndex(iEngine.getStoryboard(), getEffectId(), i, layerIndex);
            }
        } catch (Throwable e) {
        }
        if (addEffectByModel == 0) {
            // resultModels holds the operate's own model, not a clone.
            resultModels.add(effectDataModel);
        }
        // Only group 3 reports a failing add code.
        if (getEffectId() == 3 && addEffectByModel != 0) {
            EngineErrorBehavior.reportSubtitleAddError(addEffectByModel);
        }
        // These parameter runs and the key frame step below are not gated on the add result, so
        // they also run after a failed add. The slot 1000 run keeps layout; the slot 2 run does
        // not.
        if (getEffectId() == 20) {
            if (effectDataModel.curveInfoAlt != null) {
                EffectParamOperate effectParamOperate = new EffectParamOperate(layerIndex, effectDataModel, null);
                effectParamOperate.setSlotType(1000);
                effectParamOperate.setKeepsLayout(true);
                effectParamOperate.executeSimple(iEngine);
            }
            if (effectDataModel.getCurveInfo() != null) {
                EffectParamOperate effectParamOperate2 = new EffectParamOperate(layerIndex, effectDataModel, null);
                effectParamOperate2.setSlotType(2);
                effectParamOperate2.setKeepsLayout(false);
                effectParamOperate2.executeSimple(iEngine);
                if (EffectTransformUtils.hasTemplateGroupItems(effectDataModel.getCurveInfo().key)) {
                    // Its return value is not used.
                    EffectDao.isSubEffectFlag(iEngine.getStoryboard(), getEffectId(), effectDataModel.getCurveInfo().getLayerIndex(), layerIndex);
                }
            }
        }
        // Applies key frames for these group ids through a separate EffectApplyOperate.
        if ((getEffectId() == 20 || getEffectId() == 1 || getEffectId() == 62 || getEffectId() == 11 || getEffectId() == 52) && effectDataModel.hasKeyFrames()) {
            new EffectApplyOperate(effectDataModel, null).executeSimple(iEngine);
        }
        // Returns false when no storyboard effect is found at layerIndex, even if the add returned
        // 0 and resultModels already holds effectDataModel.
        if (effectDataModel.groupId == 3 && effectDataModel.getScaleRotateViewState() != null && effectDataModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo != null && EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), effectDataModel.groupId, layerIndex) == null) {
            return false;
        }
        // Duplicates the stored effect at duplicateIndex and reloads the new effect at layerIndex
        // from it. Nothing happens if no effect is found there.
        if (effectDataModel.isPreserved() && duplicateIndex >= 0) {
            QEffect effectByGroupInStoryboard = EffectLookupUtils.getEffectByGroupInStoryboard(iEngine.getStoryboard(), effectDataModel.groupId, duplicateIndex);
            if (effectByGroupInStoryboard != null) {
                new EffectReloadOperate(layerIndex, getOperateType(), effectDataModel, effectByGroupInStoryboard.duplicate()).executeSimple(iEngine);
            }
        }
        // Apart from the early return above, the result depends only on the add code, not on the
        // move or the follow-up steps.
        return addEffectByModel == 0;
    }

    @Override
    public boolean executeComplex(IEngine iEngine) throws CloneNotSupportedException {
        super.executeComplex(iEngine);
        // Cleared so a failed delete reports no models.
        resultModels.clear();
        // Removes the effect at layerIndex. On success a clone of effectDataModel is recorded, so later changes
        // to effectDataModel do not alter the result.
        int deleteEffect = EffectDao.deleteEffect(iEngine.getStoryboard(), effectDataModel.groupId, layerIndex);
        if (deleteEffect == 0) {
            try {
                resultModels.add(effectDataModel.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the delete succeeded.
        BlockedNames.unblock(effectDataModel.getUniqueId());
        return deleteEffect == 0;
    }
}
