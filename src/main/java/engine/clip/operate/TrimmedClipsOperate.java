/*
 * Replaces the sources of the elements in the storyboard's first clip with a list of trimmed
 * items, then re-fits their regions. executeSimple requires clip 0 to be a QSceneClip and pairs
 * element i with list item i. It stops with false at the first failed replacement and keeps the
 * earlier ones. It then fits the regions to the display size.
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
 * Clip 修剪素材数据，生成 Operate
 */
public class TrimmedClipsOperate extends BaseClipOperate {

    public List<TrimedClipItemDataModel> list;

    /**
     * The list is kept by reference, so changes made to it before execution are seen by
     * executeSimple.
     */
    public TrimmedClipsOperate(List<TrimedClipItemDataModel> paramList) {
        this.list = paramList;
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
        // 空判断
        if (list == null) {
            return false;
        }

        int i;
        QClip quClip = engine.getStoryboard().getClip(0);
        if (quClip instanceof QSceneClip) {
            QSceneClip scene = (QSceneClip) quClip;
            int elementCount = scene.getElementCount();
            // Only the smaller of element count and list size is replaced. With 4 elements and 2
            // items, elements 2 and 3 keep their sources; extra list items are ignored.
            for (i=0; i<elementCount && i<list.size(); ++i) {
                if(!PipClipUtils.replaceElementSource(scene, i, list.get(i)))
                    return false;
            }
            // Fitting runs even when nothing was replaced, for example with an empty list.
            if(!PipClipUtils.fitElementRegionsDefault(scene, engine.getDisplaySize())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }

    @Override
    public int getWorkType() {
        return 36;
    }
}
