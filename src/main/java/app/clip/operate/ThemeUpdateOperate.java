/*
 * Re-synchronises transitions with the storyboard. executeSimple reads every clip model from the
 * storyboard, and applyThemeEdges walks the head, each clip pair and then the tail. Where a
 * transition still fits, its settings go into transitionMap, often only when they differ from the
 * engine's copy. Where it no longer fits, the edge is reset through applyTransitionFor to the
 * default transition with zero values. executeComplex returns false, and no modifies or refresh
 * event are produced.
 */
package app.clip.operate;

import android.text.TextUtils;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.clip.LayerInfo;
import app.effect3.StoryboardClips;
import boundary.ClipBoundaryUtils;
import app.effect4.ClipUtilsKt;
import app.effect4.ThemeUtil;
import jallarix.engine.storyboard.QStoryboard;

public class ThemeUpdateOperate extends BaseClipOperate {
    /**
     * Only stored and returned by its accessors; nothing in this class branches on it.
     */
    public boolean reversed = false;
    /**
     * Clips whose transitions are always recorded during the pair walk, matched by unique id;
     * filled through setThemeClips.
     */
    public List<ClipModelV2> themeClips = new ArrayList<>();

    public ThemeUpdateOperate() {
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public int getWorkType() {
        return 20;
    }

    @Override
    public List<Modify> createModifies() {
        return null;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        return null;
    }

    @Override
    public boolean executeSimple(IEngine engineWorkSpace) {
        return applyThemeTransitions(engineWorkSpace);
    }

    @Override
    public boolean executeComplex(IEngine engineWorkSpace) {
        return false;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Like the other helpers, fills an empty layerInfo name with the default path in place, and
     * records a copy in transitionMap only on success.
     */
    public final boolean applyTailTransition(String themeName, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        boolean ret = (ClipUtilsKt.setTransition(ThemeUtil.getBackCover(storyboard), layerInfo));
        if (ret) {
            // The range index is the clip count, plus one for a theme first clip, plus one more: 4
            // clips with a head give 6.
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard,
                    engines.getStoryboard().getClipCount() + (engines.getTheme().getFirstClip() != null ? 1 : 0) + 1);
            LayerInfo transition = new LayerInfo(layerInfo);
            transitionMap.put(themeName, transition);
        }
        return ret;
    }

    public final boolean applyHeadTransition(String themeName, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        boolean ret = (ClipUtilsKt.setTransition(ThemeUtil.getCover(storyboard), layerInfo));
        if (ret) {
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard, 0);
            LayerInfo transition = new LayerInfo(layerInfo);
            transitionMap.put(themeName, transition);
        }
        return ret;
    }

    public final boolean applyClipTransition(String themeName, int clipIndex, LayerInfo layerInfo, IEngine engines) {
        if (engines == null) {
            return false;
        }
        QStoryboard storyboard = engines.getStoryboard();
        if (TextUtils.isEmpty(layerInfo.name)) {
            layerInfo.name = "assets_android://jallarix/transition/0300000000000000.xyt";
        }
        boolean ret = StoryboardClips.setClipTransition(storyboard, clipIndex, layerInfo);
        if (ret) {
            // The clip index gets the same offset a theme first clip adds: clipIndex 0 with a head
            // is computed at 1.
            ClipUtilsKt.calcTransitionRange(layerInfo, storyboard, clipIndex + (engines.getTheme().getFirstClip() != null ? 1 : 0));
            LayerInfo transition = new LayerInfo(layerInfo);
            transitionMap.put(themeName, transition);
        }
        return ret;
    }

    /**
     * Always returns true; write failures inside applyThemeEdges are not reported.
     */
    public final boolean applyThemeTransitions(IEngine engines) {
        List<ClipModelV2> clipModels = StoryboardClips.getAllClipModels(engines.getStoryboard());
        applyThemeEdges(clipModels, engines);
        return true;
    }

    /**
     * Returns realTimeDuration when either clip is null; otherwise 5000 when both clips reach
     * 10000 ms, else half the shorter one, so 900 and 3000 give 450.
     */
    public final int computeOverlap(ClipModelV2 leftClip, ClipModelV2 rightClip, int realTimeDuration) {
        if (leftClip == null || rightClip == null) {
            return realTimeDuration;
        }
        int leftDuration = leftClip.getTimelineLength();
        int rightDuration = rightClip.getTimelineLength();
        if (leftDuration >= 10000 && rightDuration >= 10000) {
            return 5000;
        }
        return (int) (1.0f * (float) (leftDuration > rightDuration ? rightDuration : leftDuration) / 2.0f);
    }

