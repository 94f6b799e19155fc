package effect.operate;

import app.effect3.EffectDao;
import app.effect4.EffectUtils;
import app.effect4.StoryboardUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.jallarix.sdk.operation.effect.EffectOperateModPosition;

import jallarix.engine.clip.QEffect;

public class EffectModifyPositionOperate extends EffectOperateModPosition {
    public EffectModifyPositionOperate(int index, EffectDataModel effectDataModel, EffectPosInfo effectPosInfo, EffectPosInfo effectPosInfo2) {
        super(index, effectDataModel, effectPosInfo, effectPosInfo2);
    }

    @Override
    public boolean E() {
        // Always returns false for this subclass, whatever the parent returns.
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent e(IEngine iEngine) {
        QEffect storyboardEffect = EffectUtils.getStoryboardEffect(iEngine.getStoryboard(), H(), m);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = storyboardEffect;
        return refreshEvent;
    }

    /**
     * Writes effectPosInfo to the storyboard effect at m. The model copy is updated only on
     * success, and only when k.C() is non-null.
     */
    @Override
    public boolean R(IEngine iEngine, EffectPosInfo effectPosInfo) {
        if (k == null) {
            return false;
        }
        if (EffectDao.setEffectPosInfo(iEngine.getStoryboard(), H(), m, effectPosInfo, false, k, StoryboardUtils.getPreviewSize(iEngine.getStoryboard())) == 0) {
            if (k.C() != null) {
                k.C().mEffectPosInfo.save(effectPosInfo);
            }
            return true;
        }
        return false;
    }
}
