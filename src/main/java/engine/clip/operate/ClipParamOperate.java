/*
 * Swaps two elements inside a scene. executeSimple fetches the scene at clipIndex and passes
 * elementIndex and propertyValue to PipClipUtils.swapElements, treating a return of 0 as success.
 * The modifies ask for a clip reload and an effect update, followed by a rebuild refresh event.
 */
package engine.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

import app.effect4.PipClipUtils;

/**
 * 修改 Element 布局 —— 参数替换最简方式
 */
public class ClipParamOperate extends BaseClipOperate {

    public int elementIndex;
    /**
     * Passed to swapElements as the second element index.
     */
    public int propertyValue;

    public int clipIndex;

    /**
     * @param index    素材填充的index
     * @param value    要替换为的素材索引
     * @param quIndex  子场景的index
     */
    public ClipParamOperate(int index, int value, int quIndex) {
        elementIndex = index;
        propertyValue = value;
        clipIndex = quIndex;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD,null));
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
        return 38;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        QSceneClip clip = PipClipUtils.getSceneClip(storyboard, clipIndex);
        // No null check is made on the storyboard or the scene before this call; any nonzero
        // return code gives false.
        int ret = PipClipUtils.swapElements(clip, elementIndex,propertyValue);
        return ret == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }
}
