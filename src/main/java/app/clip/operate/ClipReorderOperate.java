/*
 * Moves a clip in the storyboard from fromIndex to toIndex, refreshes the theme and shifts
 * dependent effects, then reports a sort record plus transition and effect changes. The
 * constructor keeps a cloned clip list. executeSimple uses that list to check both indices and to
 * compare the two clips by unique id, then clones the source clip into backupClip. After the
 * storyboard transform, a ThemeUpdateOperate runs and its transition map is merged in. A
 * ClipMoveOpEffect built before the move shifts effects, and its changed effects become
 * modifyEffects. createModifies chooses its record form from backupClip and isBusy(), and the
 * refresh event reopens the player at position.
 */
package app.clip.operate;

import android.util.Log;

import app.effect.shift.ClipMoveOpEffect;
import app.effect3.StoryboardClips;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材重新布局动作
 */
public class ClipReorderOperate extends BaseClipOperate {
    /**
     * 开始索引
     */
    public final int fromIndex;

    /**
     * 目标索引
     */
    public final int toIndex;

    /**
     * 是否反转
     */
    public final boolean reversed;

    /**
     * Snapshot taken at construction; indices are checked against it, not against the engine's
     * current list.
     */
    public List<ClipModelV2> clips;
    public ClipModelV2 backupClip;
    /**
     * Seek time handed to the reopen refresh event.
     */
    public int position;
    public final String tag;

    /**
     * 构造函数
     *
     * @param clipList  素材列表
     * @param fromIndex 开始索引
     * @param toIndex   目标索引
     */
    public ClipReorderOperate(List<ClipModelV2> clipList, int fromIndex, int toIndex, boolean reversed, String tag, int position) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.reversed = reversed;
        this.tag = tag;
        this.position = position;
        try {
            if (clipList != null) {
                this.clips = ClipModelV2.cloneList(clipList);
            }
        } catch (Throwable e) {
            //
        }
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        // Both indices must lie in [0, clips.size()). A null list, from a null argument or a
        // failed cloneList(), returns false.
        if (clips == null || isOutOfRange(this.fromIndex) || isOutOfRange(this.toIndex)) {
            return false;
        }

        boolean availability = true;
        ClipModelV2 srcClip = clips.get(this.fromIndex);
        ClipModelV2 dstClip = clips.get(this.toIndex);

        // The effect shifter is built before the storyboard changes, from the snapshot and both
        // indices.
        ClipMoveOpEffect clipMoveOpEffect = new ClipMoveOpEffect(engine, clips, fromIndex, toIndex);

        Log.d("测试拉拽","operateRun:"+fromIndex+","+toIndex);
        if (srcClip == null || dstClip == null) {
            return false;
        }

        // 相同素材无需排序
        if (srcClip.getUniqueId().equals(dstClip.getUniqueId())) {
            // Example: if the clips at indices 1 and 2 share a unique id, this returns false
            // before any storyboard change.
            return false;
        }

        // 备份源素材
        try {
            // If cloning fails, backupClip stays null and createModifies() reports a full reload
            // instead of a sort.
            backupClip = srcClip.clone();
        } catch (Throwable e) {
            //
        }

        // 变化顺序
        int ret = StoryboardClips.applyClipTransform(engine.getStoryboard(), fromIndex, toIndex);
        // 变化顺序之后，需要重新更新主题
        ThemeUpdateOperate themeUpdateOperate = new ThemeUpdateOperate();
        // The theme step's own return value is ignored; only its transition map is kept.
        themeUpdateOperate.executeSimple(engine);

        transitionMap.putAll(themeUpdateOperate.getTransitionMap());

        // availability ANDs each step's outcome, so the effect shift still runs after a failed
        // transform.
        availability &= (ret == 0);

        availability &= clipMoveOpEffect.executeSimple(engine);
        // This run's changed effects replace modifyEffects, and createModifies reports them in the
        // busy branch.
        modifyEffects = clipMoveOpEffect.getChangedEffects();

        Log.d("Morgan","getClipList.size():"+engine.getClipApi().getClipList().size()+",result:"+availability);

        return availability;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    /**
     * Undo swaps the storyboard back.
     */
    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        if (backupClip != null) {
            List<ClipModelV2> list = new ArrayList<>();
            list.add(backupClip);
            BaseOperate.ClipModify clipModify = new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_SORT, null);
            // When isBusy() is false, from and to are swapped in the sort record.
            if (!isBusy()) {
                // Example: a move from 1 to 4 records position 4 and clipIndex 1 here, and
                // position 1 and clipIndex 4 in the other branch.
                clipModify.position = this.toIndex;
                clipModify.clipIndex = this.fromIndex;
            } else {
                clipModify.position = this.fromIndex;
                clipModify.clipIndex = this.toIndex;
            }
            res.add(clipModify);
        } else {
            res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        }

        // The theme transition map is added in both branches.
        res.add(new BaseOperate.EffectMapModify(getTransitionMap()));

        // 原有特效
        if (isBusy()) {
            // Only the busy run reports the changed effects; otherwise an empty effect record is
            // added.
            res.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifyEffects));
        } else {
            res.add(new BaseOperate.EffectModify());
        }

        return res;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REOPEN;
        // The player reopens and seeks to the position given to the constructor.
        refreshEvent.seekTime = position;
        return refreshEvent;
    }

    @Override
    public int getOperateType() {
        return 2;
    }

    public final boolean isOutOfRange(int index) {
        // Checked against the snapshot list, so clips must be non-null before this is called.
        return index < 0 || index >= clips.size();
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    public boolean isReversed() {
        return reversed;
    }

    @Override
    public String getName2() {
        return tag;
    }


}
