/*
 * Applies a theme transition to one boundary or, for overlay templates, across every adjacent clip
 * pair plus head and tail. The single boundary is the theme head, the theme tail, or the clip
 * found by themeName. executeSimple runs applyTransition with normalConfig and executeComplex with
 * reverseConfig, and both clear the shared result collections first. applyTransition snapshots the
 * clip models on the first run, picks a branch, and writes each transition through
 * applyHeadTransition, applyTailTransition or applyClipTransition, which record a copy in
 * transitionMap. Neighbours with keyframes are trimmed and rewritten via ClipKeyframeOperate, and
 * a LabelWork pass feeds modifyEffects and removedEffects for createModifies.
 */
package app.clip.operate;

import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect.shift.LabelWork;
import app.keyframe.util.KeyFrameUtils;
import app.clip.LayerInfo;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.ThemeUtil;
import jallarix.engine.storyboard.QStoryboard;

public class ThemeTransitionOperate extends BaseClipOperate {

    public List<ClipModelV2> updatedClips = new ArrayList<>();//主题动画需要更新变换的片段
    public List<ClipModelV2> originalClips; //可叠加模版操作前数据源集合（用于撤销操作）
    public List<ClipModelV2> clipsSnapshot; //操作前数据源集合（撤销时替换当前片段列表）
    /**
     * Position of the clip found by themeName; the non-overlay branch and the range lookup after
     * execute use it, and the overlay loop recomputes it on every pass.
     */
    public int currentIndex;
    public int transitionType;
    /**
     * Set on every run that does not take the non-overlay THEME_START or THEME_END path, to
     * whether the theme currently has a first clip.
     */
    public boolean hasHeadClip = false;
    /**
     * Range of the edited clip, refreshed after each successful non-overlay run; its position
     * becomes the seek time.
     */
    public VeRange range = new VeRange();
    /**
     * When true, the overlay loop leaves the pair that starts at currentIndex untouched.
     */
    public boolean skipCurrent = false;

    /**
     * Path of the last transition written; it starts as reverseConfig's name, or as the default
     * asset path when that name is empty.
     */
    public String transitionPath;

    public LayerInfo normalConfig;
    public LayerInfo reverseConfig;
    public String themeName;
    public boolean isOverlay;  //是否是可叠加模版，实现逻辑与其他模版不同
    public int transitionDuration;
    /**
     * Minimum timeline length that both clips of a pair, or a theme edge and its neighbour, must
     * reach before the overlay branch adds a transition between them.
     */
    public final static int MIN_DURATION = 300;
    //可叠加模版操作前需要保存操作前片段是否有主题信息
    public ClipModelV2 savedStartClip;
    /**
     * Like savedStartClip, stays null when the theme had no such clip or cloning threw; a reverse
     * run then skips restoring that edge.
     */
    public ClipModelV2 savedEndClip;

    public ThemeTransitionOperate(String themeName,
                                  LayerInfo normalConfig,
                                  LayerInfo reverseConfig,
                                  boolean isOverlay) {
        this.themeName = themeName;
        // Both configs are copied, so changes made here, such as filling an empty name or capping
        // the duration, do not reach the caller's objects.
        this.normalConfig = new LayerInfo(normalConfig);
        this.reverseConfig = new LayerInfo(reverseConfig);
        this.isOverlay = isOverlay;
        this.transitionPath = this.reverseConfig.name;
        if (TextUtils.isEmpty(transitionPath)) {
            transitionPath = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        this.transitionType = this.reverseConfig.layer;
    }

    /**
     * Four modifies in a fixed order: clip model updates, the transition map, deleted effects,
     * then updated effects. All four come from the collections filled by the last execute.
     */
    @Override
    public List<Modify> createModifies() {
        List<Modify> modifyList = new ArrayList<>();
        ClipModify modify = new ClipModify(ModifyType.MODIFY_TYPE_UPDATE, updatedClips);
        modifyList.add(modify);
        EffectMapModify effectMapModify = new EffectMapModify(getTransitionMap());
        modifyList.add(effectMapModify);
        EffectModify effectDel = new EffectModify(ModifyType.MODIFY_TYPE_DEL, removedEffects);
        modifyList.add(effectDel);
        EffectModify effectModify = new EffectModify(ModifyType.MODIFY_TYPE_UPDATE, modifyEffects);
        modifyList.add(effectModify);
        return modifyList;
    }

    /**
     * Always asks for a full rebuild; the seek time is set only when the stored range position is
     * positive.
     */
    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        int seekTime = range.getPosition();
        if (seekTime > 0) {
            refreshEvent.seekTime = seekTime;
        }
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return refreshEvent;
    }

