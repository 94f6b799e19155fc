/*
 * executeSimple finds the storyboard, then the clip at clipIndex, and writes value to it. It
 * returns false as soon as a step finds nothing or the engine rejects the write. executeComplex
 * does no work and returns false. After a run, createModifies asks for a clip reload and
 * createRefreshEvent for a full rebuild. The engine rebuild flag follows active, so a caller who
 * wants no rebuild must call setActive(false) before the operation is handled.
 */
package app.clip.operate;

import app.effect3.StoryboardClips;

import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

/**
 * Writes value to property 12315 of one clip. A non-zero return from setProperty counts as
 * failure.
 */
public class ClipRotationOperate extends BaseClipOperate {

    /**
     * Controls needsEngineRebuild. It defaults to true; calling setActive(false) lets the property
     * be written without asking for an engine rebuild.
     */
    public boolean active = true;

    public int clipIndex;
    public int value;
    public int extra;

    /**
     * active is not a constructor argument and stays true until setActive is called.
     */
    public ClipRotationOperate(int clipIndex, int value, int extra) {
        this.clipIndex = clipIndex;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        boolean result = true;
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }
        // Fails when clipIndex does not resolve to a clip.
        QClip qClip = StoryboardClips.getClip(storyboard, this.clipIndex);
        if (qClip == null) {
            return false;
        }
        // No earlier property value is saved before this write, and executeComplex restores
        // nothing.
        if (qClip.setProperty(12315, this.value) != 0) {
            return false;
        }
        // Reached only when setProperty returned 0, so this is always true.
        return result;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return active;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public int getOperateType() {
        return 31;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
