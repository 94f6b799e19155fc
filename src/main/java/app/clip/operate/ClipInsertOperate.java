/*
 * executeSimple finds the storyboard clip at position and copies the stored model's sub-plugins
 * onto it through ClipUtilsKt.applySubPlugins. executeComplex does no work and returns false.
 * After a run, createModifies reports a reload-needed clip modify with no model list, and
 * createRefreshEvent asks for a full rebuild refresh.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import jallarix.engine.clip.QClip;

/**
 * Puts a recorded clip model's keyframes (sub-plugins) back onto the clip now at position, as the
 * subtitle range split does for the clips it recorded before splitting; the clip itself stays.
 */
public class ClipInsertOperate extends BaseClipOperate {

    public int position;
    public ClipModelV2 clip;

    public ClipInsertOperate(int position, ClipModelV2 clip) {
        this.position = position;
        this.clip = clip;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QClip qClip = StoryboardClips.getClip(engine.getStoryboard(), position);
        // When no clip is found at position, the operation fails before anything is written.
        if (qClip == null) {
            return false;
        }
        // The model in clip is passed without a null check, so it must be set by the constructor.
        ClipUtilsKt.applySubPlugins(clip, qClip);
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        // The null list names no clip models; it only marks clip data as needing a reload.
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }
}
