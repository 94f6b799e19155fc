/*
 * Records a lock or unlock of one effect on a clip, without changing the storyboard itself. redo
 * only captures the engine's storyboard, and buildRefreshInfo then looks the effect up on the clip
 * to build a lock or unlock refresh event. No model updates are produced and the step cannot be
 * undone.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectPropertyUtils;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 片段特效锁定/解锁操作
 */
public class ClipEffectLockOperate extends EffectOperate {
    public boolean locked;
    public int effectId;
    public int effectIndex;
    public int clipIndex;
    /**
     * Null until redo runs; buildRefreshInfo reads it, so redo must come first.
     */
    public QStoryboard storyboard = null;

    public ClipEffectLockOperate(int clipIndex, int idx, int effectId, boolean lock) {
        this.effectIndex = idx;
        this.locked = lock;
        this.clipIndex = clipIndex;
        this.effectId = effectId;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        QClip clip = storyboard.getClip(clipIndex);
        QEffect effect = null;
        // A missing clip or effect leaves the event's effect unset, but the lock or unlock type is
        // still reported.
        if (clip != null) {
            // The effect is found by its group id plus its index within that group on the clip.
            effect = EffectPropertyUtils.getClipEffectByGroup(clip, effectId, effectIndex);
        }
        if (effect != null) {
            refreshEvent.effect = effect;
        }

        if (isLocked()) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_LOCK_EFFECT;
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_UNLOCK_EFFECT;
        }

        return refreshEvent;
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        // Locking changes no effect model, so there is nothing to send as an update.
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
        return effectId;
    }

    @Override
    public int getType() {
        return 10;
    }

    public boolean isLocked() {
        return locked;
    }
}
