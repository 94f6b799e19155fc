package effect.operate;

import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect.model.Coordinate;
import app.effect4.EffectUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class EffectUpdatePositionOperate extends EffectOperate {

    public int trackIndex;
    public Coordinate newPosition;
    public Coordinate oldPosition;

    /**
     * A clone failure is swallowed, and every field after the failing step stays null. A null
     * newCoord leaves both positions unset.
     */
    public EffectUpdatePositionOperate(int index, EffectDataModel clipModel, Coordinate newCoord, Coordinate oldCoord) {
        trackIndex = index;
        try {
            k = clipModel.clone();
            newPosition = (Coordinate) newCoord.clone();
            if (oldCoord != null) {
                oldPosition = (Coordinate) oldCoord.clone();
            }
        } catch (Throwable e) {
        }
    }

    public Coordinate getEffectPosition() {
        // The fallback Coordinate is not stored in k.q1.
        return k.q1 != null ? k.q1 : new Coordinate();
    }

    /**
     * k.q1 changes only when the engine returns 0, so the model never runs ahead of the
     * storyboard. It stores a copy, not the caller's object.
     */
    public final boolean applyPosition(IEngine iEngine, Coordinate newPosition) {
        if (k == null) {
            return false;
        }
        if (EffectDao.setEffectPaintParam(iEngine.h(), H(), trackIndex, newPosition, k.t()) == 0) {
            k.q1 = new Coordinate(newPosition);
            return true;
        }
        return false;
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
        QEffect effect = EffectUtils.getStoryboardEffect(iEngine.h(), H(), trackIndex);
        refreshEvent.g = effect;
        return refreshEvent;
    }

    @Override
    public boolean m() {
        return true;
    }

    /**
     * True only when an old position was supplied to the constructor.
     */
    @Override
    public boolean E() {
        return oldPosition != null;
    }

    @Override
    public int H() {
        return k.e;
    }

    @Override
    public int I() {
        return 7;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean s(IEngine iEngine) throws CloneNotSupportedException {
        super.s(iEngine);
        return applyPosition(iEngine, newPosition);
    }

    @Override
    public boolean t(IEngine iEngine) throws CloneNotSupportedException {
        super.t(iEngine);
        // Reapplies oldPosition through the same path as s().
        return applyPosition(iEngine, oldPosition);
    }
}
