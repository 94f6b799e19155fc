/*
 * Replaces the source of one element inside a scene clip and re-fits the scene's element regions.
 * executeSimple fetches the storyboard clip at clipIndex and returns false unless it is a
 * QSceneClip. It then replaces the element at elementIndex with itemData. Only when that
 * replacement succeeds are the regions fitted to the engine's display size.
 */
package engine.clip.operate;

import com.valmenix.zoo.base.bean.TrimedClipItemDataModel;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;

import app.effect4.PipClipUtils;

/**
 * Clip 修改素材图
 */
public class ClipModelOperate extends BaseClipOperate {

    public int elementIndex;
    public TrimedClipItemDataModel itemData;
    public int clipIndex;

    /**
     * index becomes elementIndex, and quIndex becomes clipIndex, the storyboard position of the
     * scene.
     */
    public ClipModelOperate(int index, TrimedClipItemDataModel paramTrimedClipItemDataModel,
                            int quIndex) {
        this.elementIndex = index;
        this.itemData = paramTrimedClipItemDataModel;
        this.clipIndex = quIndex;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> localArrayList = new ArrayList();
        localArrayList.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        localArrayList.add(new EffectModify());
        return localArrayList;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine paramIEngine) {
        PlayerRefreshListener.RefreshEvent localRefreshEvent = new
                PlayerRefreshListener.RefreshEvent();
        localRefreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return localRefreshEvent;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QClip clip = engine.getStoryboard().getClip(clipIndex);
        // The instanceof test also rejects a null clip.
        if (!(clip instanceof QSceneClip)) {
            return false;
        }

        QSceneClip scene = (QSceneClip) clip;

        if (PipClipUtils.replaceElementSource(scene, this.elementIndex, this.itemData)) {
            // The result is that of the fit step; a failed replacement returns false without
            // fitting.
            return PipClipUtils.fitElementRegionsDefault(scene, engine.getDisplaySize());
        }
        return false;
    }

    @Override
    public int getWorkType() {
        return 41;
    }


    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
