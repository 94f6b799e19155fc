/*
 * Applies a track-group effect to one storyboard clip or to every clip, and records the updated
 * clip models for the engine's modify list. executeSimple and executeComplex both clear
 * modifiedClips and then call applyToClips. executeSimple passes the primary group, and
 * executeComplex passes the secondary group or, in all-clips mode, each clip's saved effect. Every
 * clip goes through applyEffect, which adds the effect to the storyboard and writes the group into
 * the clip model only when the engine reports success. In all-clips mode, clones of the clip
 * models are cached while isApplied() is false, and the complex pass reapplies from that cache.
 */
package app.clip.operate;

import android.text.TextUtils;

import app.clip.TrackGroup;
import app.effect3.StoryboardClips;
import app.effect4.EffectPropertyUtils;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

public class ClipEffectOperate extends BaseClipOperate {
    /**
     * Storyboard index of the edited clip. In all-clips mode it is also the index skipped when
     * excludeCurrent is set, and createRefreshEvent always looks up its effect here.
     */
    public int clipIndex;
    public boolean isOverlay;
    /**
     * Holds a new TrackGroup built from the argument rather than the caller's object. The
     * secondary group stays null when none is given.
     */
    public TrackGroup primaryEffect;
    public TrackGroup secondaryEffect;
    public boolean isAllClips;
    /**
     * Clip models that applyEffect updated during the latest execute call, reported as one UPDATE
     * modify.
     */
    public List<ClipModelV2> modifiedClips = new ArrayList<>();
    public boolean excludeCurrent = false;
    /**
     * Clones of every clip model taken before anything is applied. The complex pass reads each
     * clone's stored main or sticker effect and reapplies it.
     */
    public List<ClipModelV2> cachedClips;

    public ClipEffectOperate(int i, boolean widget, TrackGroup primary, TrackGroup secondary, boolean allClips) {
        this.clipIndex = i;
        this.isOverlay = widget;
        this.primaryEffect = new TrackGroup(primary);
        if (secondary != null) {
            this.secondaryEffect = new TrackGroup(secondary);
        }
        this.isAllClips = allClips;
    }

    /**
     * Adds the group's key at the start of clip index. For non-overlay groups with a nonempty key,
     * a second storyboard call must also return 0. Only a final result of 0 puts the group into
     * the model's main or sticker slot and adds the model to modifiedClips. Any nonzero result
     * returns false and leaves the model unchanged.
     */
    public final boolean applyEffect(IEngine engine, int index, ClipModelV2 clipModel, TrackGroup group) {
        int result = StoryboardClips.addEffectAtStart(engine.getStoryboard(), index, getEffectPath(group), getEffectType());
        if (result == 0 && !this.isOverlay && !TextUtils.isEmpty(getEffectPath(group))) {
            result = StoryboardClips.applyGalbeRioEffect(engine.getStoryboard(), index, group);
        }
        if (result == 0) {
            if (!this.isOverlay) {
                clipModel.setMainEffect(group);
            } else {
                clipModel.setStickerEffect(group);
            }
            modifiedClips.add(clipModel);
            return true;
        }
        return false;
    }

    /**
     * datarole false applies primaryEffect. datarole true applies secondaryEffect for a single
     * clip, or each cached clip's own effect in all-clips mode. A single-clip index past the list
     * end returns false, while all-clips mode returns true whatever each applyEffect call returns.
     */
    public final boolean applyToClips(IEngine engine, boolean datarole) {
        List<ClipModelV2> storyboardClips = engine.getClipApi().getClipList();
        if (!this.isAllClips) {
            if (storyboardClips.size() > this.clipIndex) {
                ClipModelV2 target = null;
                try {
                    // applyEffect writes into and records this clone rather than the list entry.
                    target = storyboardClips.get(this.clipIndex).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (!datarole) {
                    return applyEffect(engine, this.clipIndex, target, this.primaryEffect);
                }
                return applyEffect(engine, this.clipIndex, target, this.secondaryEffect);
            }
            return false;
        }
        // The snapshot is taken once, so later runs restore from the state before the first
        // application.
        if (!isApplied() && cachedClips == null) {
            cachedClips = ClipModelV2.cloneList(storyboardClips);
        }
        if (!datarole) {
            for (int i = 0; i < storyboardClips.size(); i++) {
                // Example: three clips with clipIndex 1 and excludeCurrent set, so only clips 0
                // and 2 get the effect.
                if (!excludeCurrent || i != this.clipIndex) {
                    applyEffect(engine, i, storyboardClips.get(i), this.primaryEffect);
                }
            }
        } else {
            for (int i = 0; i < cachedClips.size(); i++) {
                ClipModelV2 clip = cachedClips.get(i);
                if (clip != null) {
                    // A clone with no saved group maps to an empty path through getEffectPath.
                    applyEffect(engine, i, clip, this.isOverlay ? clip.getStickerEffect() : clip.getMainEffect());
                }
            }
        }
        return true;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifiedClips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        // Finds the first effect of getEffectType() on clip clipIndex. Only a found effect in
        // single-clip mode puts clipIndex and that effect into the event.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(
                StoryboardClips.getClip(engine.getStoryboard(), clipIndex), getEffectType(), 0);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        if (effect != null && !isAllClips) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
            refreshEvent.clipIndex = clipIndex;
            refreshEvent.effect = effect;
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        }
        return refreshEvent;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        modifiedClips.clear();
        return applyToClips(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        modifiedClips.clear();
        return applyToClips(engine, true);
    }

    @Override
    public boolean needsEngineRebuild() {
        // A rebuild is requested only when a secondary group was supplied.
        return secondaryEffect != null;
    }

    @Override
    public int getWorkType() {
        return 19;
    }

    public final String getEffectPath(TrackGroup group) {
        return group != null ? group.key : "";
    }

    /**
     * The same type is used when adding the effect and when finding it again for the refresh
     * event.
     */
    public final int getEffectType() {
        return !this.isOverlay ? 2 : 15;
    }
}
