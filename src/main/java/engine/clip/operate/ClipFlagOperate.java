/*
 * Toggles one of two flip bits on one element of a scene. executeSimple resolves storyboard, scene
 * and element, returning false at the first null, and reads property 12342. It flips bit 1 when
 * invert is true or bit 2 otherwise, keeps the other bit, and writes the value back. The written
 * value is kept in lastFlags, and the rebuild refresh event carries clipIndex.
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
 * Clip设置左右、上下翻转
 */
public class ClipFlagOperate extends BaseClipOperate {

    // 本次设置后的 flag 值
    public int lastFlags;

    public final int clipIndex;
    public int sceneIndex;
    /**
     * Chooses the bit executeSimple toggles: true toggles bit 1, false toggles bit 2.
     */
    public boolean invert;

    public ClipFlagOperate(int index, int sceneIndex, boolean invert) {
        this.clipIndex = index;
        this.sceneIndex = sceneIndex;
        this.invert = invert;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine paramIEngine) {
        PlayerRefreshListener.RefreshEvent localRefreshEvent = new
                PlayerRefreshListener.RefreshEvent();
        localRefreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        localRefreshEvent.clipIndex = clipIndex;
        return localRefreshEvent;
    }

    @Override
    public int getWorkType() {
        return 50;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {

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
        // 属性 12342 的第 1 位与第 2 位分别对应两个翻转方向
        int flags = (int)clip.getProperty(12342);
        // Only bits 1 and 2 survive; any higher bits are dropped on write. Example: flags 6 with
        // invert true gives forward 0 and reverse 2, forward becomes 1, and 3 is written.
        int forward = flags & 1;
        int reverse = flags & 2;
        if(invert) {
            // ~forward & 1 turns 0 into 1 and 1 into 0.
            forward = ~forward & 1;
        }else {
            // Likewise ~reverse & 2 turns 0 into 2 and 2 into 0.
            reverse = ~reverse & 2;
        }
        // lastFlags is updated even if the following setProperty call fails.
        lastFlags = forward | reverse;

        int ret = clip.setProperty(12342, lastFlags);
        return ret == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
