/*
 * The storyboard clip and the clip-list model are both taken at clipIndex, so the two lists must
 * line up and the index must exist in the model list. Its rebuild refresh targets that same clip,
 * and it reports a single reload modify.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect.model.EffectSegment;
import app.effect3.StoryboardClips;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

/**
 * Resets the clip at clipIndex. It zeroes two properties, fixes posY on the first five segments,
 * checks the clip and writes the segments back. It can be undone and needs a rebuild.
 */
public class ClipResetOperate extends BaseClipOperate {
    public final int clipIndex;

    public ClipResetOperate(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        refreshEvent.clipIndex = clipIndex;
        return refreshEvent;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> modifies = new ArrayList<>();
        ClipModify clipModify = new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null);
        modifies.add(clipModify);
        return modifies;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        // A missing storyboard or clip returns false before any property is changed.
        if (storyboard == null) return false;
        QClip clip = storyboard.getClip(clipIndex);
        if (clip == null) return false;
        // Only this first property write decides the result; the second write, the validity check
        // and the segment write are not checked.
        int rtn = clip.setProperty(12342, 0);
        clip.setProperty(12315, 0);
        ClipModelV2 clipDataModel = engine.getClipApi().getClipList().get(clipIndex);
        // The array must have at least five entries; null entries are left unchanged and the rest
        // get the fixed posY values below.
        EffectSegment[] params = clipDataModel.getFirstParams();
        if (params[0] != null) {
            params[0].posY = 55000;
        }
        if (params[1] != null) {
            params[1].posY = 55000;
        }
        if (params[2] != null) {
            params[2].posY = 0;
        }
        if (params[3] != null) {
            params[3].posY = 50000;
        }
        if (params[4] != null) {
            params[4].posY = 50000;
        }
        // isClipValid only checks the clip before the segment params are written.
        StoryboardClips.isClipValid(engine.getStoryboard(), clipIndex, true);
        // The edited segments are written to group -10 of the clip.
        StoryboardClips.setEffectParams(engine.getStoryboard(), clipIndex, -10, params);

        return rtn == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }


    @Override
    public int getOperateType() {
        return 49;
    }
}
