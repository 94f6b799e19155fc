/*
 * Reapplies effect parameters to the storyboard held as the source of one element in the first
 * scene. executeSimple loads that element's source into a fresh QStoryboard, builds a ClipModelV2
 * for its first clip, keeps a clone in clipModel and calls applyEffect with startPos. applyEffect
 * writes the position range into the model's segments and sends them to the storyboard. It stores
 * them back in clipModel only when the engine accepts them. The operate reports itself deferred
 * and reports that it does not need the storyboard.
 */
package engine.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

import app.effect.model.EffectSegment;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.PipClipUtils;

/**
 * 特效恢复操作
 */
public class EffectRestoreOperate extends BaseClipOperate {

    /** 操作时克隆的剪辑片段属性 */
    public ClipModelV2 clipModel;
    public boolean hasSound;
    public int elementIndex;
    /** 视频特效目标开启与结束关键点 */
    public EffectPosInfo startPos, endPos;

    /**
     * The positions are cloned so later changes by the caller do not reach this operate. A null
     * start makes clone throw; that is swallowed and leaves both positions null. endPos also stays
     * null when end is null.
     */
    public EffectRestoreOperate(int index, EffectPosInfo start, EffectPosInfo end) {
        this.elementIndex = index;
        try {
            this.startPos = start.clone();
            if(end != null)
                this.endPos = end.clone();
        } catch (Throwable ignored) {}
    }

    /**
     * Needs clipModel from executeSimple and returns false before that is set; range is only
     * dereferenced when the model has segments.
     */
    public final boolean applyEffect(QStoryboard storyboard, EffectPosInfo range, boolean enableSound) {
        if(clipModel == null) {
            return false;
        }
        EffectSegment[] segments = clipModel.getParams();
        if(segments != null) {
            range.writeClip(segments);
        }

        // isClipValid only checks the clip before the params; its result is unused.
        StoryboardClips.isClipValid(storyboard, 0, enableSound);

        // segments may still be null here if getParams returned null; they are passed on as they
        // are.
        int ret = StoryboardClips.setEffectParams(storyboard, 0, -10, segments);
        if (ret == 0) {
            // Updating clipModel only on a 0 return keeps it matching what the storyboard
            // accepted.
            clipModel.setParams(segments);
        }

        return ret == 0;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> list = new ArrayList<>();
        list.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        list.add(new EffectModify());
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        return event;
    }

    @Override
    public int getWorkType() {
        return 42;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // An operate that is already applied does nothing and returns false.
        if(isApplied()) {
            return false;
        }
        try {
            QSceneClip sceneClip = PipClipUtils.getSceneClip(engine.getStoryboard(), 0);
            if (sceneClip == null) {
                return false;
            }
            // The effect is applied to clip 0 of this new storyboard, which getElementSource fills
            // from the element at elementIndex.
            QStoryboard sb = new QStoryboard();
            sceneClip.getElementSource(elementIndex, sb);

            ClipModelV2 clip = ClipUtilsKt.buildClipModel(sb, sb.getClip(0), 0);
            hasSound = ClipUtilsKt.isDisabledClip(sb.getClip(0));

            clipModel = clip.clone();

            // enableSound is passed as true whatever hasSound holds.
            return applyEffect(sb, startPos, true);

        }catch (Throwable e) {
            e.printStackTrace();
            // Any failure clears clipModel, so a later applyEffect call returns false.
            clipModel = null;
        }
        return false;
    }

    @Override
    public boolean executeComplex(IEngine engine_) {
        return false;
    }
}
