package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectUtils;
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
            k = clipModel.clone();
            if (oldModel != null) {
                this.oldModel = oldModel.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        trackIndex = index;
    }

    /**
     * Uses oldModel.K1 when k() is true, otherwise k.K1.
     */
    public int getBaseValue() {
        if (k()) {
            return oldModel.K1;
        }
        return k.K1;
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public List<BaseOperate.a_2> d() {
        List<BaseOperate.a_2> operates = new ArrayList<>();
        List<EffectDataModel> list = new ArrayList<>();
        // Copies resultModels, so later s() or t() runs do not change the list already returned.
        list.addAll(resultModels);
        operates.add(new BaseOperate.d_2(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, H(), list));
        return operates;
    }

    @Override
    public PlayerRefreshListener.a_2 e(IEngine iEngine) {
        QEffect effect = EffectUtils.getStoryboardEffect(iEngine.h(), H(), trackIndex);
        PlayerRefreshListener.a_2 refreshEvent = new PlayerRefreshListener.a_2();
        refreshEvent.b = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.g = effect;
        return refreshEvent;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean E() {
        // False when no old model was given. t() dereferences oldModel without a null check.
        return oldModel != null;
    }

    @Override
    public int H() {
        return k.e;
    }

    @Override
    public int I() {
        return 16;
    }

    @Override
    public boolean s(IEngine iEngine) throws CloneNotSupportedException {
        super.s(iEngine);

        // Only K1 is written to the effect found by k.e and trackIndex. When none is found, the
        // method returns false and resultModels is left as it was.
        QEffect effect = EffectUtils.getStoryboardEffect(iEngine.h(), k.e, trackIndex);
        if (effect == null) {
            return false;
        }

        // resultModels is replaced only on success, so it always holds the last model applied.
        int ret = EffectUtils.setSubItemProperty(effect, k.K1);
        if (ret == 0) {
            resultModels.clear();
            resultModels.add(k);
        }
        return ret == 0;
    }

    @Override
    public boolean t(IEngine iEngine) throws CloneNotSupportedException {
        super.t(iEngine);

        // The lookup uses oldModel's type, not k's, so both models are expected to name the same
        // effect.
        QEffect effect = EffectUtils.getStoryboardEffect(iEngine.h(), oldModel.e, trackIndex);
        if (effect == null) {
            return false;
        }

        int ret = EffectUtils.setSubItemProperty(effect, oldModel.K1);
        if (ret == 0) {
            resultModels.clear();
            resultModels.add(oldModel);
        }
        return ret == 0;
    }
}
