/*
 * An engine operation that turns the workspace display on or off. The simple execution path
 * applies the enabled flag and reports success, while the complex path, the modify list and the
 * rebuild flag all do nothing.
 */
package app.player.operate;

import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefreshDisplayOperate extends BaseOperate {

    public boolean enabled;

    public RefreshDisplayOperate(boolean enabled) {
        this.enabled = enabled;
    }

    @NotNull
    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(@Nullable IEngine engine) {
        // The event carries only the display refresh type; the engine argument is ignored and may
        // be null.
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        return event;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NotNull
    @Override
    public List<BaseOperate.Modify> createModifies() {
        return new ArrayList<BaseOperate.Modify>();
    }

    @Override
    public boolean executeSimple(@Nullable IEngine engine) {
        // Reads enabled at execution time, so a setEnabled call made before execution changes what
        // is applied.
        getWorkSpace().setDisplayEnabled(enabled);
        return true;
    }

    @Override
    public boolean executeComplex(@Nullable IEngine engine) {
        return true;
    }
}
