/*
 * Switches a set of effect segments on or off in the storyboard, either for the clip at clipIndex
 * alone or for every non-looped clip, and records which clip models changed. executeSimple applies
 * enabledFlag and remembers each changed model in reloadClips. executeComplex applies the opposite
 * state to exactly those models, finding each one again by unique id. changedClips holds the
 * models touched by the latest run and is the payload of the reload modify.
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

public class ClipRefreshOperate extends BaseClipOperate {
    public ClipModelV2 clipModel;
    public int clipIndex = 0;
    public boolean muteFlag = false;
    public boolean enabledFlag = false;
    public boolean forceFlag = false;
    public List<ClipModelV2> changedClips = new ArrayList<>();
    public List<ClipModelV2> clipSnapshot = null;
    public List<ClipModelV2> reloadClips = new ArrayList<>();
    /**
     * Starts true, and no method in this class changes it.
     */
    public boolean valid = true;

    /**
     * The Boolean arguments are unboxed into primitive fields, so a null argument throws. A failed
     * clone, including one on a null clipModel, leaves clipModel null.
     */
    public ClipRefreshOperate(int clipIndex, ClipModelV2 clipModel, Boolean enabledFlag, Boolean muteFlag, Boolean forceFlag) {
        this.clipIndex = clipIndex;
        try {
            this.clipModel = clipModel.clone();
        } catch (Throwable t) {
        }
        this.enabledFlag = enabledFlag;
        this.muteFlag = muteFlag;
        this.forceFlag = forceFlag;
    }


    public int getClipIndex() {
        return this.clipIndex;
    }

    public boolean getMuteFlag() {
        return this.muteFlag;
    }

    public boolean getEnabledFlag() {
        return this.enabledFlag;
    }

    public boolean getForceFlag() {
        return this.forceFlag;
    }


    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        return refreshEvent;
    }

    @Override
    public List<Modify> createModifies() {
        List<Modify> modifies = new ArrayList<>();
        modifies.add(new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, changedClips));
        return modifies;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // Clearing here means a complex run only reverses what the latest simple run changed.
        reloadClips.clear();
        return this.applyToClips(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return this.applyToClips(engine, true);
    }

    @Override
    public boolean needsEngineRebuild() {
        return valid;
    }


    public final boolean applyToClips(IEngine engine, Boolean isWritable) {
        changedClips.clear();
        List<ClipModelV2> refClips = engine.getClipApi().getClipList();
        // Batch mode covers all clips unless forceFlag is true and muteFlag is false; only that
        // combination updates the single clip at clipIndex with clipModel.
        if (!forceFlag || muteFlag) {
            if (!isApplied()) {
                // The snapshot is refreshed from the live list only while isApplied() returns
                // false; otherwise the earlier snapshot is reused.
                clipSnapshot = ClipModelV2.cloneList(refClips);
            }
            if (isWritable) {
                for (int i = 0; i < reloadClips.size(); i++) {
                    ClipModelV2 refClip = reloadClips.get(i);
                    if (refClip.isLooped()) {
                        continue;
                    }
                    // The index is looked up by unique id instead of reusing the snapshot
                    // position.
                    int realIndex = engine.getClipApi().getClipIndexByFile(refClip.getUniqueId());
                    this.applyToClip(engine, realIndex, refClip, isWritable);
                }
            } else {
                for (int i = 0; i < clipSnapshot.size(); i++) {
                    ClipModelV2 refClip = clipSnapshot.get(i);
                    if (refClip.isLooped()) {
                        continue;
                    }
                    this.applyToClip(engine, i, refClip, isWritable);
                }
            }
        } else {
            this.applyToClip(engine, clipIndex, clipModel, isWritable);
        }
        return true;
    }

    public final boolean applyToClip(IEngine engine, int index, ClipModelV2 clipModel, Boolean isWritable) {
        boolean enabled = enabledFlag;
        EffectSegment[] params = clipModel.getParams();
        boolean enabledInfo = StoryboardClips.containsEffects(engine.getStoryboard(), index, params);
        if (isWritable) {
            enabled = !enabledFlag;
        }
        // Unless forcing, a clip already in the target state is skipped and not recorded. Example:
        // with enabledFlag true, forceFlag false and a clip already containing the segments,
        // enabled and enabledInfo are both true, so the method returns false and a later complex
        // run leaves that clip alone.
        if (!forceFlag && enabled == enabledInfo) {
            return false;
        }
        int error = StoryboardClips.applyEffects(engine.getStoryboard(), index, params, enabled);
        // Only a zero result from applyEffects pins the model and records it; any other result
        // leaves both lists unchanged.
        if (error == 0) {
            clipModel.setPinned(enabled);
            changedClips.add(clipModel);
            if (!isWritable) {
                reloadClips.add(clipModel);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getOperateType() {
        return 9;
    }
}
