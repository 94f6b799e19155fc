/*
 * Splits the clip at splitIndex into two clips at splitTime, with startTime and endTime giving the
 * clip's span on the timeline. executeSimple clones the clip model and inserts the clone right
 * after the original. It then sets source and trim ranges on both halves, splits a speed curve
 * when one exists, and adds fades and transition data. It rebuilds keyframes and sub-plugins for
 * clips with key attributes, reapplies clip animations and the theme, and finally shifts dependent
 * effects through ShiftWork. The refresh event asks for a rebuild that seeks to splitTime.
 */
package app.clip.operate;

import android.text.TextUtils;
import android.util.Log;

import app.clip.LayerInfo;
import app.effect.shift.ShiftWork;
import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect5.ClipAnimationUtils;
import app.keyframe.util.KeyFrameUtils;
import app.media3.MediaFileUtils;
import boundary.ClipBoundaryUtils;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jallarix.engine.base.QRange;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QClip;
import jallarix.utils.QPoint;

public class ClipSplitOperate extends BaseClipOperate {
    public final int splitIndex;
    /**
     * splitTime, startTime and endTime are timeline times. executeSimple converts them into source
     * positions with the clip's speed.
     */
    public final int splitTime;
    public final int startTime;
    public final int endTime;
    /**
     * Returned by needsEngineRebuild and settable through setEnabled.
     */
    public boolean enabled = true;
    /**
     * Set in executeSimple when the clip has more than one curve point. It then switches range,
     * trim and speed handling to the curve-based branches.
     */
    public boolean curved;
    /**
     * When not -1, replaces splitTime - startTime as the cut position handed to the keyframe
     * adjustments.
     */
    public int targetIndex = -1;
    /**
     * Chooses the range scheme. With keepSource, the first half keeps its measured source range
     * and the second half's source starts at 0. Without it, both halves copy the measured range.
     */
    public boolean keepSource = true;

