/*
 * Sets a float value on an effect through EffectDao.setEffectVolume and keeps the model's alpha
 * field in step. The constructor clones the model and stores the new and old values.
 * executeSimple() applies the new value and executeComplex() the old one, both through
 * applyValue(). createModifies() and createRefreshEvent() then report the model and the storyboard
 * effect at trackIndex.
 */
package effect.operate;

import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class EffectValueOperate extends EffectOperate {

    public int trackIndex;
    public float newValue;
    public float oldValue;

    /**
     * If clone throws, effectDataModel is not set here and applyValue returns false.
     */
    public EffectValueOperate(int trackIndex, EffectDataModel clipModel, float newTransView, float oldTransView) {
        this.trackIndex = trackIndex;
        try {
            effectDataModel = clipModel.clone();
        } catch (Throwable e) {
        }
        newValue = newTransView;
        oldValue = oldTransView;
    }

    /**
     * Reads alpha, the field applyValue() writes, so it returns the last value the engine accepted
     * or the cloned model's starting value.
     */
    public float getEffectValue() {
        return effectDataModel.alpha;
    }

    /**
     * effectDataModel.alpha changes only when the engine call returns 0, so the model tracks the storyboard value.
     */
    public final boolean applyValue(IEngine iEngine, float newValue) {
        if (effectDataModel == null) {
            return false;
        }
        // The value goes to the effect found by the model's groupId and trackIndex.
        if (EffectDao.setEffectVolume(iEngine.getStoryboard(), getEffectId(), trackIndex, newValue) == 0) {
            effectDataModel.alpha = newValue;
            return true;
        }
        return false;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifys = new ArrayList<>();
        List<EffectDataModel> effectModels = new ArrayList<>();
        // The list holds the operate's own model, not a copy.
        effectModels.add(effectDataModel);
        modifys.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), effectModels));
        return modifys;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        // Looked up when the event is built, after the value was applied.
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), getEffectId(), trackIndex);
        return refreshEvent;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean canUndo() {
        // A negative oldValue, such as -1, turns undo off; 0 still allows it.
        return oldValue >= 0;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 6;
    }

    @Override
    public boolean executeSimple(IEngine iEngine) throws CloneNotSupportedException {
        super.executeSimple(iEngine);
        return applyValue(iEngine, newValue);
    }

    @Override
    public boolean executeComplex(IEngine iEngine) throws CloneNotSupportedException {
        super.executeComplex(iEngine);
        // Reapplies oldValue through the same path as executeSimple().
        return applyValue(iEngine, oldValue);
    }

}
