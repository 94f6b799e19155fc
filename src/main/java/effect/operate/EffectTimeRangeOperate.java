/*
 * Writes an effect's range model into the storyboard and then keeps its two text attachments, at
 * attach indices 2 and 3, within the new destination length. executeOn and undoOn both run
 * executeRange, and getEffectModel picks effectDataModel or altModel by isUndoMode, so one path
 * serves both directions. On execute, applyTextAttachRange records the attachment durations in
 * fields, shrinks them if they no longer fit and sets durationChanged. On undo,
 * restoreTextDurations writes those recorded durations back. After the text step, the position is
 * saved or reapplied, durationShrunk is updated and preserved models are reloaded through
 * EffectReloadOperate.
 */
package effect.operate;

import android.text.TextUtils;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.StoryboardUtils;
import app.effect5.EffectPosHelper;
import app.media.EffectConstants;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;
import jallarix.utils.LogUtils;

/*
 * Updates the range of an effect, adjusting its text attach durations,
 * and handles un-doing by restoring the previous model state.
 */
public class EffectTimeRangeOperate extends EffectOperate {

    /**
     * While isUndoMode is true, altModel is the one applied, reported and checked. Otherwise
     * effectDataModel is used.
     */
    @Override
    public EffectDataModel getEffectModel() {
        if (isUndoMode)
            return altModel;
        else
            return effectDataModel;
    }

    /**
     * Duration of attach 2 recorded before any shrinking. -1 means it was never recorded, and
     * restoreTextDurations skips any value that is not positive.
     */
    public long firstTextDuration = -1;
    public long secondTextDuration = -1;
    /**
     * Set once durations were recorded and resized. While it is false, restoreTextDurations does
     * nothing.
     */
    public boolean durationChanged = false;
    /**
     * When true and the position step succeeds, effects are refreshed, but only if altModel exists
     * and has no keyframes.
     */
    public boolean needsAnimReset = false;
    public int pendingIndex;
    public boolean autoUpdate = true;
    /**
     * Seek time for getRefreshInfo. A negative value, the default, leaves the seek time unset.
     */
    public int targetTime = -1;
    public boolean rangeChanged = false;
    public boolean visible = true;
    public boolean durationShrunk = false;
    /**
     * When positive, EffectDao.getSubEffectValue is called with it before the model update.
     */
    public int speedOffset = 0;

    public EffectDataModel altModel;
    public final int effectIndex;

    /**
     * Both models are cloned. A null effectDataModel or a failed clone leaves effectDataModel null and
     * skips cloning altModel.
     */
    public EffectTimeRangeOperate(int effectIndex, EffectDataModel effectDataModel, EffectDataModel altModel) {
        this.effectIndex = effectIndex;
        try {
            this.effectDataModel = effectDataModel.clone();
            if (null != altModel) {
                this.altModel = altModel.clone();
            }
        } catch (Throwable e) {
            // no use
        }
    }

    @Override
    public boolean hasAltModel() {
        return altModel != null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 3;
    }

    public final int applyTextAttachRange(IEngine stage) {
        // Each early exit returns 1. That nonzero code makes executeRange return false.
        if (TextUtils.isEmpty(effectDataModel.getUniqueId()) || effectDataModel.getDestVeRange() == null) {
            return 1;
        }
        int dstTrimLength = effectDataModel.getDestVeRange().getLength();
        if (effectIndex < 0 || dstTrimLength <= 0) {
            return 1;
        }
        // Update text attach time and duration
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(), getEffectId(), effectIndex);
        if (effect == null) {
            return 1;
        }

        int res = 0;
        // An ID of 0 means no attachment at that index. Its duration field then keeps its earlier
        // value, which is -1 on a fresh operation.
        long firstAttachID = effect.getTextAttachID(2);
        long secondAttachID = effect.getTextAttachID(3);