    /**
     * The four collections are cleared first because the helpers only append to them; without
     * this, a reverse after a forward run would report both runs. The range is refreshed only
     * after a successful non-overlay run.
     */
    @Override
    public boolean executeSimple(IEngine engineWorkSpace) throws CloneNotSupportedException {
        updatedClips.clear();
        transitionMap.clear();
        modifyEffects.clear();
        removedEffects.clear();

        boolean result = applyTransition(engineWorkSpace, normalConfig, false);
        if (result && !isOverlay) {
            range = StoryboardClips.getClipRange(engineWorkSpace.getStoryboard(), themeName, currentIndex);
        }
        return result;
    }

    /**
     * Same as executeSimple, but with reverseConfig and reverse set to true, which makes
     * applyTransition read the clip snapshot instead of the live list.
     */
    @Override
    public boolean executeComplex(IEngine engineWorkSpace) throws CloneNotSupportedException {
        updatedClips.clear();
        transitionMap.clear();
        modifyEffects.clear();
        removedEffects.clear();

        boolean result = applyTransition(engineWorkSpace, reverseConfig, true);
        if (result && !isOverlay) {
            range = StoryboardClips.getClipRange(engineWorkSpace.getStoryboard(), themeName, currentIndex);
        }
        return result;
    }

    @Override
    public boolean needsStoryboard() {
        return true;
    }

