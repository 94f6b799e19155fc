/*
 * apply finds the storyboard clip at clipIndex and, when both it and the model exist, copies the
 * model's sub-plugins onto it through ClipUtilsKt.applySubPlugins. executeSimple only delegates to
 * apply. Unlike the reload-style clip operations, this one asks for no engine rebuild. It reports
 * the model as an update modify and asks only for a display refresh of the same clip index.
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
 * Writes a clip model's sub-plugins (transform, opacity and mask keyframes) to the clip at
 * clipIndex, as the split, list replace, curve speed and theme steps do after they rebuild a clip.
 */
public class ClipSubPluginOperate extends BaseClipOperate {

    public ClipModelV2 clip;
    public ClipModelV2 oldClip;
    public int clipIndex;

    public ClipSubPluginOperate(ClipModelV2 clip, ClipModelV2 oldClip, int clipIndex) {
        this.clip = clip;
        this.oldClip = oldClip;
        this.clipIndex = clipIndex;
    }

    public boolean apply(IEngine engine) {
        QClip qClip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        // A null model or a missing clip both return false before anything is written.
        if (clip == null || qClip == null) {
            return false;
        }
        ClipUtilsKt.applySubPlugins(clip, qClip);
        return true;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return apply(engine);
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
        return false;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<ClipModelV2> clips = new ArrayList<>();
        // The list always holds exactly this one model; createModifies does not check it for null.
        clips.add(clip);
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, clips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        // The refresh targets the same index that apply wrote to.
        event.clipIndex = clipIndex;
        return event;
    }
}
