/*
 * Inserts a cloned list of clip models into the storyboard at position. In replace mode it instead
 * gives each clip a new keyframe set and sets a transition at position. With syncEffects, a
 * ClipInsertOpEffect is built from a snapshot of the list before the change. Afterwards a
 * ThemeUpdateOperate runs on the clips, and the effect shifter moves dependent effects; its result
 * becomes the return value. A successful non-replace insert refreshes the workspace clip list,
 * createModifies always asks for a full clip reload, and the refresh event rebuilds the player and
 * seeks near the insertion point.
 */
package app.clip.operate;

import android.text.TextUtils;

import app.clip.LayerInfo;
import app.effect.shift.ClipInsertOpEffect;
import app.effect3.StoryboardClips;
import app.effect4.ThemeUtil;

import com.dordeno.mobile.engine.model.ClipInsertResult;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.storyboard.QStoryboard;

/**
 * 插入素材
 */
public class InsertClipOperate extends BaseClipOperate {
    /**
     * 当前轨道的插入位置
     */
    public int position;

    /**
     * 预备操作的系列素材
     */
    public List<ClipModelV2> clips;

    /**
     * 是否为替换素材
     */
    public boolean replace;

    /**
     * 是否同步处理特效和主题
     */
    public boolean syncEffects;

    /**
     * 是否同步添加的素材为隐藏
     */
    public boolean hidden;

    /**
     * 逻辑结果
     */
    public String result;

    /**
     * enabled defaults to true and decides both canUndo and needsEngineRebuild.
     */
    public boolean enabled = true;

    public InsertClipOperate(int position,
                             List<ClipModelV2> clips,
                             boolean replace,
                             boolean syncEffects,
                             boolean hidden) {
        this.position = position;
        // A throw from cloneList is swallowed, which leaves clips null.
        try {
            if (clips != null) {
                this.clips = ClipModelV2.cloneList(clips);
            }
        } catch (Throwable e) {
            //
        }
        this.replace = replace;
        this.syncEffects = syncEffects;
        this.hidden = hidden;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        // Reset so that getResultText reports only this run's insert log.
        result = "";
        return insertClips(engine);
    }

    /**
     * 逻辑计算
     *
     * @param engine 工程引擎
     * @return 操作结果
     */
    public final boolean insertClips(IEngine engine) throws CloneNotSupportedException {
        // 特殊序列插入前的预处理
        ClipInsertOpEffect clipInsertOpEffect = null;
        if (syncEffects) {
            // The snapshot is taken before insertion, so the shifter sees the old order.
            clipInsertOpEffect = new ClipInsertOpEffect(engine, ClipModelV2.cloneList(engine.getClipApi().getClipList()), clips, position);
        }

        // In replace mode this stays true whatever the engine calls return.
        boolean result = true;
        QStoryboard storyboard = engine.getStoryboard();
        if (isReplace()) {
            for (ClipModelV2 clip : clips) {
                StoryboardClips.canReplaceClip(storyboard, position - 1, clip);
                // The new LayerInfo is passed to applyTransition, which fills in the default asset
                // path when its name is empty.
                clip.setKeyframeSet(new LayerInfo());
                applyTransition(position, clip.getKeyframeSet(), engine);
            }
        } else {
            // 隐藏插入
            if (hidden) {
                for (ClipModelV2 clip : clips) {
                    // Clips are marked hidden in the models before the insert call.
                    clip.setHidden(true);
                }
            }

            ClipInsertResult clipInsertResult = StoryboardClips.insertClips(storyboard, clips, position);
            if (clipInsertResult != null) {
                // clips is replaced by the models the insert returned, and an empty list makes
                // result false. A null insert result leaves result true and clips unchanged.
                clips = clipInsertResult.getClipModels();
                result = clips.size() > 0;
                this.result = clipInsertResult.getInsertLog().toString();
            }
        }

        // The workspace refresh runs only after a successful non-replace insert, and only when a
        // workspace is attached.
        if (result && !replace && getWorkSpace() != null) {
            getWorkSpace().getWorkSpace().getClipApi().refreshClips();
        }

        // 特殊序列插入的后处理
        if (syncEffects && clipInsertOpEffect != null) {
            // 先更新操作附属的操作
            ThemeUpdateOperate themeUpdateOperate = new ThemeUpdateOperate();
            // The theme step receives the inserted models.
            themeUpdateOperate.setThemeClips(clips);
            themeUpdateOperate.executeSimple(engine);
            transitionMap.putAll(themeUpdateOperate.getTransitionMap());

            // This overwrites result, so with syncEffects the shifter's outcome alone decides the
            // return value.
            result = clipInsertOpEffect.executeSimple(engine);
            modifyEffects = clipInsertOpEffect.getChangedEffects();
        }
        return result;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        return false;
    }

    @Override
    public boolean canUndo() {
        return enabled;
    }

    /**
     * Undo swaps the storyboard back, unless this runs as a step of another operation.
     */
    @Override
    public boolean needsEngineRebuild() {
        return enabled;
    }

    public int getPosition() {
        return position;
    }

    public String getResultText() {
        return result;
    }

    public List<ClipModelV2> getClips() {
        return clips;
    }

    public boolean isReplace() {
        return replace;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        // Both branches ask for a full clip reload. The busy run also reports the changed effects;
        // other runs add an empty effect record.
        if (isBusy()) {
            res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
            res.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, modifyEffects));
        } else {
            res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
            res.add(new BaseOperate.EffectModify());
        }
        return res;
    }

    @Override
    public List<EffectDataModel> getModifyEffectList() {
        return modifyEffects;
    }

    @Override
    public boolean isDeferred() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        // Seeks to the insertion time computed from the storyboard after the change.
        refreshEvent.seekTime = computeInsertTime(engine, position);
        return refreshEvent;
    }

    public final boolean applyTransition(int index, LayerInfo layerInfo, IEngine engine) {
        if (engine == null) {
            return false;
        }

        if (TextUtils.isEmpty(layerInfo.name)) {
            // A null or empty name gets the default transition asset path before the storyboard
            // call.
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }

        return StoryboardClips.setClipTransition(engine.getStoryboard(), index, layerInfo);
    }

    @Override
    public int getOperateType() {
        return 0;
    }

    /**
     * 计算插入后播放器的定位时间
     *
     * @param engine      工程引擎
     * @param insertIndex 插入位置
     * @return 定位时间
     */
    public static int computeInsertTime(IEngine engine, int insertIndex) {
        // Example: insertIndex 2 with a cover gives clipIndex 3, and the time is the start of clip 3 + 1. An
        // index at or past the clip count falls back to the total duration.
        if (engine.getStoryboard().getClipCount() > insertIndex) {
            // 存在封面时索引后移一位
            int clipIndex = insertIndex + ((ThemeUtil.getCover(engine.getStoryboard()) != null) ? 1 : 0);
            return engine.getClipApi().getClipIndexByPos(clipIndex) + 1;
        }
        return engine.getStoryboard().getDuration();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
