/*
 * Records a lock or unlock of one storyboard effect without changing it. redo captures the
 * engine's storyboard, and buildRefreshInfo then looks the effect up by group id and track index
 * to build a lock or unlock refresh event. There are no model updates and no undo.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectModelBuildUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 故事板特效锁定/解锁
 */
public class EffectStoryboardLockOperate extends EffectOperate {
    public boolean locked;
    public int trackIndex;
    /**
     * Null until redo runs; buildRefreshInfo passes it to the lookup, so redo must come first.
     */
    public QStoryboard storyboard = null;

    public EffectStoryboardLockOperate(EffectDataModel model, int trackIndex, boolean lock) {
        // The model is kept by reference, not cloned.
        this.effectDataModel = model;
        this.trackIndex = trackIndex;
        this.locked = lock;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(storyboard, getEffectId(), trackIndex);
        refreshEvent.effect = effect;
        if (isLocked()) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_LOCK_EFFECT;
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_UNLOCK_EFFECT;
        }
        return refreshEvent;
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        // Locking changes no effect model, so no update is sent.
        return null;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        storyboard = engine.getStoryboard();
        return true;
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        return true;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        // Same type code as the clip-level lock step.
        return 10;
    }

    public boolean isLocked() {
        return locked;
    }
}
