/*
 * Turns an effect's track setting on or off through the engine, depending on autoApply, as a
 * one-way step. redo makes the engine call and succeeds on a zero result. undo does nothing and
 * returns false, and canUndo reports false to match.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

public class EffectToggleOperate extends EffectOperate {
    public int trackIndex;
    public boolean autoApply;

    public EffectToggleOperate(int trackIndex, EffectDataModel model, boolean autoApply) {
        this.trackIndex = trackIndex;
        // The model is kept by reference, not cloned; only its group id is read.
        this.effectDataModel = model;
        this.autoApply = autoApply;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        // The refresh event carries the storyboard effect found by group id and track index.
        refreshEvent.effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getEffectId(), trackIndex);
        return refreshEvent;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        int ret = EffectDao.setEffectTrackEnable(engine.getStoryboard(), getEffectId(), trackIndex, autoApply);
        return ret == 0;
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        // No model changes are reported; the change lives only in the engine.
        return null;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        return false;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        return 12;
    }
}
