/*
 * Sets a boolean flag on one element of a scene in the storyboard. executeSimple looks up the
 * scene at sceneIndex and passes clipIndex and flag to PipClipUtils.setElementFlag, returning
 * false when the lookup gives null. The modifies and rebuild event ask the engine to reload clips
 * and effects afterwards.
 */
package engine.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QSceneClip;

import app.effect4.PipClipUtils;

/**
 * 设置场景内指定元素的 Flag，设置后需要 rebuild 播放器.
 */
public class ClipBooleanOperate extends BaseClipOperate {

    public int clipIndex;
    public boolean flag;
    public int sceneIndex;

    /**
     * quIndex is stored as sceneIndex, and index as clipIndex, the element position within that
     * scene.
     */
    public ClipBooleanOperate(int index, boolean value, int quIndex) {
        this.clipIndex = index;
        this.flag = value;
        this.sceneIndex = quIndex;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        list.add(new EffectModify());
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public int getWorkType() {
        return 37;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QSceneClip sceneClip = PipClipUtils.getSceneClip(engine.getStoryboard(), sceneIndex);
        if (sceneClip == null) {
            return false;
        }
        // The result is exactly what setElementFlag reports.
        return PipClipUtils.setElementFlag(sceneClip, clipIndex, flag);
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