    @Override
    public boolean needsEngineRebuild() {
        // A rebuild is needed when the reverse transition has no name, or for any overlay
        // template.
        if ((this.reverseConfig != null && TextUtils.isEmpty(this.reverseConfig.name)) || this.isOverlay) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public int getWorkType() {
        return 5;
    }

    /**
     * For the non-overlay head and tail names it returns the helper's result, and for a named clip
     * the single transition result. Overlay runs return true whatever each pair returns. The
     * THEME_START and THEME_END names are treated specially only for non-overlay templates; with
     * an overlay template they go through the overlay branch.
     */
    public final boolean applyTransition(IEngine engines, LayerInfo layerInfo, boolean reverse) throws CloneNotSupportedException {
        LabelWork transField = new LabelWork(engines, themeName, layerInfo, isOverlay);
        boolean result = true;
        if (!isOverlay && themeName.equals("THEME_START")) {
            return applyHeadThemeTransition(engines, layerInfo, transField);
        } else if (!isOverlay && themeName.equals("THEME_END")) {
            return applyTailThemeTransition(engines, layerInfo, transField);
        } else {
            ClipModelV2 headClip = engines.getTheme().getFirstClip();
            hasHeadClip = headClip != null;
            ClipModelV2 tailClip = engines.getTheme().getCurrentClip();
            boolean hasTailClip = tailClip != null;
            List<ClipModelV2> clipModels = engines.getClipApi().getClipList();
            List<ClipModelV2> clipModelList = new ArrayList<>();
            // The snapshot is cloned only while isApplied is false, so the reverse pass works on
            // the models as they were before the first run.
            if (!isApplied()) {
                clipsSnapshot = ClipModelV2.cloneList(clipModels);
            }
            if (reverse) {
                // 撤销操作
                clipModels = clipsSnapshot;
            }
            if (!isOverlay) {
                currentIndex = engines.getClipApi().getClipIndexByFile(themeName);
                // The clip at currentIndex is the left side of the transition; the clip at
                // nextClipIndex is the right side, and it is null when the current clip is the
                // last one.
                ClipModelV2 curClipModel = clipModels.get(currentIndex);
                ClipModelV2 nextClipModel = null;
                int nextClipIndex = currentIndex + 1;
                if (clipModels.size() > nextClipIndex) {
                    nextClipModel = clipModels.get(nextClipIndex);
                }
                // For the last clip, when a theme tail exists, the transition goes on the tail
                // under the THEME_END key instead of on the clip itself.
                boolean isTailClip = currentIndex == clipModels.size() - 1 && hasTailClip;
                if (isTailClip) {
                    result = applyTailTransition("THEME_END", layerInfo, engines);
                } else {
                    if (curClipModel.hasKeyAttributes()
                            || null != nextClipModel && nextClipModel.hasKeyAttributes()) {
                        //片段带关键帧属性时，同步调整相邻片段的关键帧
                        KeyFrameUtils.trimCrossKeyFrames(curClipModel, nextClipModel, layerInfo, engines);
                        // Both clips are rewritten by ClipKeyframeOperate after trimming, but only
                        // the next clip is queued here; the current one is queued after its
                        // transition succeeds.
                        new ClipKeyframeOperate(curClipModel, null, currentIndex).executeSimple(engines);
                        if (nextClipModel != null) {
                            updatedClips.add(nextClipModel);
                            new ClipKeyframeOperate(nextClipModel, null, nextClipIndex).executeSimple(engines);
                        }
                    }
                    result = applyClipTransition(themeName, currentIndex, layerInfo, engines);
                }
                // On success the transition settings are copied into the current model, except in
                // the tail case, so that the model list matches the storyboard.
                if (result) {
                    transitionDuration = layerInfo.duration;
                    if (!isTailClip) {
                        curClipModel.getKeyframeSet().copyFrom(layerInfo);
                        updatedClips.add(curClipModel);
                    }
                    // Walks forward from the next clip, recording each clip whose storyboard
                    // keyframe set differs from its model, and stops at the first match or null.
                    // With five clips and currentIndex 1, indexes 2, 3 and 4 are compared until
                    // one of them matches.
                    for (int index = currentIndex + 1; index < clipModels.size(); index++) {
                        ClipModelV2 clipModel = clipModels.get(index);
                        ClipModelV2 modelV2 = StoryboardClips.getClipModel(engines.getStoryboard(), index);
                        if (clipModel != null && modelV2 != null && !clipModel.getKeyframeSet().equals(modelV2.getKeyframeSet())) {
                            transitionMap.put(modelV2.getUniqueId(), modelV2.getKeyframeSet());
                        } else {
                            break;
                        }
                    }
                }
            } else {
                // Originals and head/tail clones are saved only before the first application; the
                // reverse branch restores from them.
                if (!isApplied()) {
                    originalClips = ClipModelV2.cloneList(clipModels);
                    if (hasHeadClip) {
                        try {
                            // A failed clone is ignored and leaves the saved clip null.
                            savedStartClip = headClip.clone();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (hasTailClip) {
                        try {
                            savedEndClip = tailClip.clone();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                if (!reverse) {
                    // Head and tail transitions need both the theme edge clip and the adjacent
                    // user clip to be at least MIN_DURATION long; their return values do not
                    // change the result.
                    if (hasHeadClip && clipModels.size() > 0) {
                        ClipModelV2 first = clipModels.get(0);
                        if (headClip.getTimelineLength() >= MIN_DURATION && first.getTimelineLength() >= MIN_DURATION) {
                            applyHeadTransition("THEME_START", layerInfo, engines);
                        }
                    }
                    if (hasTailClip && clipModels.size() > 0) {
                        ClipModelV2 last = clipModels.get(clipModels.size() - 1);
                        if (tailClip.getTimelineLength() >= MIN_DURATION && last.getTimelineLength() >= MIN_DURATION) {
                            applyTailTransition("THEME_END", layerInfo, engines);
                        }
                    }
                    // Read once, so every pair is capped against the incoming duration even though
                    // layerInfo.duration is overwritten for each pair; after the loop, layerInfo
                    // holds the last pair's value.
                    int baseDuration = layerInfo.duration;
                    for (int i = 0; i < clipModels.size(); i++) {
                        // Recomputed on every pass; inside the loop it only matters for the
                        // skipCurrent check.
                        currentIndex = engines.getClipApi().getClipIndexByFile(themeName);
                        if (skipCurrent && i == currentIndex) {
                            continue;
                        }
                        ClipModelV2 model = clipModels.get(i);
                        // The last clip has no right neighbour, so the loop ends there; the tail
                        // transition was handled above.
                        if (i + 1 == clipModels.size()) {
                            break;
                        }
                        ClipModelV2 nextModel = clipModels.get(i + 1);
                        if (model != null && nextModel != null) {
                            if (model.getTimelineLength() >= MIN_DURATION && nextModel.getTimelineLength() >= MIN_DURATION) {
                                // Each pair gets the lesser of its own overlap and the template
                                // duration. For clips of 2000 and 1200 ms the overlap is 600, so a
                                // duration of 1000 becomes 600 for that pair only.
                                layerInfo.duration = Math.min(computeOverlap(model.getTimelineLength(), nextModel.getTimelineLength()), baseDuration);
                                if (model.hasKeyAttributes() || nextModel.hasKeyAttributes()) {
                                    //片段带关键帧属性时，同步调整相邻片段的关键帧
                                    KeyFrameUtils.trimCrossKeyFrames(model, nextModel, layerInfo, engines);
                                    new ClipKeyframeOperate(model, null, i).executeSimple(engines);
                                    updatedClips.add(nextModel);
                                    new ClipKeyframeOperate(nextModel, null, i + 1).executeSimple(engines);
                                }
                                // The model takes the possibly capped settings, and is queued for
                                // update, only when the storyboard accepted the transition.
                                if (applyClipTransition(model.getUniqueId(), i, layerInfo, engines)) {
                                    model.getKeyframeSet().copyFrom(layerInfo);
                                    updatedClips.add(model);
                                }
                            }
                        }
                    }
                } else {
                    // Reverse replays each original clip's own saved transition settings at its
                    // index, then restores the head and tail from the saved clones, if any.
                    for (int i = 0; i < originalClips.size(); i++) {
                        ClipModelV2 clipModel = originalClips.get(i);
                        ClipModelV2 nextClipModel = null;
                        int nextClipIndex = i + 1;
                        if (clipModels.size() > nextClipIndex) {
                            nextClipModel = originalClips.get(nextClipIndex);
                        }
                        if (clipModel.hasKeyAttributes()
                                || null != nextClipModel && nextClipModel.hasKeyAttributes()) {
                            //片段带关键帧属性时，同步调整相邻片段的关键帧
                            KeyFrameUtils.trimCrossKeyFrames(clipModel, nextClipModel, layerInfo, engines);
                            new ClipKeyframeOperate(clipModel, null, i).executeSimple(engines);
                            if (nextClipModel != null) {
                                updatedClips.add(nextClipModel);
                                new ClipKeyframeOperate(nextClipModel, null, nextClipIndex).executeSimple(engines);
                            }
                        }
                        // Here the clip's own keyframe set is passed as layerInfo, so the helper
                        // may fill in an empty name on it in place.
                        if (applyClipTransition(clipModel.getUniqueId(), i, clipModel.getKeyframeSet(), engines)) {
                            updatedClips.add(clipModel);
                        }
                    }
                    if (savedStartClip != null) {
                        applyHeadTransition("THEME_START", savedStartClip.getKeyframeSet(), engines);
                    }
                    if (savedEndClip != null) {
                        applyTailTransition("THEME_END", savedEndClip.getKeyframeSet(), engines);
                    }
                }
            }
        }
        // The LabelWork pass runs last in this branch, after all transitions are in place; its
        // changed and bound effects are appended for createModifies.
        transField.executeSimple(engines);
        modifyEffects.addAll(transField.getChangedEffects());
        removedEffects.addAll(transField.getBoundEffects());
        return result;
    }

    //    tail transformation.
    public final boolean applyTailThemeTransition(IEngine workSpace, LayerInfo layerInfo, LabelWork transField) throws CloneNotSupportedException {
        // Non-overlay THEME_END path: transitionDuration changes only on success, but the
        // LabelWork pass and the effect collection run either way.
        boolean result = applyTailTransition(themeName, layerInfo, workSpace);
        if (result) {
            transitionDuration = layerInfo.duration;
        }
        transField.executeSimple(workSpace);
        modifyEffects.addAll(transField.getChangedEffects());
        removedEffects.addAll(transField.getBoundEffects());
        return result;
    }


    //    head transformation:
    public final boolean applyHeadThemeTransition(IEngine workSpace, LayerInfo layerInfo, LabelWork transField) throws CloneNotSupportedException {
        // Non-overlay THEME_START path, with the same order as the tail path: transition first,
        // then the LabelWork pass whatever the result.
        boolean result = applyHeadTransition(themeName, layerInfo, workSpace);
        if (result) {
            transitionDuration = layerInfo.duration;
        }
        transField.executeSimple(workSpace);
        modifyEffects.addAll(transField.getChangedEffects());
        removedEffects.addAll(transField.getBoundEffects());
        return result;
    }

    //尾部变换
    public final boolean applyTailTransition(String themeName, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        // An empty name is replaced in place with the default transition path before writing, so
        // the caller's object keeps that path afterwards.
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        boolean ret = (ClipUtilsKt.setTransition(ThemeUtil.getBackCover(storyboard), layerInfo));
        if (ret) {
            transitionPath = layerInfo.name;
            transitionType = layerInfo.layer;
            // The range is computed at the index after the last user clip, counting a theme first
            // clip: 4 clips with a head give index 5, and without a head index 4.
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard,
                    engines.getStoryboard().getClipCount() + (engines.getTheme().getFirstClip() != null ? 1 : 0));
            // A copy is stored, so later edits to layerInfo, such as the per-pair duration cap, do
            // not change what transitionMap holds.
            LayerInfo transition = new LayerInfo(layerInfo);
            transitionMap.put(themeName, transition);
        }
        return ret;
    }

    // 前部变换
    public final boolean applyHeadTransition(String themeName, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        // The head transition goes on the cover, and its range is computed at index 0.
        boolean ret = (ClipUtilsKt.setTransition(ThemeUtil.getCover(storyboard), layerInfo));
        if (ret) {
            transitionPath = layerInfo.name;
            transitionType = layerInfo.layer;
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard, 0);
            LayerInfo transition = new LayerInfo(layerInfo);
            transitionMap.put(themeName, transition);
            // Also records the first user clip's storyboard keyframe set when it differs from the
            // model; the clip list must not be empty here.
            ClipModelV2 firstClip = engines.getClipApi().getClipList().get(0);
            ClipModelV2 modelV2 = StoryboardClips.getClipModel(engines.getStoryboard(), 0);
            if (firstClip != null && modelV2 != null && !firstClip.getKeyframeSet().equals(modelV2.getKeyframeSet())) {
                transitionMap.put(modelV2.getUniqueId(), modelV2.getKeyframeSet());
            }
        }
        return ret;
    }

    //     Compute the overlap duration:
    public int computeOverlap(int leftDuration, int rightDuration) {
        // Two clips of 10000 ms or more always get 5000. Otherwise the result is half the shorter
        // clip, truncated: 10000 and 8001 give 4000.
        if (leftDuration >= 10000 && rightDuration >= 10000) {
            return 5000;
        }
        return (int) (1.0f * (float) (leftDuration > rightDuration ? rightDuration : leftDuration) / 2.0f);
    }

    //中间片段添加变换
    public final boolean applyClipTransition(String themeName, int clipIndex, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        // The transition is written to the clip at clipIndex; the range index is shifted by one
        // when a theme first clip exists, so clipIndex 2 becomes 3.
        boolean ret = StoryboardClips.setClipTransition(storyboard, clipIndex, layerInfo);
        if (ret) {
            transitionPath = layerInfo.name;
            transitionType = layerInfo.layer;
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard, clipIndex + (engines.getTheme().getFirstClip() != null ? 1 : 0));
            LayerInfo transition = new LayerInfo(layerInfo);
            // Keyed by the caller's name, which is themeName for a single clip and the clip's
            // unique id in the overlay loop.
            transitionMap.put(themeName, transition);
        }
        return ret;
    }

    //变换路径
    public String getTransitionPath() {
        return transitionPath;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public VeRange getRange() {
        return range;
    }
}
