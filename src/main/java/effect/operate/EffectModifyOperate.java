/*
 * Applies an edited effect model to the storyboard effect for its group at trackIndex and records
 * the change for the model layer. The constructor clones the old model into effectDataModel and,
 * when one is given, the new model into newModel. executeOn adjusts the old clone by group,
 * inserts it through EffectDao and then clears group-specific state; executeRedo inserts newModel
 * instead and reapplies its curve parameters. getEffectModel picks one of the two clones according
 * to undo mode, and buildOperates wraps that clone in a single update modification. When the model
 * is preserved, executeOn saves a duplicate in effectCopy, which executeRedo later passes to
 * resetEffect.
 */
package effect.operate;

import android.text.TextUtils;

import app.clip.TrackGroup;
import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import app.media3.EngineErrorBehavior;
import editmodel.CurveParams;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.utils.QRect;

/**
 * 功能：修改效果的操作类
 */

public class EffectModifyOperate extends EffectOperate {
    /**
     * Duplicate of the track effect, taken in executeOn only for a preserved model and never
     * overwritten once set; while it is non-null, executeRedo calls resetEffect.
     */
    public QEffect effectCopy;
    public boolean needRefresh = true;
    /**
     * When true, executeOn leaves the music points of a group 1 model in place.
     */
    public boolean skipMusic = false;
    public final int trackIndex;
    public EffectDataModel newModel;

