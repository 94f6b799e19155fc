package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class EffectReplaceOperate extends EffectOperate {

    public int trackIndex;
    public EffectDataModel oldModel;
    public ArrayList<EffectDataModel> resultModels = new ArrayList<>();

    /**
     * If cloning clipModel throws, oldModel is not cloned either. trackIndex is set after the try,
     * so it is always assigned.
     */
    public EffectReplaceOperate(EffectDataModel clipModel, int index, EffectDataModel oldModel) {
        try {
            effectDataModel = clipModel.clone();
            if (oldModel != null) {
                this.oldModel = oldModel.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        trackIndex = index;
    }

    /**
     * Uses oldModel.mainAudioVolume when !isBusy() is true, otherwise effectDataModel.mainAudioVolume.
     */
    public int getBaseValue() {
        if (!isBusy()) {
            return oldModel.mainAudioVolume;
        }
        return effectDataModel.mainAudioVolume;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> operates = new ArrayList<>();
        List<EffectDataModel> list = new ArrayList<>();
        // Copies resultModels, so later executeSimple() or executeComplex() runs do not change the
        // list already returned.
        list.addAll(resultModels);
        operates.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), list));
        return operates;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), getEffectId(), trackIndex);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean canUndo() {
        // False when no old model was given. executeComplex() dereferences oldModel without a null
        // check.
        return oldModel != null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 16;
    }

    @Override
    public boolean executeSimple(IEngine iEngine) throws CloneNotSupportedException {
        super.executeSimple(iEngine);

        // Only mainAudioVolume is written to the effect found by effectDataModel.groupId and trackIndex. When none is found, the
        // method returns false and resultModels is left as it was.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), effectDataModel.groupId, trackIndex);
        if (effect == null) {
            return false;
        }

        // resultModels is replaced only on success, so it always holds the last model applied.
        int ret = EffectLookupUtils.setSubItemProperty(effect, effectDataModel.mainAudioVolume);
        if (ret == 0) {
            resultModels.clear();
            resultModels.add(effectDataModel);
        }
        return ret == 0;
    }

    @Override
    public boolean executeComplex(IEngine iEngine) throws CloneNotSupportedException {
        super.executeComplex(iEngine);

        // The lookup uses oldModel's type, not effectDataModel's, so both models are expected to name the same
        // effect.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), oldModel.groupId, trackIndex);
        if (effect == null) {
            return false;
        }

        int ret = EffectLookupUtils.setSubItemProperty(effect, oldModel.mainAudioVolume);
        if (ret == 0) {
            resultModels.clear();
            resultModels.add(oldModel);
        }
        return ret == 0;
    }
}
