/*
 * Passes one speed value to a single clip at index or, with applyToAll, to each qualifying clip of
 * a cloned clip list, then rebuilds the dependent engine state. executeSimple drives each clip
 * through the same steps. It converts keyframe times and measures the curve length, calls
 * applyToClip, and runs ClipReopenOperate. It then rescales and rewrites keyframes through
 * ClipKeyframeOperate and shifts keyframes of flipped clips through ClipKeyframeShiftOperate.
 * After all clips, a ThemeUpdateOperate fills transitionMap, and an optional StretchWork adds to
 * updatedEffects and removedEffects. createRefreshEvent later reads clips and index to seek the
 * rebuilt player to the edited clip.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.effect.shift.StretchWork;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.keyframe.util.KeyFrameUtils;
import app.media3.MediaFileUtils;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

public class ClipBatchOperate extends BaseClipOperate {

    /**
     * US symbols keep the decimal separator a dot on any device locale, so 1.5 formats as "1.50".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public int index;
    public List<ClipModelV2> clips;
    public float value;
    /**
     * Only read inside the applyToAll loop, where true limits the work to the clip at index.
     */
    public boolean onlyCurrent = false;
    public boolean keyframed = false;
    /**
     * Only the single-clip path checks this, through setReopenClips; the applyToAll loop reopens
     * every processed clip regardless.
     */
    public boolean reopenClips;
    public boolean applyToAll;
    public boolean applyChanges;
    public boolean enabled;
    /**
     * Holds a storyboard time computed in createRefreshEvent and used as the seek time, not a clip
     * index.
     */
    public int refreshIndex = 0;
    /**
     * Clone of the last clip handled by applyToClip, carrying the engine's timeline start and
     * length and the enabled flag.
     */
    public ClipModelV2 clip;


    public ClipBatchOperate(List<ClipModelV2> clips, int index, float value, boolean applyToAll, boolean enabled,
            boolean keyframed) {
        this.index = index;
        try {
            // A Throwable thrown while cloning is swallowed and leaves clips null.
            this.clips = clips == null ? null : ClipModelV2.cloneExcludingEndFilm(clips);
        } catch (Throwable ignored) {
        }
        this.value = value;
        this.applyToAll = applyToAll;
        this.enabled = enabled;
        this.keyframed = keyframed;
    }

    @Override
    public int getOperateType() {
        return 7;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifies.add(new BaseOperate.EffectModify());
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        // The clip's unique id is mapped to its current engine index, and the storyboard time of
        // that index becomes both refreshIndex and the seek time.
        refreshIndex = StoryboardClips.getClipTime(engine.getStoryboard(), engine.getClipApi().getClipIndexByFile(clips.get(index).getUniqueId()));
        event.seekTime = refreshIndex;
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        StretchWork stretchWork = null;
        // StretchWork is constructed before any storyboard edit below, but it is only executed at
        // the end.
        if (keyframed) {
            stretchWork = new StretchWork(engine, index, value, applyToAll);
        }
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }

        // ok is combined with non-short-circuit &, so every later step still runs after a failure
        // and the final result is false if any step failed.
        boolean ok = true;
        if (applyToAll) {
            for (int i = 0; i < clips.size(); i++) {
                if (onlyCurrent && index != i) {
                    continue;
                }
                ClipModelV2 clip = clips.get(i);
                // Skips null entries, end-film clips, and clips that are neither looped nor named
                // as GIF files by MediaFileUtils.
                if (clip == null || clip.isEndFilmClip() || !(clip.isLooped() || MediaFileUtils
                        .isGifName(clip.getFilePath()))) {
                    continue;
                }
                ClipModelV2 oldClipModel;

                // curveLength starts as the adjusted length. With more than one point and key
                // attributes, keyframe times are converted first, and the length becomes the
                // second value of getCurveRange2 over 0 to that length.
                int curveLength = clip.getAdjustedLength();
                if (clip.getPoints() != null && clip.getPoints().length > 1 && clip.hasKeyAttributes()) {
                    KeyFrameUtils.convertKeyFrameTimes(storyboard, clip, i, true);
                    QRange qRange = new QRange(0, curveLength);
                    curveLength = StoryboardClips.getCurveRange2(storyboard, i, qRange, false).get(1);
                }

                // Unlike the single-clip path, reopening runs for every processed clip, and &
                // evaluates both calls even when applyToClip fails.
                ok = ok & applyToClip(storyboard, i, enabled) & new ClipReopenOperate(clips, i, applyChanges)
                        .executeSimple(engine);

                ClipModelV2 curModel = null;
                if (clip.hasKeyAttributes()) {
                    oldClipModel = clip;
                    curModel = StoryboardClips.getClipModel(engine.getStoryboard(), i);
                    // The engine model read after the speed change gives the new span, for example
                    // a timeline length of 6000 minus a keyframe duration of 1000 gives 5000.
                    int newLength = curModel.getTimelineLength() - curModel.getKeyframeSet().duration;
                    // A zero curveLength skips both the rescale and the keyframe write.
                    if (curveLength != 0) {
                        KeyFrameUtils.scaleKeyFrameTimesByRatio(oldClipModel, curveLength, newLength);
                        new ClipKeyframeOperate(oldClipModel, null, i).executeSimple(engine);
                    }
                }

                if (clip.isFlipped()) {
                    // Reuses the model fetched in the keyframe branch and fetches it only when
                    // that branch did not run.
                    if (curModel == null) {
                        curModel = StoryboardClips.getClipModel(engine.getStoryboard(), i);
                    }
                    // 更新音轨
                    new ClipKeyframeShiftOperate(i, getOperateType(), curModel).executeSimple(engine);
                }
            }
        } else {
            ClipModelV2 oldClipModel;
            // This path skips the loop's null, end-film and looped or GIF checks, so index must
            // point at a valid clip.
            ClipModelV2 clip = clips.get(index);
            int curveLength = clip.getAdjustedLength();
            if (clip.getPoints() != null && clip.getPoints().length > 1 && clip.hasKeyAttributes()) {
                KeyFrameUtils.convertKeyFrameTimes(storyboard, clip, index, true);
                QRange qRange = new QRange(0, curveLength);
                curveLength = StoryboardClips.getCurveRange2(storyboard, index, qRange, false).get(1);
            }

            ok = ok & applyToClip(storyboard, index, enabled);
            if (reopenClips) {
                ok = ok & new ClipReopenOperate(clips, index, applyChanges).executeSimple(engine);
            }

            ClipModelV2 curModel = null;
            if (clip.hasKeyAttributes()) {
                oldClipModel = clip;
                curModel = StoryboardClips.getClipModel(engine.getStoryboard(), index);
                int newLength = curModel.getTimelineLength() - curModel.getKeyframeSet().duration;
                if (curveLength != 0) {
                    KeyFrameUtils.scaleKeyFrameTimesByRatio(oldClipModel, curveLength, newLength);
                    new ClipKeyframeOperate(oldClipModel, null, index).executeSimple(engine);
                }
            }

            if (clip.isFlipped()) {
                if (curModel == null) {
                    curModel = StoryboardClips.getClipModel(engine.getStoryboard(), index);
                }
                // 更新音轨
                new ClipKeyframeShiftOperate(index, getOperateType(), curModel).executeSimple(engine);
            }
        }

        // Runs once after all clip edits, and its transitions are merged into the inherited
        // transitionMap.
        ThemeUpdateOperate themeUpdateOperate = new ThemeUpdateOperate();
        themeUpdateOperate.executeSimple(engine);
        transitionMap.putAll(themeUpdateOperate.getTransitionMap());

        if (stretchWork != null) {
            // Changed effects are appended rather than assigned, so results of other steps on
            // these lists are kept.
            ok = ok & stretchWork.executeSimple(engine);
            updatedEffects.addAll(stretchWork.getChangedEffects());
            removedEffects.addAll(stretchWork.getBoundEffects());
        }
        return ok;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    /**
     * value goes to setClipSpeed, and the speed flag is set only when that call returns 0. The
     * engine clip is changed before the list bounds are checked, so false can follow a changed
     * clip.
     */
    public final Boolean applyToClip(QStoryboard storyboard, int clipIndex, boolean enabled) {
        boolean ok = true;
        QClip clip = StoryboardClips.getClip(storyboard, clipIndex);
        if (clip == null) {
            return false;
        }
        float clipSpeed = value;
        if (StoryboardClips.setClipSpeed(storyboard, clipIndex, clipSpeed) == 0) {
            ClipUtilsKt.setSpeedFlag(clip, clipSpeed, enabled);
        }
        // The bounds check comes after setClipSpeed, so it only decides the return value and
        // whether the model clone is updated.
        if (clips != null && clips.size() > clipIndex) {
            try {
                this.clip = clips.get(clipIndex).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Property 12292 is read as a QRange whose first value becomes the clone's timeline
            // start and whose second becomes its timeline length.
            QRange range = (QRange) clip.getProperty(12292);

            int timelineStart = range.get(0);
            int timelineLength = range.get(1);

            this.clip.setTimelineStart(timelineStart);
            this.clip.setTimelineLength(timelineLength);
            this.clip.setEnabled(enabled);
        } else {
            ok = false;
        }

        return ok;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    public List<ClipModelV2> getClips() {
        return clips;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setReopenClips(boolean reopenClips) {
        this.reopenClips = reopenClips;
    }

    public void setApplyChanges(boolean applyChanges) {
        this.applyChanges = applyChanges;
    }

    /**
     * Both redo and executeComplex report no support, so this operation offers no undo or redo
     * path.
     */
    @Override
    public boolean canRedo() {
        return false;
    }
}
