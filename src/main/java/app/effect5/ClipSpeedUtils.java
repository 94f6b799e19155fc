/*
 * Converts lengths and offsets between timeline time and source time for clips and effects. A clip
 * counts as linear-speed when its curve speed is SPEED_NONE or it has fewer than two curve points.
 * Linear clips are converted by dividing or multiplying by the speed factor, truncated to an int.
 * Curve-speed clips are looked up through StoryboardClips on the storyboard clip at clipIndex.
 * Effects are scaled by their own speed field.
 */
package app.effect5;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;

import org.jetbrains.annotations.Nullable;

import jallarix.engine.base.QRange;
import jallarix.engine.storyboard.QStoryboard;

/**
 * Time conversion helpers for clip and effect speed.
 */

public final class ClipSpeedUtils {
    /**
     * Calculate duration in source clip with timeline value.
     */
    static public int calcSourceDuration(@Nullable QStoryboard storyboard, @Nullable ClipModelV2 clip, int clipIndex) {
        // In the linear case the timeline start is divided by the speed factor, so a start of 2000
        // at factor 2.0 gives 1000. In the curve case the storyboard clip's trim start is returned
        // instead.
        if (clip == null) return 0;

        if (clip.getCurveSpeed() == ClipModelV2.CurveSpeedType.SPEED_NONE ||
                !(clip.getPoints() != null && clip.getPoints().length > 1)
        ) {
            return (int) (clip.getTimelineStart() / clip.getSpeedFactor());
        } else {
            if (storyboard == null) return 0;
            return ClipUtilsKt.getTrimStart(StoryboardClips.getClip(storyboard, clipIndex));
        }
    }

    /**
     * Maps a length through the clip speed; curve speed goes through the storyboard range mapping.
     */
    static public int calcReverseTrimLength(@Nullable QStoryboard storyboard, @Nullable ClipModelV2 clip, int clipIndex, int currentDuration) {
        // A null clip returns the length unchanged, and a length of 0 returns 0 without querying
        // the storyboard.
        if (clip == null) return currentDuration;
        if (currentDuration == 0) return 0;
        if (clip.getCurveSpeed() == ClipModelV2.CurveSpeedType.SPEED_NONE ||
                !(clip.getPoints() != null && clip.getPoints().length > 1)
        ) {
            // The result is truncated toward zero, so 1000 at factor 3.0 gives 333.
            return (int) (currentDuration / clip.getSpeedFactor());
        } else {
            if (storyboard == null) return currentDuration;
            // The curve mapping is queried with a range from 0 to currentDuration and the
            // direction flag set to false. The value at index 1 of the returned range is the
            // result. A null storyboard returns the length unchanged.
            return StoryboardClips.getCurveRange2(storyboard, clipIndex, new QRange(0, currentDuration), false).get(1);
        }
    }

    /**
     * This is the counterpart of calcReverseTrimLength. It multiplies by the speed factor, so 1000
     * at factor 1.5 gives 1500, and it queries the curve with the flag set to true.
     */
    static public int calcForwardTrimLength(@Nullable QStoryboard storyboard, @Nullable ClipModelV2 clip, int clipIndex, int currentDuration) {
        if (clip == null) return currentDuration;
        if (currentDuration == 0) return 0;
        if (clip.getCurveSpeed() == ClipModelV2.CurveSpeedType.SPEED_NONE ||
                !(clip.getPoints() != null && clip.getPoints().length > 1)
        ) {
            return (int) (currentDuration * clip.getSpeedFactor());
        } else {
            if (storyboard == null) return currentDuration;
            return StoryboardClips.getCurveRange2(storyboard, clipIndex, new QRange(0, currentDuration), true).get(1);
        }
    }

    /**
     * Divides a length by the effect's speed.
     */
    public static int divideByEffectScale(@Nullable EffectDataModel effect, int currentDuration) {
        if (effect == null) return currentDuration;
        if (currentDuration == 0) return 0;
        // The length is divided by the effect's speed and truncated, so 900 at speed 1.5 gives
        // 600.
        return (int) (currentDuration / effect.speed);
    }

    /**
     * The length is multiplied by the effect's speed and truncated, so 400 at speed 1.5 gives 600.
     * A null effect or a zero length is returned as is.
     */
    public static int multiplyByEffectScale(@Nullable EffectDataModel effect, int currentDuration) {
        if (effect == null) return currentDuration;
        if (currentDuration == 0) return 0;
        return (int) (currentDuration * effect.speed);
    }

    /**
     * This adds sinkLength, mapped as in calcReverseTrimLength, to timelineOffset. For example,
     * offset 500 plus sink length 1000 at factor 2.0 gives 1000. A null clip returns 0.
     */
    static public int calcForwardOffset(@Nullable QStoryboard engine, @Nullable ClipModelV2 clip
            , int timelineOffset, int sinkLength, int clipIndex
    ) {
        if (clip == null) return 0;
        if (clip.getCurveSpeed() == ClipModelV2.CurveSpeedType.SPEED_NONE ||
                !(clip.getPoints() != null && clip.getPoints().length > 1)
        ) {
            return timelineOffset +
                    (int) (sinkLength / clip.getSpeedFactor())
                    ;
        } else {
            // A null storyboard returns 0 rather than timelineOffset. A null range from the curve
            // lookup adds nothing to the offset.
            if (engine == null) return 0;
            QRange range = StoryboardClips.getCurveRange2(engine, clipIndex, new QRange(0, sinkLength), false);
            return timelineOffset
                    + (range != null ? range.get(1) : 0);
        }
    }

    /**
     * Both helpers return 0 for a null effect and otherwise read the effect's source range.
     */
    static public int getEffectStart(@Nullable EffectDataModel effect) {
        if (effect == null) return 0;
        return effect.getSrcVeRange().getPosition();
    }

    static public int getEffectLength(@Nullable EffectDataModel effect) {
        if (effect == null) return 0;
        return effect.getSrcVeRange().getLength();
    }
}
