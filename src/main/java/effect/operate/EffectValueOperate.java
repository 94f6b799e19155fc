package effect.operate;

import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect4.EffectUtils;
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
     * If clone throws, k is not set here and applyValue returns false.
     */
    public EffectValueOperate(int trackIndex, EffectDataModel clipModel, float newTransView, float oldTransView) {
        this.trackIndex = trackIndex;
        try {
            k = clipModel.clone();
        } catch (Throwable e) {
        }
        newValue = newTransView;
        oldValue = oldTransView;
    }

    public float getEffectValue() {
        return k.v;
    }

    /**
     * k.v changes only when the engine call returns 0, so the model tracks the storyboard value.
     */
    public final boolean applyValue(IEngine iEngine, float newValue) {
        if (k == null) {
            return false;
        }
        if (EffectDao.setEffectVolume(iEngine.h(), H(), trackIndex, newValue) == 0) {
            k.v = newValue;
            return true;
        }
        return false;
    }

    @Override
    public boolean m() {
        return true;
    }

    @Override
    public List<BaseOperate.a_2> d() {
        List<BaseOperate.a_2> modifys = new ArrayList<>();
        List<EffectDataModel> effectModels = new ArrayList<>();
        effectModels.add(k);
        modifys.add(new BaseOperate.d_2(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, H(), effectModels));
        return modifys;
    }

    @Override
    public PlayerRefreshListener.a_2 e(IEngine iEngine) {
        PlayerRefreshListener.a_2 refreshEvent = new PlayerRefreshListener.a_2();
        refreshEvent.b = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.g = EffectUtils.getStoryboardEffect(iEngine.h(), H(), trackIndex);
        return refreshEvent;
    }

    @Override
    public boolean j() {
        return false;
    }

    /**
     * A negative oldValue makes this false, whatever newValue is.
     */
    @Override
    public boolean E() {
        return oldValue >= 0;
    }

    @Override
    public int H() {
        return k.e;
    }

    @Override
    public int I() {
        return 6;
    }

    @Override
    public boolean s(IEngine iEngine) throws CloneNotSupportedException {
        super.s(iEngine);
        return applyValue(iEngine, newValue);
    }

    @Override
    public boolean t(IEngine iEngine) throws CloneNotSupportedException {
        super.t(iEngine);
        // Reapplies oldValue through the same path as s().
        return applyValue(iEngine, oldValue);
    }

}