        if (0 != firstAttachID) {
            firstTextDuration = effect.getTextAttachDuration(2);
        }
        if (0 != secondAttachID) {
            secondTextDuration = effect.getTextAttachDuration(3);
        }
        // An absent attachment adds -1 to the sum. Example: only attach 2 is present, with
        // duration 3000, and the length is 2000. Then 3000 + (-1) = 2999 > 2000, so attach 2 is
        // set to min(3000, 2000) = 2000.
        if ((firstTextDuration + secondTextDuration) > (long) dstTrimLength) {
            QEffect.QEffectTextAttachFileInfo firstFileInfo = new QEffect.QEffectTextAttachFileInfo();
            QEffect.QEffectTextAttachFileInfo secondFileInfo = new QEffect.QEffectTextAttachFileInfo();
            // File info is fetched only for positive IDs. Its design time drives the split when
            // both attachments exist.
            if (firstAttachID > 0) {
                res = effect.getTextAttachFileInfoById(firstAttachID, firstFileInfo);
            }
            if (0 != res) {
                return res;
            }
            if (secondAttachID > 0) {
                res = effect.getTextAttachFileInfoById(secondAttachID, secondFileInfo);
            }
            if (0 != res) {
                return res;
            }
            long firstDesignTime = firstFileInfo.designTime;
            long secondDesignTime = secondFileInfo.designTime;

            if (firstAttachID != 0 && secondAttachID != 0) {
                // A float sum keeps the ratios below from being integer division. Example: design
                // times 600 and 400 with length 1500 give 1500 * 0.6 = 900 and 1500 * 0.4 = 600.
                // The casts truncate any fraction.
                float allDesignTime = firstDesignTime + secondDesignTime;
                firstDesignTime = (long) (dstTrimLength * (firstDesignTime / allDesignTime));
                secondDesignTime = (long) (dstTrimLength * (secondDesignTime / allDesignTime));
                res = effect.setTextAttachDuration(2, (int) firstDesignTime);
                if (res != 0) {
                    return res;
                }
                // Each successful engine write is mirrored into the model's text animation info.
                // An engine failure returns before the model is changed.
                effectDataModel.textAnimInfo.setInAnimDuration((int) firstDesignTime);
                res = effect.setTextAttachDuration(3, (int) secondDesignTime);
                if (res != 0) {
                    return res;
                }
                effectDataModel.textAnimInfo.setOutAnimDuration((int) secondDesignTime);
            } else if (firstAttachID != 0 && secondAttachID == 0) {
                res = effect.setTextAttachDuration(2, (int) Math.min(firstTextDuration, dstTrimLength));
                if (res != 0) {
                    return res;
                }
                effectDataModel.textAnimInfo.setInAnimDuration((int) Math.min(firstTextDuration, dstTrimLength));
            } else if (firstAttachID == 0 && secondAttachID != 0) {
                res = effect.setTextAttachDuration(3, (int) Math.min(secondTextDuration, dstTrimLength));
                if (res != 0) {
                    return res;
                }
                effectDataModel.textAnimInfo.setOutAnimDuration((int) Math.min(secondTextDuration, dstTrimLength));
            }
            durationChanged = true;
        }
        return res;
    }

    public final boolean executeRange(IEngine stage) throws CloneNotSupportedException {
        EffectDataModel curModel = getEffectModel();
        if (curModel == null) {
            return false;
        }
        if (speedOffset > 0) {
            EffectDao.getSubEffectValue(stage.getStoryboard(), getEffectId(), effectIndex, speedOffset);
        }
        // The model is updated and then applied. A nonzero code from either step ends the method
        // before the text and position steps run.
        int res = EffectDao.updateEffectModel(stage.getStoryboard(), getEffectId(), effectIndex, curModel, isUndoMode);
        if (res != 0)
            return false;

        res = EffectDao.applyEffectModel(stage.getStoryboard(), getEffectId(), effectIndex, curModel);
        if (res != 0)
            return false;

        LogUtils.d("EffectOperateRange : ",  " range result = " + res);

        //Text Attach range
        if (isUndoMode) {
            // Under isUndoMode the durations saved before shrinking are restored. Otherwise they are
            // shrunk to fit the new range.
            res = restoreTextDurations(stage);
        } else {
            res = applyTextAttachRange(stage);
        }
        if (res != 0)
            return false;

        boolean isGroupB = EffectConstants.isTypeGroupB(curModel.groupId);

        //save position
        if (!curModel.hasKeyFrames() && isGroupB) {
            // Only for group B effects without keyframes: the storyboard's current position is
            // copied into the model's position info before the position step.
            savePosInfo(curModel.getScaleRotateViewState().mEffectPosInfo, stage);
        }

        {
            // Both models are passed whatever isUndoMode is. This result becomes the return value
            // of executeRange.
            res = EffectPosHelper.applyEffectPosition(
                    stage,
                    effectDataModel,
                    altModel,
                    hasAltModel(),
                    isUndoMode,
                    isApplied()
            );
            LogUtils.d("EffectOperateRange : ",  " adjustTextAnimDuration res = " + res);
            if (res == 0 && needsAnimReset) {
                if (altModel != null && (altModel.keyFrames == null || altModel.keyFrames.size() == 0)) {
                    stage.getEffectApi().refreshEffects();
                }
            }
        }

        // True when effectDataModel's destination length exceeds altModel's. It is left unchanged when
        // either model is null.
        if (effectDataModel != null && altModel != null) {
            durationShrunk = (effectDataModel.getDestVeRange().getLength() >
                    altModel.getDestVeRange().getLength());
        }

        // isTakeEffect is true only when both models exist and share the same source start, and it
        // is handed to the reload operation. The reload's own result does not change the return
        // value.
        if (curModel.isPreserved()) {
            boolean isTakeEffect = false;
            if (effectDataModel != null && altModel != null) {
                isTakeEffect = effectDataModel.getSrcVeRange().getPosition() ==
                        altModel.getSrcVeRange().getPosition();
            }
            EffectReloadOperate keyFrameOperate  = new EffectReloadOperate(
                    effectIndex,
                    getOperateType(),
                    curModel,
                    null
            );
            keyFrameOperate.setNeedsRefresh2(isTakeEffect);
            keyFrameOperate.executeOn(stage);
            QEffect curEffect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(), getEffectId(), effectIndex);
            if (curEffect != null) {
                EffectLookupUtils.updateSubItemState(curEffect, curModel);
            }
        }
        return res == 0;

    }


    public final int restoreTextDurations(IEngine stage) {
        int res = 0;
        if (!durationChanged) {
            return res;
        }
        // The index is looked up again by unique id, not taken from effectIndex.
        int nIndex = stage.getEffectApi().getEffectIndexByPath(effectDataModel.getUniqueId(),
                getEffectId());
        if (nIndex < 0) {
            return 1;
        }
        QEffect curEffect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(), getEffectId(), nIndex);
        if (curEffect == null) {
            return 1;
        }

        // Only positive recorded durations are written back, so an attachment that was never
        // recorded keeps its current length.
        if( firstTextDuration > 0 ) {
            res = curEffect.setTextAttachDuration(2, (int)(firstTextDuration));
            if (res != 0) {
                return res;
            }

            // The restore writes into effectDataModel, even though undo applied altModel.
            effectDataModel.textAnimInfo.setInAnimDuration((int) firstTextDuration);
        }

        if (secondTextDuration > 0 ) {
            res = curEffect.setTextAttachDuration(3, (int)(secondTextDuration));
            if (res != 0) {
                return res;
            }
            effectDataModel.textAnimInfo.setOutAnimDuration((int) secondTextDuration);
        }
        return res;
    }

    public final void savePosInfo(EffectPosInfo posInfo, IEngine stage) {
        // Reads the effect's position from the storyboard at the current preview size and saves it
        // into the given info, which executeRange takes from the current model.
        posInfo.save(EffectDao.getEffectPosInfo(stage.getStoryboard(),
                effectIndex, getEffectId(), StoryboardUtils.getPreviewSize(stage.getStoryboard())));
    }

    @Override
    public List<BaseOperate.Modify> getOperations() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> effectDataModels = new ArrayList<>();
        // If cloning fails, a fresh empty model is reported instead.
        EffectDataModel copyModel = new EffectDataModel();
        try {
            // Clone of altModel under undo and of effectDataModel otherwise, so later edits to the
            // model do not change the recorded update.
            copyModel = getEffectModel().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        effectDataModels.add(copyModel);
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), effectDataModels));
        return modifyList;
    }

    @Override
    public RefreshEvent getRefreshInfo(IEngine stage) {
        RefreshEvent refreshEvent = new RefreshEvent();
        // The refresh type is always a rebuild, and the seek is marked as a range drag. The seek
        // time is set only when targetTime is non-negative.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(), getEffectId(), effectIndex);
        if (targetTime >= 0) {
            refreshEvent.seekTime = targetTime;
        }
        refreshEvent.seekBoy = PlayerAPI.Control.SeekBoy.RANGE_DRAG;
        return refreshEvent;
    }

    @Override
    public boolean executeOn(IEngine stage) throws CloneNotSupportedException {
        super.executeOn(stage);
        return executeRange(stage);
    }


    @Override
    public boolean undoOn(IEngine stage) throws CloneNotSupportedException {
        // Undo runs the same path as execute. isUndoMode selects altModel and the restore branch.
        super.undoOn(stage);
        return executeRange(stage);
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setNeedsAnimReset(boolean needsAnimReset) {
        this.needsAnimReset = needsAnimReset;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public boolean isDurationShrunk() {
        return durationShrunk;
    }

    public void setSpeedOffset(int offset) {
        this.speedOffset = offset;
    }


    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isRecordable() {
        return true;
    }
}
