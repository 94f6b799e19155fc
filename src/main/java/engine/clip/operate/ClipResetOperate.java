/*
 * Clears property 12342, whose two low bits ClipFlagOperate toggles, on one element of a scene by
 * writing 0. executeSimple resolves storyboard, scene and element and returns false at the first
 * null; otherwise success means setProperty returned 0. The rebuild refresh event carries
 * clipIndex.
 */
package engine.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

import app.effect4.PipClipUtils;

/**
 * Clip重置，生成 Operate
 */
public class ClipResetOperate extends BaseClipOperate {
    public int sceneIndex;
    public int clipIndex;

    /**
     * Mind the argument order: index is the element position and quIndex the scene position.
     */
    public ClipResetOperate(int index, int quIndex) {
        this.sceneIndex = quIndex;
        this.clipIndex = index;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        event.clipIndex = clipIndex;
        return event;
    }

    @Override
    public int getWorkType() {
        return 51;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // 空判断
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }
        QSceneClip scene = PipClipUtils.getSceneClip(storyboard, sceneIndex);
        if (scene == null) {
            return false;
        }
        QClip clip = PipClipUtils.getElementClip(scene, clipIndex);
        if (clip == null) {
            return false;
        }

        // Writing 0 clears both flip bits along with any other bits in the property.
        int ret = clip.setProperty(12342, 0);
        return ret == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
