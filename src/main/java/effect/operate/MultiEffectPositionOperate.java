/*
 * Removes the keyframes of several effects, pinning each at its current position, and puts the
 * keyframes back on the reverse path. models is a clone list that keeps the original keyframes and
 * is never stripped. positionModels is cloned again from models on every forward run and stripped.
 * executeSimple calls applyModels(false) and executeComplex calls applyModels(true), which writes
 * models' tracks back. getActiveModel hands out the first model that has keyframes.
 */
package effect.operate;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.jallarix.sdk.operation.effect.EffectOperateModPosition;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect.model.KeyFrameRange;

public class MultiEffectPositionOperate extends EffectOperate {

    public List<EffectDataModel> models;
    public List<EffectDataModel> positionModels;

    public List<EffectDataModel> getPositionModels() {
        return positionModels;
    }

    public MultiEffectPositionOperate(List<EffectDataModel> models) {
        // The empty lists remain when cloning fails, so every later run then does nothing and
        // returns true.
        this.models = new ArrayList<>();
        this.positionModels = new ArrayList<>();

        try {
            this.positionModels = EffectDataModel.cloneList(models);
            this.models = EffectDataModel.cloneList(models);
        } catch (Throwable e) {
        }
    }

    /**
     * 返回其中一个设置了关键帧的model对象
     * @return 具有的关键帧的模型
     */
    @Override
    public EffectDataModel getActiveModel() {
        // Returns the first model in list order with a non-empty keyframe list, or null when none
        // has any.
        for (EffectDataModel model : models) {
            List<KeyFrameRange> keyFrameRanges = model.keyFrames;
            if(keyFrameRanges != null && keyFrameRanges.size() > 0) {
                return model;
            }
        }

        return null;
    }

    public final boolean applyModels(IEngine engine, boolean apply) throws CloneNotSupportedException {
        if (!apply) {
            // Work on fresh copies of models so the keyframes are still there on every run.
            try {
                positionModels = EffectDataModel.cloneList(models);
            } catch (Throwable e) {
            }
            for (EffectDataModel model : positionModels) {
                if (model.getKeyFrames() != null && model.getKeyFrames().size() > 0) {
                    // The index is looked up by unique id on each run, so it follows the effect's
                    // current place in its group.
                    int currentIndex = engine.getEffectApi().getEffectIndexByPath(model.getUniqueId(), model.groupId);
                    // The position is read before the keyframes are cleared, so it reflects the
                    // effect as it is now.
                    EffectPosInfo posInfo = EffectDao.getEffectPosInfoByIndex(engine.getStoryboard(), model.groupId, currentIndex, 0);
                    // The keyframe list is emptied and the track written, which removes the
                    // keyframes from the storyboard effect.
                    model.setKeyFrames(new ArrayList<>());
                    EffectDao.setEffectModelTrack(engine.getStoryboard(), model.groupId, currentIndex, model, false);

                    if (posInfo != null) {
                        // The read position is stored in the model and applied with
                        // EffectOperateModPosition, passing it as both old and new position.
                        model.getScaleRotateViewState().mEffectPosInfo.save(posInfo);
                        new EffectOperateModPosition(currentIndex, model, model.getScaleRotateViewState().mEffectPosInfo, model.getScaleRotateViewState().mEffectPosInfo).executeSimple(engine);
                    }
                }
            }
        } else {
            // models still holds the original keyframes because the forward path only edited
            // clones, so writing its tracks restores them.
            for(EffectDataModel model : models) {
                if(model.getKeyFrames() != null && model.getKeyFrames().size() > 0) {

                    int currentIndex = engine.getEffectApi().getEffectIndexByPath(model.getUniqueId(), model.groupId);
                    EffectDao.setEffectModelTrack(engine.getStoryboard(), model.groupId, currentIndex, model, false);
                }
            }
        }

        // Returns true whatever the engine calls returned.
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> list = new ArrayList<>();
        // A bare EffectModify with no type, group or model list is reported.
        BaseOperate.Modify effectKFUpdateModify = new BaseOperate.EffectModify();
        list.add(effectKFUpdateModify);
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);
        return applyModels(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);
        return applyModels(engine, true);
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public int getGroupId() {
        // Group 0 is reported because the models may come from different groups.
        return 0;
    }

    @Override
    public int getOperateType() {
        return 13;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }
}
