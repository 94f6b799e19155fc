/*
 * Carries screen-rect display settings to the player through a refresh event without changing the
 * storyboard. executeSimple returns true at once and executeComplex returns false. The five
 * constructor values are copied into fields of a TYPE_REFRESH_SCREEN_RECT_DISPLAY event, and the
 * modify list holds one update with no clip list. The operation can't be undone and asks for no
 * engine rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

public class ClipScreenRectOperate extends BaseClipOperate {
    public int rectX;
    public int rectY;
    public boolean displayFlag;
    public boolean mirrorFlag;
    public boolean rotateFlag;

    public ClipScreenRectOperate(int rectX, int rectY, boolean displayFlag, boolean mirrorFlag, boolean rotateFlag) {
        this.rectX = rectX;
        this.rectY = rectY;
        this.displayFlag = displayFlag;
        this.mirrorFlag = mirrorFlag;
        this.rotateFlag = rotateFlag;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        // The update names no clip list.
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, null));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_SCREEN_RECT_DISPLAY;
        // The values land under the event's own field names: displayFlag to reSizeToSmall, rectX
        // to reSizeDistance, mirrorFlag to isDirty, rectY to sourceType, and rotateFlag to
        // pauseOnEnd. The receiver reads them by those names.
        refreshEvent.reSizeToSmall = displayFlag;
        refreshEvent.reSizeDistance = rectX;
        refreshEvent.isDirty = mirrorFlag;
        refreshEvent.sourceType = rectY;
        refreshEvent.pauseOnEnd = rotateFlag;
        return refreshEvent;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public int getWorkType() {
        return 48;
    }
}
