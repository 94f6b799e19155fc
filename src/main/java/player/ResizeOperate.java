package player;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.Collections;
import java.util.List;

/**
 * Queued by the engine worker when an operation changed the storyboard or display size: the
 * player rebinds its screen at the new size and seeks back to where the operation left it. It
 * changes nothing in the project, so it is neither undone nor saved.
 */
public class ResizeOperate extends BaseOperate {
    public final IQEWorkSpace.SpecialBizPort specialBizPort;
    public final VeMSize engineSize;
    public final VeMSize oldEngineSize;
    public final VeMSize screenSize;
    public final VeMSize oldScreenSize;
    public final VeMSize outputSize;
    public final int seekTime;

    public ResizeOperate(IQEWorkSpace.SpecialBizPort specialBizPort, VeMSize engineSize, VeMSize oldEngineSize,
                         VeMSize screenSize, VeMSize oldScreenSize, VeMSize outputSize, int seekTime) {
        this.specialBizPort = specialBizPort;
        this.engineSize = engineSize;
        this.oldEngineSize = oldEngineSize;
        this.screenSize = screenSize;
        this.oldScreenSize = oldScreenSize;
        this.outputSize = outputSize;
        this.seekTime = seekTime;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return true;
    }

    @Override
    public List<Modify> createModifies() {
        return Collections.emptyList();
    }

    /**
     * The player rebinds its own screen, or the second player's when the workspace's special
     * port claims the project.
     */
    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_SCREEN_AND_REBIND;
        event.seekTime = seekTime;
        String projectUrl = workSpace == null || workSpace.getWorkSpace() == null ? null
                : workSpace.getWorkSpace().getProjectUrl();
        event.needsReset = specialBizPort != null && specialBizPort.checkBizPort(projectUrl);
        return event;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public boolean needCheckResize() {
        return false;
    }

    @Override
    public boolean skipSave() {
        return true;
    }
}
