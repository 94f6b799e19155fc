/*
 * Drives the deletion of one clip from the engine and reports how the player and effect layers
 * must follow. removeClip passes a clone of the engine clip list to a ClipDelOpEffect and calls
 * StoryboardClips.checkClipTag with the index and unique id. It continues only when that call
 * returns 0, then runs a ThemeUpdateOperate and the effect work and keeps their transitions and
 * effect lists. createModifies turns those fields into clip and effect modifies, and
 * createRefreshEvent chooses where the rebuilt player seeks.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect.shift.ClipDelOpEffect;
import app.effect3.StoryboardClips;

public class ClipRemoveOperate extends BaseClipOperate {

    public int index;
    public ClipModelV2 clip;
    /**
     * When true, explicitIndex is used directly as the seek time; -1 means no value was given and
     * the seek time is left unset.
     */
    public boolean useExplicitIndex;
    public int explicitIndex;

    /**
     * The two-argument and boolean forms pass -1, while the int form always sets useExplicitIndex
     * to true.
     */
    public ClipRemoveOperate(int index, ClipModelV2 clip) {
        initParams(index, clip, false, -1);
    }

    public ClipRemoveOperate(int index, ClipModelV2 clip, boolean useExplicitIndex) {
        initParams(index, clip, useExplicitIndex, -1);
    }

    public ClipRemoveOperate(int index, ClipModelV2 clip, int explicitIndex) {
        initParams(index, clip, true, explicitIndex);
    }

    public ClipRemoveOperate(int index, ClipModelV2 clip, boolean useExplicitIndex, int explicitIndex) {
        initParams(index, clip, useExplicitIndex, explicitIndex);
    }

    public final boolean removeClip(IEngine engine) throws CloneNotSupportedException {
        boolean ok = true;
        // A null clip, including one left null by a failed clone in initParams, fails before any
        // engine work.
        if (index < 0 || clip == null) {
            return false;
        }
        // 执行前的数据备份
        ClipDelOpEffect clipDelOpEffect = new ClipDelOpEffect(engine,
                ClipModelV2.cloneList(engine.getClipApi().getClipList()), clip, index);
        // The list backup is built before checkClipTag runs, so the effect work gets the clip list
        // as it was.
        ok = ok & StoryboardClips.checkClipTag(engine.getStoryboard(), index, clip.getUniqueId()) == 0;
        if (ok) {
            ThemeUpdateOperate themeUpdateOperate = new ThemeUpdateOperate();
            themeUpdateOperate.executeSimple(engine);
            transitionMap.putAll(themeUpdateOperate.getTransitionMap());
            // The effect lists below are assigned rather than appended, so a repeat call keeps
            // only the latest results.
            clipDelOpEffect.executeSimple(engine);
            // 添加删除特效信息
            updatedEffects = clipDelOpEffect.getChangedEffects();
            removedEffects = clipDelOpEffect.getBoundEffects();
        }
        return ok;
    }

    public final void initParams(int index, ClipModelV2 clip, boolean useExplicitIndex, int explicitIndex){
        this.useExplicitIndex = useExplicitIndex;
        this.index = index;
        this.explicitIndex = explicitIndex;
        try {
            this.clip = clip.clone();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        if (clip != null) {
            List<ClipModelV2> clips = new ArrayList<>();
            clips.add(clip);
            // While isBusy is true, the same clip is reported as an add at position index instead
            // of a delete.
            if (!isBusy()) {
                modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_DEL, clips));
            } else {
                BaseOperate.Modify modify = new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_ADD, clips);
                modify.position = index;
                modifies.add(modify);
            }
        } else {
            // Without a clip model, a full reload is requested.
            modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        }
        modifies.add(new BaseOperate.EffectMapModify(getTransitionMap()));
        // Before the operation is applied, the removed and updated effect lists are reported;
        // afterwards, only a default effect modify is sent.
        if (!isApplied()) {
            modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_DEL, removedEffects));
            modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, updatedEffects));
        } else {
            modifies.add(new BaseOperate.EffectModify());
        }
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        if (useExplicitIndex) {
            if (explicitIndex != -1) {
                event.seekTime = explicitIndex;
            }
        } else {
            // Otherwise the player seeks to the start of the clip before the removed one. Index 3
            // seeks to clip 2's position and index 0 seeks to 0. A previous index past the list
            // end leaves the seek time unset.
            int previousClipIndex = getIndex() - 1;
            int size = engine.getClipApi().getClipList().size();
            if (previousClipIndex >= 0 && size > previousClipIndex) {
                ClipModelV2 previousClip = (ClipModelV2) engine.getClipApi().getClipList().get(previousClipIndex);
                int clipStartTime = engine.getClipApi().getClipPosition(previousClip.getUniqueId());
                event.seekTime = clipStartTime;
            } else if (previousClipIndex == -1) {
                event.seekTime = 0;
            }
        }
        return event;
    }

    @Override
    public int getOperateType() {
        return 1;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        return removeClip(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    public ClipModelV2 getClip() {
        return clip;
    }

    public int getIndex() {
        return index;
    }

    public boolean isUseExplicitIndex() {
        return useExplicitIndex;
    }
}