    public final void applyThemeEdges(List<ClipModelV2> clipModels, IEngine engines) {
        ClipModelV2 headClip = ClipBoundaryUtils.getHeadClip(engines.getStoryboard());
        ClipModelV2 tailClip = ClipBoundaryUtils.getTailClip(engines.getStoryboard());
        boolean hasHeadClip = headClip != null;
        boolean hasTailClip = tailClip != null;

        // The head is checked only when it carries a named transition with positive duration and
        // there are user clips. If both the head and the first clip are at least 300 ms long, the
        // head settings are recorded only when their range differs from the theme's first clip;
        // otherwise the head is reset to the default.
        if (hasHeadClip && !TextUtils.isEmpty(headClip.getKeyframeSet().name) && headClip.getKeyframeSet().duration > 0 && clipModels.size() > 0) {
            ClipModelV2 first = clipModels.get(0);
            if (first != null && headClip.getTimelineLength() >= 300 && first.getTimelineLength() >= 300) {
                ClipModelV2 curStartClip = engines.getTheme().getFirstClip();
                if (curStartClip != null && !curStartClip.getKeyframeSet().isSameRange(headClip.getKeyframeSet())) {
                    transitionMap.put("THEME_START", headClip.getKeyframeSet());
                }
            } else {
                applyTransitionFor(engines, "THEME_START", 0, new LayerInfo("assets_android://jallarix/transition/0300000000000000.xyt", 0, 0, 1.0f));
            }
        }
        // Clips without a named transition, or with zero duration, are skipped. When a tail
        // exists, the last clip ends the walk because the tail block handles it; without a tail,
        // the last clip has no next clip and falls to the reset branch.
        for (int i = 0; i < clipModels.size(); i++) {
            ClipModelV2 model = clipModels.get(i);
            ClipModelV2 nextModel = null;
            if (model == null || TextUtils.isEmpty(model.getKeyframeSet().name) || model.getKeyframeSet().duration == 0) {
                continue;
            }
            if (i + 1 == clipModels.size()) {
                if (hasTailClip) {
                    break;
                }
            } else {
                nextModel = clipModels.get(i + 1);
            }
            // For a pair where both clips are at least 300 ms long, a non-theme clip is recorded
            // only if the engine's copy, looked up by unique id, has a different range; a theme
            // clip is always recorded.
            if (nextModel != null && model.getTimelineLength() >= 300 && nextModel.getTimelineLength() >= 300) {
                ClipModelV2 modelV2 = engines.getClipApi().getClipByUuid(model.getUniqueId());
                if (!isThemeClip(model.getUniqueId())) {
                    if (modelV2 != null && !modelV2.getKeyframeSet().isSameRange(model.getKeyframeSet())) {
                        transitionMap.put(model.getUniqueId(), model.getKeyframeSet());
                    }
                    continue;
                }
                transitionMap.put(model.getUniqueId(), model.getKeyframeSet());
            } else {
                // Pairs too short for a transition, and the last clip when there is no tail, are
                // reset to the default transition with zero values.
                applyTransitionFor(engines, model.getUniqueId(), i, new LayerInfo("assets_android://jallarix/transition/0300000000000000.xyt", 0, 0, 1.0f));
            }
        }
        // Unlike the head check, the tail is tested only for positive duration, not for a
        // transition name.
        if (hasTailClip && clipModels.size() > 0 && tailClip.getKeyframeSet().duration > 0) {
            ClipModelV2 last = clipModels.get(clipModels.size() - 1);
            if (last != null && tailClip.getTimelineLength() >= 300 && last.getTimelineLength() >= 300) {
                ClipModelV2 curEndClip = engines.getTheme().getCurrentClip();
                if (curEndClip != null && !curEndClip.getKeyframeSet().isSameRange(tailClip.getKeyframeSet())) {
                    transitionMap.put("THEME_END", tailClip.getKeyframeSet());
                }
            } else {
                applyTransitionFor(engines, "THEME_END", 0, new LayerInfo("assets_android://jallarix/transition/0300000000000000.xyt", 0, 0, 1.0f));
            }
        }
    }

    public final boolean applyTransitionFor(IEngine engineWorkSpace, String modelId, int clipIndex, LayerInfo layerInfo)  {
        // Dispatches on the id: THEME_START goes to the cover, THEME_END to the back cover, and
        // any other id to the clip at clipIndex.
        if (modelId.equals("THEME_START")) {
            return applyHeadTransition(modelId, layerInfo, engineWorkSpace);
        } else if (modelId.equals("THEME_END")) {
            return applyTailTransition(modelId, layerInfo, engineWorkSpace);
        } else {
            return applyClipTransition(modelId, clipIndex, layerInfo, engineWorkSpace);
        }
    }

    public final boolean isThemeClip(String uniqueId) {
        // Linear scan by unique id; an empty list or an empty id gives false.
        if (themeClips.isEmpty() || TextUtils.isEmpty(uniqueId)) {
            return false;
        }
        for (ClipModelV2 model : themeClips) {
            if (model != null && !TextUtils.isEmpty(model.getUniqueId())) {
                if (model.getUniqueId().equals(uniqueId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setThemeClips(List<ClipModelV2> themeClips) {
        // A null or empty argument is ignored and the current list is kept; a non-empty one
        // replaces the contents with its references.
        if (themeClips == null || themeClips.isEmpty()) {
            return;
        }
        this.themeClips.clear();
        this.themeClips.addAll(themeClips);
    }
}
