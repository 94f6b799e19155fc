/*
 * Sets an effect's position and transform info, with redo writing the new model and undo writing
 * the old one. applyPosInfo finds the effect's index from the model's unique id and writes the
 * model through the engine. On success it copies the position chosen by isUndoMode back into the
 * model's scale-rotate state. getModel and buildUpdateOps follow the same isUndoMode flag, so the
 * reported update matches the state just applied.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/**
 * 位置设置
 */
public class EffectPosInfoOperate extends EffectOperate {

    /**
     * 仅用于undo时恢复为之前的属性
     */
    public EffectDataModel altModel;

    /**
     * Both models are cloned; a null old model leaves altModel null, which makes undo return
     * false.
     */
    public EffectPosInfoOperate(EffectDataModel newModel, EffectDataModel oldModel) {
        try {
            effectDataModel = newModel.clone();
            if (oldModel != null) {
                altModel = oldModel.clone();
            }
        } catch (Throwable throwable) {
        }
    }

    public boolean applyPosInfo(IEngine engine, EffectDataModel model) {
        // This happens on undo when no old model was given.
        if (model == null) {
            return false;
        }
        // The index is resolved from the passed model's unique id and this step's group id.
        int index = engine.getEffectApi().getEffectIndexByPath(model.getUniqueId(), getEffectId());
        int ret = EffectDao.setEffectModelInfo(engine.getStoryboard(), getEffectId(), index, model);
        if (ret == 0) {
            if (model.getScaleRotateViewState() != null) {
                EffectPosInfo dst = model.getScaleRotateViewState().mEffectPosInfo;
                EffectPosInfo src;
                // Without an old model, the undo-side source position is null.
                if (altModel != null) {
                    src = altModel.getScaleRotateViewState().mEffectPosInfo;
                } else {
                    src = null;
                }
                // Read from the new model regardless of which model was passed in.
                EffectPosInfo modelPos = this.effectDataModel.getScaleRotateViewState().mEffectPosInfo;
                EffectPosInfo storyboardPos;
                // The position that gets saved depends on isUndoMode, not on which model
                // was passed in.
                if (isUndoMode) {
                    storyboardPos = src;
                } else {
                    storyboardPos = modelPos;
                }
                // dst is the passed model's own position object, so the chosen position is copied
                // into it directly.
                dst.save(storyboardPos);
                model.getScaleRotateViewState().mEffectPosInfo.save(dst);
                try {
                    // Only a model without key frames gets its origin position reset to a copy of
                    // the saved position.
                    if (!model.hasKeyFrames()) {
                        model.getScaleRotateViewState().setOriginEffectPosInfo(dst.clone());
                    }
                } catch (CloneNotSupportedException cloneNotSupportedException) {
                    cloneNotSupportedException.printStackTrace();
                }
            }
            // Returns true on engine success even when the model has no scale-rotate state and no
            // position was copied.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        List<BaseOperate.Modify> effectList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        // getModel() reports altModel while isUndoMode is true, so the update carries
        // whichever state is active.
        modelList.add(getModel());
        effectList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), modelList));
        return effectList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        // The lookup always uses the new model's unique id, in undo mode too.
        int index = engine.getEffectApi().getEffectIndexByPath(effectDataModel.getUniqueId(), getEffectId());
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getEffectId(), index);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        return applyPosInfo(engine, effectDataModel);
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        return applyPosInfo(engine, altModel);
    }

    @Override
    public EffectDataModel getModel() {
        if (isUndoMode) {
            return altModel;
        }
        return effectDataModel;
    }

    @Override
    public boolean canUndo() {
        // Always reported as undoable; undo itself fails when altModel is null.
        return true;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public boolean affectsClipList() {
        return false;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return false;
    }
}
