/*
 * Changes an effect's on-screen position by extending the SDK's EffectOperateModPosition with
 * engine-specific steps. applyPosition() writes position info to the storyboard effect at index
 * through EffectDao and, on success, mirrors it into the model. createRefreshEvent() fetches the
 * same effect by group and index, so the player refresh targets that effect.
 */
package effect.operate;

import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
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
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        // Looked up when the event is built rather than stored, so it reflects the storyboard
        // after the change.
        QEffect storyboardEffect = EffectModelBuildUtils.getStoryboardEffect(iEngine.getStoryboard(), getGroupId(), index);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = storyboardEffect;
        return refreshEvent;
    }

    /**
     * Writes effectPosInfo to the storyboard effect at index. The model copy is updated only on
     * success, and only when the model has a view state.
     */
    @Override
    public boolean applyPosition(IEngine iEngine, EffectPosInfo effectPosInfo) {
        if (effectDataModel == null) {
            return false;
        }
        // A return of 0 counts as success; the model and the storyboard preview size go along with
        // the position info.
        if (EffectDao.setEffectPosInfo(iEngine.getStoryboard(), getGroupId(), index, effectPosInfo, false, effectDataModel, StoryboardUtils.getPreviewSize(iEngine.getStoryboard())) == 0) {
            if (effectDataModel.getScaleRotateViewState() != null) {
                effectDataModel.getScaleRotateViewState().mEffectPosInfo.save(effectPosInfo);
            }
            return true;
        }
        return false;
    }
}
