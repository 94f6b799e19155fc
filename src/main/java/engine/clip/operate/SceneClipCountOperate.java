/*
 * Sets one boolean flag on every element of a scene. executeSimple resolves the scene at
 * sceneIndex and calls PipClipUtils.setElementFlag for each index from 0 to the element count
 * minus one, counting the calls that succeed. It asks for a clip reload and an effect update, then
 * refreshes effects and clips together instead of rebuilding.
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
 * 对场景内所有元素设置 flag
 */
public class SceneClipCountOperate extends BaseClipOperate {

    public boolean flag;
    public int sceneIndex;

    public SceneClipCountOperate(boolean flag, int sceneIndex) {
        this.flag = flag;
        this.sceneIndex = sceneIndex;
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
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        return event;
    }

    @Override
    public int getWorkType() {
        return 44;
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
        int counter = 0;
        // A scene with no elements leaves counter at 0, so the operate fails. With 3 elements of
        // which 2 succeed, it returns true; the failed element is neither retried nor rolled back.
        int clipCount = sceneClip.getElementCount();
        // 至少一个元素设置成功即视为成功
        for (int i = 0; i < clipCount; ++i) {
            if (PipClipUtils.setElementFlag(sceneClip, i, flag)) {
                counter++;
            }
        }
        return counter > 0;
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
