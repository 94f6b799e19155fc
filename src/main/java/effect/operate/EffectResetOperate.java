/*
 * Resets the effect of type effectType tied to ownerId through EffectDao.resetEffectAt, then runs
 * a ClipVisibilityOperate and returns its result. No model changes are reported and a refresh of
 * all effects is requested. The reverse step only returns true, without touching the storyboard.
 */
package effect.operate;

import app.clip.operate.ClipVisibilityOperate;
import app.effect3.EffectDao;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EffectResetOperate extends BaseEffectOperate {
    public int ownerId;
    public int effectType;

    public EffectResetOperate(int ownerId, int effectType) {
        this.ownerId = ownerId;
        this.effectType = effectType;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public int getEffectId() {
        return effectType;
    }

    @Override
    public int getOperateType() {
        return 43;
    }

    public final int getEffectTypeId() {
        return effectType;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public final void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    @NotNull
    public List<BaseOperate.Modify> createModifies() {
        // Empty, so this operation gives listeners no effect model changes.
        return new ArrayList<>();
    }

    @Override
    @NotNull
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(@Nullable IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        return refreshEvent;
    }

    @Override
    public boolean executeSimple(@Nullable IEngine iEngine) {
        // A null engine passes a null storyboard on. Any nonzero reset code ends the run with
        // false before the visibility step.
        if (EffectDao.resetEffectAt(iEngine != null ? iEngine.getStoryboard() : null, effectType, ownerId) != 0) {
            return false;
        }
        // Reached only after a reset returning 0, so the operation succeeds exactly when this
        // visibility operation does.
        return new ClipVisibilityOperate(0, true, true, false).executeSimple(iEngine);
    }

    @Override
    public boolean executeComplex(@Nullable IEngine iEngine) {
        return true;
    }
}