    public ClipSplitOperate(int splitIndex, int splitTime, int startTime, int endTime) {
        this.splitIndex = splitIndex;
        this.splitTime = splitTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The LayerInfo is changed in place, so a caller holding it sees the default name when one was
     * filled in.
     */
    public final boolean applyTransition(QClip clip, LayerInfo transitionInfo) {
        if (TextUtils.isEmpty(transitionInfo.name)) {
            String s = "assets_android://jallarix/transition/0300000000000000.xyt";
            transitionInfo.name = s;
        }
        return ClipUtilsKt.setTransition(clip, transitionInfo);
    }

    public int getSplitIndex() {
        return splitIndex;
    }

    public int getStartTime() {
        return startTime;
    }

    public boolean isKeepSource() {
        return keepSource;
    }

    public void setTargetIndex(int index) {
        this.targetIndex = index;
    }

    public void setKeepSource(boolean keep) {
        this.keepSource = keep;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Maps a curve speed scale to a curve y value from 1 to 100, with 50 at scale 1. Scales below
     * 1 rise toward 100 and scales above 1 fall toward 1. Examples: 0.5 gives 50 + 1 × 50/9 = 55;
     * 2.0 gives (0.5 − 0.1) × 500/9 = 22; 0.1 gives 100; 10 gives 0, raised to 1.
     */
    public final int scaleToPercent(float scaleFactor) {
        int percent;
        if (scaleFactor < 1.0F) {
            percent = (int) (50.0F + (1.0F / scaleFactor - 1.0F) * (50.0F / 9.0F));
            percent = Math.min(percent, 100);
        } else if (scaleFactor > 1.0F) {
            percent = (int) ((1.0F / scaleFactor - 0.1F) * (500.0F / 9.0F));
            percent = Math.max(percent, 1);
        } else {
            percent = 50;
        }
        return percent;
    }

    /**
     * Returns the outPoint of the previous clip's keyframe set. It returns 0 for the first clip, a
     * null engine, a list too short to hold splitIndex, or a previous clip without a keyframe set.
     * The value is added to the first half's end and subtracted from the second half's source end.
     */
    public final int getPreviousClipOffset(IEngine engine) {
        if (engine != null && this.splitIndex > 0) {
            List<ClipModelV2> clips = engine.getClipApi().getClipList();
            if (clips == null || clips.size() <= this.splitIndex) {
                return 0;
            }
            ClipModelV2 prevClip = clips.get(this.splitIndex - 1);
            if (prevClip != null && prevClip.getKeyframeSet() != null) {
                return prevClip.getKeyframeSet().outPoint;
            }
        }
        return 0;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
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
        event.seekTime = splitTime;
        return event;
    }

    @Override
    public boolean executeSimple(final IEngine engine) throws CloneNotSupportedException {
        boolean result;
        // ShiftWork captures the original index and times before anything changes. It only runs at
        // the end, once the animations have succeeded.
        ShiftWork shiftWork = new ShiftWork(engine, this.splitIndex, this.splitTime, this.startTime, this.endTime);
        Log.i("dev", "split ===> " + this.splitIndex);
        ClipModelV2 copyClipModel = null;
        try {
            // Any failure here, including an index past the list, returns false before the
            // storyboard is touched.
            copyClipModel = engine.getClipApi().getClipList().get(this.splitIndex).clone();
        } catch (Throwable ignored) {
        }
        if (copyClipModel == null) {
            return false;
        }
        int mediaFormatType = MediaFileUtils.getFormatType(copyClipModel.getFilePath());
        // This storyboard clip stays the first half throughout. The second half is fetched again
        // after the insert.
        QClip clip = engine.getStoryboard().getClip(this.splitIndex);
        // Example: a range of (1000, 5000) gives fullDuration 1000, duration 5000 and sourceEnd
        // 6000. A negative second value gives sourceEnd -1.
        QRange clipRange = (QRange) clip.getProperty(12318);
        int fullDuration = 0;
        int sourceEnd = 0;
        int duration = 0;
        if (clipRange != null) {
            fullDuration = clipRange.get(0);
            duration = clipRange.get(1);
            sourceEnd = duration < 0 ? -1 : fullDuration + duration;
            duration = clipRange.get(1);
        }
        QRange trimRange = (QRange) clip.getProperty(12292);
        int trimStart = 0;
        if (trimRange != null) {
            trimStart = trimRange.get(0);
        }
        // Timeline values are converted with the clip speed (true here). firstTrimLength and
        // secondTrimPosition below convert back with false.
        float speed = (float) clip.getProperty(12293);
        int splitTime = QUtils.convertPosition(this.splitTime, speed, true);
        int startTime = QUtils.convertPosition(this.startTime, speed, true);
        int endTime = QUtils.convertPosition(this.endTime, speed, true);
        int trimStartOffset = QUtils.convertPosition(trimStart, speed, true);
        int prevClipOffset = getPreviousClipOffset(engine);
        // Example with converted values and no previous offset: fullDuration 1000, startTime 0 and
        // splitTime 3000 give firstEnd 3000 and secondStart 4000. With trimStartOffset 500,
        // secondTrimStart is 4500.
        int firstEnd = splitTime - startTime + prevClipOffset;
        int secondIndex = this.splitIndex + 1;
        int secondStart = fullDuration + splitTime - startTime;
        int secondTrimStart = trimStartOffset + secondStart;
        int secondEnd;
        // For still images other than GIFs, the second half's source end is the range length
        // itself. For other media it is sourceEnd, with -1 passed through before the offset is
        // subtracted.
        if (MediaFileUtils.isNonGifImageType(mediaFormatType) && clipRange != null) {
            secondEnd = clipRange.get(1) - prevClipOffset;
        } else {
            secondEnd = (sourceEnd < 0 ? -1 : sourceEnd) - prevClipOffset;
        }

        QPoint[] secondCurvePoints;
        QPoint[] firstCurvePoints = null;
        // Curve x runs from 0 to 10000 across the clip. splitRatio is the source length up to the
        // split divided by the whole source length. Example: 3000 of 10000 gives ratio 0.3 and
        // splitX 3000.
        if (copyClipModel.getPoints() != null && copyClipModel.getPoints().length > 1) {
            this.curved = true;
            QPoint[] curvePoints = copyClipModel.getPoints().clone();
            QRange firstSourceRange = clip.getCurveRange(new QRange(0, this.splitTime - this.startTime), false);
            QRange secondSourceRange = clip.getCurveRange(new QRange(0, this.endTime - this.startTime), false);
            float splitRatio = firstSourceRange.get(1) * 1.0F / secondSourceRange.get(1);
            float splitX = 10000.0F * splitRatio;
            int firstSplitIndex;
            // Finds the first point strictly past splitX. Points at or before it belong to the
            // first half.
            for (firstSplitIndex = 0; firstSplitIndex < curvePoints.length; firstSplitIndex++) {
                if (curvePoints[firstSplitIndex].x > splitX) {
                    break;
                }
            }
            // no point lies past the split position
            if (firstSplitIndex >= curvePoints.length) {
                // The last point then moves to the second half, so the second half always keeps at
                // least one original point.
                firstSplitIndex = curvePoints.length - 1;
            }
            List<QPoint> firstCurveList = new ArrayList<>(Arrays.asList(curvePoints).subList(0, firstSplitIndex));
            float splitScale = clip.getCurveScaleByTime(firstSourceRange.get(1));
            int firstSplitX = (int) splitX;
            int splitY = scaleToPercent(splitScale);

            // The first half ends at x 10000, with y set to the curve's scale at the split time
            // converted by scaleToPercent.
            firstCurveList.add(new QPoint(10000, splitY));
            // Stretches kept x values onto the first half's own axis by dividing by splitRatio,
            // e.g. 1500 / 0.3 = 5000. If the last original point lands within 200 of the end, it
            // is merged into the end point by averaging the two y values.
            for (int i = 0; i < firstCurveList.size() - 1; i++) {
                firstCurveList.get(i).x = (int) ((float) firstCurveList.get(i).x / splitRatio);
                if (i == firstCurveList.size() - 2 && Math.abs(firstCurveList.get(i).x - 10000) < 200) {
                    firstCurveList.get(firstCurveList.size() - 1).y = (firstCurveList.get(i).y + splitY) / 2;
                    firstCurveList.remove(i);
                    break;
                }
            }
            firstCurvePoints = (QPoint[]) firstCurveList.toArray(new QPoint[0]);
            // The second half starts at x 0 with the same split y, so the two curves meet at the
            // same value.
            List<QPoint> secondCurveList = new ArrayList<>(Arrays.asList(curvePoints).subList(firstSplitIndex, curvePoints.length));
            secondCurveList.add(0, new QPoint(0, splitY));
            // Interior points are shifted by splitX and stretched by 1 / (1 − splitRatio), e.g.
            // (6500 − 3000) / 0.7 = 5000. The last point keeps its x.
            for (int i = 1; i < secondCurveList.size(); i++) {
                if (i == secondCurveList.size() - 1) {
                    break;
                }
                secondCurveList.get(i).x = (int) ((float) (secondCurveList.get(i).x - firstSplitX) / (1.0F - splitRatio));
            }
            // An original point within 200 of the start is merged into the start point by
            // averaging y.
            if (secondCurveList.get(1).x < 200) {
                secondCurveList.get(0).y = (secondCurveList.get(1).y + splitY) / 2;
                secondCurveList.remove(1);
            }
            secondCurvePoints = (QPoint[]) secondCurveList.toArray(new QPoint[0]);
        } else {
            secondCurvePoints = null;
        }
        List<ClipModelV2> copyClipList = new ArrayList<>();
        copyClipList.add(copyClipModel);
        // The clone is inserted at splitIndex + 1 with the original's settings. The range calls
        // below then narrow each half.
        boolean insertSuccess = new InsertClipOperate(secondIndex, copyClipList, true, false, false).executeSimple(engine);
        LayerInfo transitionInfo = new LayerInfo();
        // The clone gets a fresh LayerInfo. applyTransition fills it and sets it on the first
        // half's clip, and it is recorded in transitionMap under the clone's id.
        copyClipModel.setKeyframeSet(transitionInfo);
        applyTransition(clip, copyClipModel.getKeyframeSet());
        transitionMap.put(copyClipModel.getUniqueId(), copyClipModel.getKeyframeSet());
        int secondTrimLength = 0;
        // First-half source range. With keepSource and no curve, the measured range is written
        // back. Without keepSource, the measured range is used, mapped through the curve when
        // curved.
        if (this.keepSource) {
            if (!this.curved) {
                StoryboardClips.setClipSrcRange(clip, fullDuration, duration);
            }
        } else if (this.curved) {
            QRange trim = clip.getCurveRange(new QRange(clipRange.get(0), clipRange.get(1)), false);
            StoryboardClips.setClipSrcRange(clip, trim.get(0), trim.get(1));
        } else {
            StoryboardClips.setClipSrcRange(clip, clipRange.get(0), clipRange.get(1));
        }
        // The uncurved first half trims from trimStart for firstEnd converted back to timeline
        // units. A curved half gets the curve-mapped range, and its speed is set to 1.
        int firstTrimLength = QUtils.convertPosition(firstEnd, speed, false);
        if (this.curved) {
            QRange range = clip.getCurveRange(new QRange(trimStart, firstEnd), false);
            StoryboardClips.setClipSpeed(engine.getStoryboard(), this.splitIndex, 1.0F);
            StoryboardClips.setClipTrimRange(clip, range.get(0), range.get(1));
        } else {
            StoryboardClips.setClipTrimRange(clip, trimStart, firstTrimLength);
        }
        Log.i("dev", "分割第一段 src range : [" + fullDuration + ", " + duration + "]");
        Log.i("dev", "分割第一段 trim range : [" + trimStart + ", " + firstTrimLength + "]");
        QClip secondClip = engine.getStoryboard().getClip(this.splitIndex + 1);
        // Second-half source range. With keepSource it runs from 0 to secondEnd. Otherwise it
        // copies the measured range, starting at 0 for stills and curve-mapped when curved.
        if (this.keepSource) {
            if (!this.curved) {
                StoryboardClips.setClipSrcRange(secondClip, 0, secondEnd);
            }
        } else if (curved) {
            QRange range = clip.getCurveRange(new QRange(clipRange), false);
            StoryboardClips.setClipSrcRange(secondClip, range.get(0), range.get(1));
        } else if (MediaFileUtils.isNonGifImageType(MediaFileUtils.getFormatType(copyClipModel.getFilePath()))) {
            StoryboardClips.setClipSrcRange(secondClip, 0, clipRange.get(1));
        } else {
            StoryboardClips.setClipSrcRange(secondClip, clipRange.get(0), clipRange.get(1));
        }
        int secondTrimPosition = QUtils.convertPosition(secondTrimStart, speed, false);
        // Second-half trim for uncurved clips uses endTime - splitTime converted with the inverse
        // speed. It starts at secondTrimPosition with keepSource, or right after the first half's
        // trim without it. Curved clips get a curve-mapped range at speed 1.
        if (this.keepSource) {
            if (!this.curved) {
                secondTrimLength = QUtils.convertPosition(endTime - splitTime, 1.0F / speed, true);
                StoryboardClips.setClipTrimRange(secondClip, secondTrimPosition, secondTrimLength);
            } else {
                QRange sourceRange = secondClip.getCurveRange(new QRange(0, secondStart), false);
                QRange sourceRangeTotal = secondClip.getCurveRange(new QRange(0, endTime), false);
                StoryboardClips.setClipSpeed(engine.getStoryboard(), this.splitIndex + 1, 1.0F);
                StoryboardClips.setClipTrimRange(secondClip, sourceRange.get(1) + trimStartOffset, sourceRangeTotal.get(1) - sourceRange.get(1));
            }
        } else if (!this.curved) {
            secondTrimLength = QUtils.convertPosition(endTime - splitTime, 1.0F / speed, true);
            StoryboardClips.setClipTrimRange(secondClip, trimStart + firstTrimLength, secondTrimLength);
        } else {
            StoryboardClips.setClipTrimRange(secondClip, 0, clip.getCurveRange(new QRange(secondTrimStart, secondEnd), false).get(1));
        }
        Log.i("dev", "分割第二段 src range : [" + 0 + ", " + secondEnd + "]");
        Log.i("dev", "分割第二段 trim range : [" + secondTrimPosition + ", " + secondTrimLength + "]");
        // Each half fades over its own trim length. secondTrimLength stays 0 on the curved
        // branches.
        ClipUtilsKt.setFade(clip, false, 0.0F, firstTrimLength);
        ClipUtilsKt.setFade(secondClip, true, 0.0F, secondTrimLength);
        // Keyframes and sub-plugins are rebuilt only after a successful insert of a clip with key
        // attributes. Otherwise the insert result alone sets the result.
        if (insertSuccess && copyClipModel.hasKeyAttributes()) {
            LayerInfo oldTransition = null;
            // oldTransition comes from the clip before the split, or from the storyboard's head
            // clip when the first clip is split.
            if (this.splitIndex > 0) {
                if (engine.getClipApi().getClipList().size() > this.splitIndex - 1) {
                    ClipModelV2 preClip = engine.getClipApi().getClipList().get(this.splitIndex - 1);
                    if (preClip != null) {
                        oldTransition = preClip.getKeyframeSet();
                    }
                }
            } else if (this.splitIndex == 0) {
                ClipModelV2 clipModel = ClipBoundaryUtils.getHeadClip(engine.getStoryboard());
                if (clipModel != null) {
                    oldTransition = clipModel.getKeyframeSet();
                }
            }

            ClipModelV2 secondClipModel = ClipUtilsKt.buildClipModel(engine.getStoryboard(), secondClip, this.splitIndex + 1);
            // Both halves are adjusted at the same cut position, targetIndex when set and
            // otherwise the split offset splitTime - startTime.
            if (this.targetIndex != -1) {
                KeyFrameUtils.adjustClipKeyFrames(copyClipModel, this.targetIndex, engine, this.splitIndex, oldTransition);
                KeyFrameUtils.adjustClipKeyFramesAfterCut(secondClipModel, this.targetIndex, engine, this.splitIndex);
            } else {
                KeyFrameUtils.adjustClipKeyFrames(copyClipModel, this.splitTime - this.startTime, engine, this.splitIndex, oldTransition);
                KeyFrameUtils.adjustClipKeyFramesAfterCut(secondClipModel, this.splitTime - this.startTime, engine, this.splitIndex);
            }
            // If the first half lost its key attributes, its params are written back. Otherwise,
            // if only the second half lost them, it receives the first half's position params.
            if (!copyClipModel.hasKeyAttributes()) {
                StoryboardClips.setEffectParams(engine.getStoryboard(), this.splitIndex, -10, copyClipModel.getParams());
            } else if (!secondClipModel.hasKeyAttributes()) {
                EffectPosInfo posInfo = new EffectPosInfo();
                posInfo.readClip(copyClipModel.getParams());
                posInfo.writeClip(secondClipModel.getParams());
                StoryboardClips.setEffectParams(engine.getStoryboard(), this.splitIndex + 1, -10, secondClipModel.getParams());
            }
            // The result is true only when the sub-plugin update succeeds for both halves.
            boolean updateClipSubSuccess = new ClipSubPluginOperate(copyClipModel, null, this.splitIndex).executeSimple(engine);
            updateClipSubSuccess &= new ClipSubPluginOperate(secondClipModel, null, this.splitIndex + 1).executeSimple(engine);
            result = updateClipSubSuccess;
        } else {
            result = insertSuccess;
        }
        // The split curves are written to both halves before the result check below.
        if (firstCurvePoints != null) {
            StoryboardClips.setClipPoints(engine.getStoryboard(), this.splitIndex, firstCurvePoints);
        }
        if (secondCurvePoints != null) {
            StoryboardClips.setClipPoints(engine.getStoryboard(), this.splitIndex + 1, secondCurvePoints);
        }
        if (!result) {
            return false;
        }
        // The models are read back from the storyboard so the animations see both halves as they
        // now stand.
        ClipModelV2 firstClip = StoryboardClips.getClipModel(engine.getStoryboard(), this.splitIndex);
        ClipModelV2 sourceSecondClip = StoryboardClips.getClipModel(engine.getStoryboard(), this.splitIndex + 1);
        List<ClipModelV2> clipList = new ArrayList<>();
        clipList.add(firstClip);
        clipList.add(sourceSecondClip);
        boolean animationSuccess = ClipAnimationUtils.applyClipAnimations(engine, clipList, true);
        if (!animationSuccess) {
            return false;
        }
        Log.i("dev", "split <=== " + this.splitIndex);
        // animationSuccess is always true here, since a failure returned above. The theme update's
        // transitions are added to transitionMap.
        if (animationSuccess) {
            ThemeUpdateOperate themeUpdateOperate = new ThemeUpdateOperate();
            themeUpdateOperate.executeSimple(engine);
            transitionMap.putAll(themeUpdateOperate.getTransitionMap());
        }
        // ShiftWork's result also decides the return value. Its changed effects go to
        // modifyEffects and its bound effects go to removedEffects.
        animationSuccess &= shiftWork.executeSimple(engine);
        modifyEffects.addAll(shiftWork.getChangedEffects());
        removedEffects.addAll(shiftWork.getBoundEffects());
        // A half whose model reports isFlipped gets its keyframes shifted by a separate operation,
        // and that operation's result is not used.
        if (firstClip != null && firstClip.isFlipped()) {
            new ClipKeyframeShiftOperate(this.splitIndex, this.getWorkType(), firstClip).executeSimple(engine);
        }
        if (sourceSecondClip != null && sourceSecondClip.isFlipped()) {
            new ClipKeyframeShiftOperate(this.splitIndex + 1, this.getWorkType(), sourceSecondClip).executeSimple(engine);
        }

        return animationSuccess;
    }

    @Override
    public boolean needsEngineRebuild() {
        return this.enabled;
    }

    @Override
    public int getWorkType() {
        return 11;
    }
}
