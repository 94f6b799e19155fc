/*
 * Rebuilds one effect on a storyboard track, holding cloned copies of the model that apply inserts
 * (effectDataModel) and the model that revert inserts (newModel). applyToEngine does three things
 * in order. For some groups it first saves the current position as the origin. It then adjusts the
 * model's timeline position against the other effects and reinserts the model through EffectDao.
 * Last, it runs an audio-path operation or a sub-item reset when the model calls for one.
 * revertFromEngine reinserts newModel the same way, so undo relies on a newModel having been
 * given. Both inserts pass hasTextChanged(), which compares the two models' effect paths, and the
 * refresh event asks the player for a full rebuild.
 */
package effect.operate;

import app.clip.TrackGroup;
import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import app.media3.EngineErrorBehavior;
import app.util.item.EffectTimelineUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.utils.QRect;

public class EffectRebuildOperate extends EffectOperate {
    /**
     * Track slot of the effect within its group; the same index is used for the insert, for
     * looking up the storyboard effect and for the follow-up operations.
     */
    public final int trackIndex;
    /**
     * Model that revert reinserts; it stays null when none was given, which makes hasNewModel()
     * and hasTextChanged() both false.
     */
    public EffectDataModel newModel;

    public boolean enabled = true;

    public EffectRebuildOperate(int trackIndex, EffectDataModel oldModel, EffectDataModel newModel) {
        this.trackIndex = trackIndex;
        try {
            // Both models are cloned here. Any Throwable, including one from a null oldModel, is
            // swallowed and can leave effectDataModel null; applyToEngine then returns false.
            this.effectDataModel = oldModel.clone();
            if (newModel != null) {
                this.newModel = newModel.clone();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 返回当前操作对象
     */
    @Override
    public EffectDataModel getCurrentModel() {
        // While undoing, newModel (the one revert inserts) is reported as current; otherwise the
        // model that apply inserts is.
        return isUndoMode ? newModel : effectDataModel;
    }

    /**
     * True when the two models' effect paths differ by equals, with two nulls counting as equal.
     * Example: new "a" against old "b" gives true, both null gives false, and new null against an
     * old non-null path gives true.
     */
    public final boolean hasTextChanged() {
        if (newModel == null) {
            return false;
        }

        if (newModel.getEffectPath() != null) {
            return !newModel.getEffectPath().equals(effectDataModel.getEffectPath());
        } else {
            return effectDataModel.getEffectPath() != null;
        }
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        // Only one model is reported, the one getCurrentModel picks for the current direction,
        // sent as an update for this effect's group.
        modelList.add(getCurrentModel());
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectType(), modelList));
        return modifyList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshListener(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // A rebuild refresh carries no effect reference, unlike the per-effect refresh that the
        // other operations here build.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return refreshEvent;
    }

    @Override
    public boolean applyToEngine(IEngine engine) throws CloneNotSupportedException {
        super.applyToEngine(engine);
        if (effectDataModel == null) {
            return false;
        }

        // For these group IDs the current position info is cloned into the origin slot of the
        // scale/rotate state before insertion. A missing state or position info skips this step,
        // and a failed clone is only printed.
        if (getEffectType() == 3 ||
                getEffectType() == 8 ||
                getEffectType() == 20 ||
                getEffectType() == 6 ||
                getEffectType() == 40) {
            ScaleRotateViewState scaleRotateViewState = effectDataModel.getScaleRotateViewState();
            if (scaleRotateViewState != null) {
                EffectPosInfo effectPosInfo = scaleRotateViewState.mEffectPosInfo;
                if (effectPosInfo != null) {
                    try {
                        scaleRotateViewState.setOriginEffectPosInfo(effectPosInfo.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        int duration = engine.getStoryboard().getDuration();
        // Adjusts the model's timeline position against the storyboard duration and a copy of the
        // engine's effect map before insertion, passing the same model in both model slots.
        EffectTimelineUtils.adjustPosition(duration, effectDataModel, effectDataModel, EffectTimelineUtils.cloneMap(engine.getEffectApi().getEffectMap()), EffectTimelineUtils.selectLimit(true));
        // A non-zero result means the insert failed. It is reported as a subtitle error only for
        // group 3, and the follow-up steps below still run before false is returned.
        int result = EffectDao.insertEffectModel(engine.getStoryboard(), getEffectType(), trackIndex, effectDataModel, StoryboardUtils.getPreviewSize(engine.getStoryboard()), hasTextChanged());
        if (getEffectType() == 3 && result != 0) {
            EngineErrorBehavior.reportSubtitleReplaceError(result);
        }

        if (EffectValueUtils.hasResource(effectDataModel)) {
            // Runs when the model carries a resource: an AudioPathOperate is applied straight to
            // the engine with the model's note and an empty second string, and its result is not
            // checked.
            new AudioPathOperate(effectDataModel, trackIndex, effectDataModel.getNote(), "", false, 0).applyToEngine(engine);
        }

        // For group 20, the reinserted effect's sub-items are cleared and destroyed and its
        // default transform is applied. The model is reset to match: empty curve info, a full
        // 0..10000 rect, a fresh transform and no mask.
        if (effectDataModel.groupId == 20) {
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), effectDataModel.groupId, trackIndex);
            EffectPositionUtils.clearSubItemEffects(effect);
            effectDataModel.setCurveInfo(new TrackGroup());
            EffectValueUtils.destroySubItem(effect);
            EffectValueUtils.applyDefaultTransform(effect);
            effectDataModel.effectRect = new QRect(0, 0, 10000, 10000);
            effectDataModel.transformInfo = new QTransformInfo();
            effectDataModel.maskInfo = null;
        }
        return result == 0;
    }

    @Override
    public boolean revertFromEngine(IEngine engine) throws CloneNotSupportedException {
        super.revertFromEngine(engine);
        // Reinserts newModel at the same track, under the group read from effectDataModel. Unlike
        // apply, there is no timeline adjustment or origin snapshot here.
        int result = EffectDao.insertEffectModel(engine.getStoryboard(), getEffectType(), trackIndex, newModel, StoryboardUtils.getPreviewSize(engine.getStoryboard()), hasTextChanged());

        if (effectDataModel.groupId == 20 && newModel != null && newModel.getCurveInfo() != null) {
            // Only for group 20 when newModel has curve info: an EffectParamOperate built from
            // effectDataModel runs after the insert, and its outcome does not change the return
            // value.
            new EffectParamOperate(trackIndex, effectDataModel, null).executeSimple(engine);
        }

        return result == 0;
    }

    @Override
    public boolean hasNewModel() {
        return newModel != null;
    }

    @Override
    public int getEffectType() {
        // The group always comes from effectDataModel, even during revert, so every method that
        // uses it needs effectDataModel to be set.
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateCode() {
        return 9;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isRevertible() {
        return true;
    }

    @Override
    public boolean isMergeable() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