    public EffectModifyOperate(int index, EffectDataModel oldModel, EffectDataModel newModel) {
        this.trackIndex = index;
        try {
            this.effectDataModel = oldModel.clone();
            if (newModel != null) {
                this.newModel = newModel.clone();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public EffectDataModel getEffectModel() {
        // While undoing, newModel (the one undo inserts) is reported, so buildOperates puts the
        // model that was applied into the update.
        return isUndoMode ? newModel : effectDataModel;
    }

    /**
     * Compares the effect paths of newModel and the old model; the result is passed to every
     * insertEffectModel call. Example: new "a" against old "b" gives true, new null against old
     * "b" gives true, and both null gives false. Without a newModel the result is always false.
     */
    public final boolean isDataChanged() {
        if (newModel == null) {
            return false;
        }
        if (newModel.getEffectPath() != null) {
            return !newModel.getEffectPath().equals(effectDataModel.getEffectPath());
        } else if (effectDataModel.getEffectPath() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns silently when the engine or the effect is null; otherwise it runs a sub-item removal
     * operation on a clone of the old model, which destroys every sub-item effect in the 1001 to
     * 2000 range of the storyboard effect at trackIndex.
     */
    public final void resetEffect(IEngine ve, QEffect trackEffect) throws CloneNotSupportedException {
        if (ve == null) {
            return;
        }

        if (trackEffect == null) {
            return;
        }

        EffectSubItemRemoveOperate operate = new EffectSubItemRemoveOperate(trackIndex, effectDataModel);
        // remove all source
        operate.execute(ve);
        EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), trackIndex);
        EffectPositionUtils.getSubItemSourcesInRange(trackEffect, 1001, 2000);
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        // Exactly one UPDATE modification holding one model is produced; which model that is
        // depends on getEffectModel and so on the undo mode at call time.
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<EffectDataModel> models = new ArrayList<>();
        models.add(getEffectModel());
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectType(), models));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefresh(IEngine ve) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        // Only group 50 records the player's current time as the seek time; every group gets a
        // full rebuild refresh.
        if (effectDataModel.groupId == 50) {
            event.seekTime = ve.getPlayerApi().getCurrentTime();
        }
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public boolean hasNewModel() {
        return newModel != null;
    }

    @Override
    public boolean isUndoable() {
        return false;
    }

    @Override
    public boolean isReversible() {
        return true;
    }

    @Override
    public int getEffectType() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 9;
    }


    @Override
    public boolean executeOn(IEngine ve) throws CloneNotSupportedException {
        super.executeOn(ve);

        if (effectDataModel == null) {
            return false;
        }
        // For groups 3, 8, 20, 6 and 40, the current position info is cloned into the origin
        // position info before insertion; a failed clone is only printed, and insertion still goes
        // ahead.
        if (getEffectType() == 3 || getEffectType() == 8
                || getEffectType() == 20 ||
                getEffectType() == 6 || getEffectType() == 40) {
            ScaleRotateViewState scaleRotateViewState = effectDataModel.getScaleRotateViewState();
            if (scaleRotateViewState != null) {
                EffectPosInfo posInfo = scaleRotateViewState.mEffectPosInfo;
                if (posInfo != null) {
                    try {
                        scaleRotateViewState.setOriginEffectPosInfo(posInfo.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (getEffectType() == 3) {    //单独处理下多条字幕情况
            ScaleRotateViewState scaleRotateViewState = effectDataModel.getScaleRotateViewState();
            if (scaleRotateViewState.mEffectPosInfo.isHasParentId()) {
                int size = scaleRotateViewState.mTextBubbleInfo.getTextListSize();
                TextBubbleInfo.TextBubbleItem firstTextBubbleItem = scaleRotateViewState.mTextBubbleInfo.getTextBubbleByIndex(0);
                if (firstTextBubbleItem != null) {
                    for (int i = 0; i < size; i++) {
                        // Only when trackIndex is not 0 does the bubble item at trackIndex take
                        // the alpha of the item at index 0.
                        if (trackIndex != 0) {
                            TextBubbleItemUpdate:
                            {
                                TextBubbleInfo.TextBubbleItem textBubbleItem = scaleRotateViewState.getTextBubbleByIndex(trackIndex);
                                if (textBubbleItem != null) {//更新TextBubbleItem动画信息,透明度值
                                    int animDuration = textBubbleItem.animDuration;
                                    int animDurationType = textBubbleItem.animDurationType;
                                    textBubbleItem.animDuration = animDuration;
                                    textBubbleItem.animDurationType = animDurationType;
                                    textBubbleItem.alpha = firstTextBubbleItem.alpha;
                                }
                            }
                        }
                    }
                }
            }
        }
        // For group 20, the reverse and origin sources are blanked and the reverse flag is cleared
        // before insertion.
        if (effectDataModel.groupId == 20) {
            effectDataModel.effectAttribute.setReverseSrc("");
            effectDataModel.effectAttribute.setOriginSrc("");
            effectDataModel.effectAttribute.setReverse(false);
        }
        // ret is the insertion status: 0 means success and becomes the result of executeOn, and
        // for group 3 a nonzero code is also reported through EngineErrorBehavior. The steps after
        // this one run whatever ret is.
        int ret = EffectDao.insertEffectModel(ve.getStoryboard(), getEffectType(), trackIndex, effectDataModel, StoryboardUtils.getPreviewSize(ve.getStoryboard()), isDataChanged());
        if (getEffectType() == 3 && ret != 0) {
            EngineErrorBehavior.reportSubtitleReplaceError(ret);
        }
        // The effect is looked up again after insertion, so the resets below act on the effect now
        // in the storyboard; the lookup may return null.
        QEffect trackEffect = EffectModelBuildUtils.getStoryboardEffect(ve.getStoryboard(), effectDataModel.groupId, trackIndex);

        // 播放来源为 31 或 30 时不重置变速与音频
        boolean isPusher = getBizPlayerFrom() == 31 || getBizPlayerFrom() == 30;
        // For group 20 outside those player sources, sub-item effects are cleared, both curves and
        // the precision params are replaced with new empty objects, and the effect gets the
        // default transform. The model's rect is set to (0, 0, 10000, 10000), its transform info
        // is recreated and its mask is dropped.
        if (effectDataModel.groupId == 20 && !isPusher) {
            EffectPositionUtils.clearSubItemEffects(trackEffect);
            effectDataModel.setCurveInfo(new TrackGroup());
            effectDataModel.setCurveInfoAlt(new TrackGroup());
            effectDataModel.effectAttribute.setPrecisionModel(new CurveParams());
            EffectValueUtils.destroySubItem(trackEffect);
            EffectValueUtils.applyDefaultTransform(trackEffect);
            effectDataModel.effectRect = new QRect(0, 0, 10000, 10000);
            effectDataModel.transformInfo = new QTransformInfo();
            effectDataModel.maskInfo = null;
        }
        if (effectDataModel.groupId == 1 && !skipMusic) {
            if (effectDataModel.musicPoints != null) {
                effectDataModel.musicPoints.clear();
            }
        }
        // A non-empty note starts an AudioPathOperate for the same track built from that note;
        // sources 31 and 30 skip this step.
        if (!isPusher) {
            if (!TextUtils.isEmpty(effectDataModel.getNote())) {
                new AudioPathOperate(effectDataModel, trackIndex, effectDataModel.getNote(), "", false, 0).execute(ve);
            }
        }
        // A group 3 model with a view state but no storyboard effect after insertion makes the
        // operation fail here, so preserved sub-items are not removed and the flags are not reset.
        if (effectDataModel.groupId == 3 && effectDataModel.getScaleRotateViewState() != null && trackEffect == null) {
            return false;
        }

        // A preserved model has its storyboard effect duplicated into effectCopy, with the first
        // copy kept across repeated runs, and then loses its sub-items in the 1001 to 2000 range.
        // After that, the preserved and locked flags on the held model are cleared on every path
        // that gets this far.
        if (effectDataModel.isPreserved()) {
            if (effectCopy == null && trackEffect != null) {
                effectCopy = trackEffect.duplicate();
            }
            new EffectSubItemRemoveOperate(trackIndex, effectDataModel).execute(ve);
        }
        effectDataModel.setPreserved(false);
        effectDataModel.setLocked(false);
        return ret == 0;
    }

    @Override
    public boolean executeRedo(IEngine ve) throws CloneNotSupportedException {
        super.executeRedo(ve);
        // newModel must be non-null here, since it is both inserted and read for groupId.
        int ret = EffectDao.insertEffectModel(ve.getStoryboard(), getEffectType(), trackIndex, newModel, StoryboardUtils.getPreviewSize(ve.getStoryboard()), isDataChanged());
        // For group 20, the parameter operation runs once for the main curve; for the alternate
        // curve it runs again and then once more after setSlotType(1000). With both curves present
        // it therefore executes three times: 1 + 2.
        if (newModel.groupId == 20 && newModel.getCurveInfo() != null) {
            EffectParamOperate paramOperate = new EffectParamOperate(trackIndex, newModel, null);
            paramOperate.execute(ve);
        }
        if (newModel.groupId == 20 && newModel.getCurveInfoAlt() != null) {
            EffectParamOperate paramOperate = new EffectParamOperate(trackIndex, newModel, null);
            paramOperate.execute(ve);
            paramOperate.setSlotType(1000);
            paramOperate.execute(ve);
        }

        // A non-null copy means executeOn saw a preserved model, so after reinsertion the
        // sub-items at trackIndex are removed again through resetEffect.
        if (effectCopy != null) {
            resetEffect(ve, effectCopy);
        }
        return ret == 0;
    }

    public int getIndex() {
        return trackIndex;
    }

    public boolean isSkipMusic() {
        return skipMusic;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setSkipMusic(boolean skipMusic) {
        this.skipMusic = skipMusic;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
