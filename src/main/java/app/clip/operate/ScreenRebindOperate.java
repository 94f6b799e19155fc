/*
 * Performs no storyboard work: executeSimple returns true at once, and the operation acts only
 * through its screen-and-rebind refresh event and an update modify. It cannot be undone and needs
 * no engine rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

public class ScreenRebindOperate extends BaseClipOperate {
    public final boolean keepScreen;

    public ScreenRebindOperate(boolean keepScreen) {
        this.keepScreen = keepScreen;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_SCREEN_AND_REBIND;
        // keepScreen is carried as the event's needsReset value.
        refreshEvent.needsReset = keepScreen;
        return refreshEvent;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> modifies = new ArrayList<>();
        ClipModify clipModify = new ClipModify(ModifyType.MODIFY_TYPE_UPDATE, null);
        modifies.add(clipModify);
        return modifies;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        // executeComplex does nothing and reports failure.
        return false;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }


    @Override
    public int getOperateType() {
        return 66;
    }
}
