/*
 * Sets an enabled flag and a tag on one storyboard clip, after first settling timing on the
 * matching clip model. The model is looked up by modelIndex while the storyboard clip is addressed
 * by clipIndex. If the model has more than one curve-speed point, the curve's range gives a new
 * timeline length and the curve is reset to SPEED_NONE. That length is then used to adjust
 * keyframe times and, for looped clips, to shift keyframes, each through its own operate. The
 * result asks for a full rebuild from time 0.
 */
package app.clip.operate;

import android.text.TextUtils;

import app.keyframe.util.KeyFrameUtils;
import app.effect3.StoryboardClips;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;

public class ClipPropertyOperate extends BaseClipOperate {
    /**
     * clipIndex addresses the storyboard clip, targetClipIndex the model list, and musicPath is
     * kept as the tag.
     */
    public ClipPropertyOperate(int clipIndex, boolean enable, String musicPath, int targetClipIndex) {
        this.clipIndex = clipIndex;
        this.enabled = enable;
        this.tag = musicPath;
        this.modelIndex = targetClipIndex;
    }

    public int clipIndex;
    public boolean enabled;
    public String tag;
    public int modelIndex;

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        ClipModelV2 clipModel = engine.getClipApi().getClipList().get(modelIndex);
        if (clipModel == null) {
            return false;
        }
        // Defaults to the model's timeline length; replaced below only when curve-speed points
        // exist.
        int timeLine = clipModel.getTimelineLength();
        if (clipModel.getPoints() != null && clipModel.getPoints().length > 1) {
            // The range is read over [0, timelineLength] before the reset to SPEED_NONE, so it
            // still reflects the curve; its second value becomes timeLine.
            QRange ranges = StoryboardClips.getCurveRange2(engine.getStoryboard(), clipIndex, new QRange(0, clipModel.getTimelineLength()), false);
            timeLine = ranges.get(1);
            new ClipCurveSpeedOperate(engine.getClipApi().getClipList(), clipIndex, ClipModelV2.CurveSpeedType.SPEED_NONE, new ArrayList<>(), true, false, true, false).executeSimple(engine);
        }
        // Keyframe times are adjusted against timeLine, then applied through ClipKeyframeOperate
        // at the index found by the model's unique id.
        if (clipModel.hasKeyAttributes()) {
            KeyFrameUtils.negateKeyFrameTimes(clipModel, timeLine);
            new ClipKeyframeOperate(clipModel, null, engine.getClipApi().getClipIndexByFile(clipModel.getUniqueId())).executeSimple(engine);
        }
        if (clipModel.isLooped()) {
            ClipKeyframeShiftOperate shiftOperate = new ClipKeyframeShiftOperate(this.clipIndex, getOperateType(), clipModel);
            // The shift operate's model gets timeLine as its length before it runs.
            shiftOperate.getMClipModel().setTimelineLength(timeLine);
            shiftOperate.executeSimple(engine);
        }
        // The clip returned here is used without a null check.
        QClip clip =  StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        clip.setProperty(12325, enabled);
        String tagContent = (String)clip.getProperty(12327);
        // The tag is written only when one is given and the clip has none, so an existing tag is
        // never replaced.
        if (!TextUtils.isEmpty(tag) && TextUtils.isEmpty(tagContent)) {
            clip.setProperty(12327, tag);
        }
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        event.seekTime = 0;
        return event;
    }

    @Override
    public int getOperateType() {
        return 17;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
