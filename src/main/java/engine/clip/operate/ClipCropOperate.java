/*
 * Applies a region from a CanvasLayout to one element of a scene. executeSimple walks storyboard,
 * scene and element, stopping with false at the first null. It then writes 0 to property 12315 and
 * sets the element's rectangle from the layout's output rect. Only a clip reload modify is
 * returned, with no effect modify, followed by a rebuild refresh event.
 */
package engine.clip.operate;

import android.graphics.Rect;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

import app.effect4.PipClipUtils;
import editmodel.CanvasLayout;

/**
 * Clip 设置区域，生成 Operate
 */
public class ClipCropOperate extends BaseClipOperate {
    public int sceneIndex;
    public int clipIndex;
    public CanvasLayout cropRegion;

    /**
     * elementIndex is stored as clipIndex; cropRegion is kept by reference, so its output rect is
     * read when executeSimple runs, not when the operate is built.
     */
    public ClipCropOperate(int sceneIndex, int elementIndex, CanvasLayout cropRegion) {
        this.sceneIndex = sceneIndex;
        this.clipIndex = elementIndex;
        this.cropRegion = cropRegion;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return list;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine paramIEngine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public int getWorkType() {
        return 45;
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
        int ret = clip.setProperty(12315, 0);
        // When the property write fails, the rectangle is left untouched.
        if (ret != 0) {
            return false;
        }
        // A new Rect is built from the output rect, so setElementRect receives its own instance
        // rather than the one the layout returned.
        final Rect region = new Rect(cropRegion.getOutputRect());
        return PipClipUtils.setElementRect(scene, clipIndex, region);
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
