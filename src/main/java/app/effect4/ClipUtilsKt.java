/*
 * Reads and writes engine clip, effect and storyboard properties, which are addressed by numeric
 * property ids, and moves their values to and from ClipModelV2 and the app's effect models.
 * insertClip, replaceClip and updateClip build or re-source an engine clip from a ClipModelV2,
 * while buildClipModel reads a clip back into a fresh model using the same property ids and value
 * scales, for example levels stored as version / 100 and mask centers doubled and offset by 10000.
 * Effects are found by group and index. setEffectInternal and its variants remove, reuse or create
 * an effect, then set its template path, default range and config index. Property descriptions for
 * each ttid are fetched once from the engine into the shared propertyInfoCache and handed out as
 * copies. Most setters return an int code in which 0 means success and 2 commonly means missing
 * input.
 */
package app.effect4;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.mobile.engine.editor.utils.ProgressPosition;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.clip.ClipChromaInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;

import app.EngineFacade;
import app.TemplateListenerHelper;
import app.clip.BackgroundInfo;
import app.clip.ClipKeyFrameModel;
import app.clip.ClipPosition;
import app.clip.LayerInfo;
import app.clip.TrackGroup;
import app.effect.model.EffectSegment;
import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.ShaderUniforms;
import app.media.EffectConstants;
import app.media3.AppLogger;
import app.media3.FileUtils;
import app.media3.MediaFileUtils;
import app.media3.RandomRangeHelper;
import app.media3.RectUtil;
import com.dordeno.engine.component.template.util._QStyleUtil;
import boundary.ClipBoundaryUtils;
import editmodel.ClipAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jallarix.engine.QEngine;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.base.QVideoInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QFade;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.clip.QTransition;
import jallarix.engine.clip.QUserData;
import jallarix.engine.cover.QCover;
import jallarix.engine.storyboard.QClipPosition;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;

/**
 * Every member is static, and the only mutable state shared between calls is propertyInfoCache;
 * each method otherwise works directly on the engine objects passed in.
 */
public class ClipUtilsKt {
    public static final int RANGE_MAX = 10000;

    /**
     * Log tag used by getFadeDuration and by the debug line that insertClip, replaceClip and
     * updateClip write before checking the file.
     */
    public static final String TAG = "QEClipUtils";
    /**
     * Maps a ttid to the property descriptions the engine returned for it. getPropertyInfos fills
     * it on the first successful lookup, and nothing in this class removes entries. Callers
     * receive field-by-field copies from copyPropertyInfos, so edits to a returned array or its
     * items do not reach the cached one. Failed lookups are not stored, so an unknown ttid queries
     * the engine again on every call.
     */
    public static volatile HashMap<Long, QStyle.QEffectPropertyInfo[]> propertyInfoCache = new HashMap<>();

    /**
     * Outcome of insertClip, replaceClip and updateClip. Code 0 always comes with the clip that
     * was built or edited. Every nonzero code comes with a null clip: 2 for a missing model or, in
     * updateClip, a failed file check; 4 for a missing or unusable clip; or the file checker's own
     * code.
     */
    public static class InsertResult {
        public QClip clip;
        public int code;

        public InsertResult(int code, QClip clip) {
            this.code = code;
            this.clip = clip;
        }
    }

    /**
     * Sets up the group -10 transform effect for a background that uses an image. It reads the
     * current values under the ttid chosen by level and writes the level and blur flag into
     * entries 5 to 7. It then swaps the template through setOverlayEffect, merges the values back
     * and stores the chosen-ttid array on the model. Returns false only for a null argument, and
     * effect write results are not reported. Example: level 12 with blurred set gives entries 5
     * and 6 equal to 12 and entry 7 equal to 100.
     */
    public static boolean applyFilterSetting(QClip qClip, ClipModelV2 clipModelV2, BackgroundInfo backgroundInfo, EffectSegment[] effectSegmentArr) {
        if (qClip == null || clipModelV2 == null || backgroundInfo == null) {
            return false;
        }
        // The threshold of 10 matches setOverlayEffect, which picks its image template with the
        // same intensity >= 10 test, and buildClipModel maps those two templates back to these two
        // ttids. Entries 5 to 7 are written without a length check, so the list must have at least
        // eight entries.
        EffectSegment[] clipEffects = getEffectProperties(qClip, -10, backgroundInfo.level >= 10 ? 5404319552844595214L : 5404319552844595215L);
        int blurLevel = backgroundInfo.level;
        clipEffects[5].posY = blurLevel;
        clipEffects[6].posY = blurLevel;
        clipEffects[7].posY = backgroundInfo.blurred ? 100 : 0;
        // isCheck is false here, but with a non-empty picPath setOverlayEffect ignores it and
        // chooses its template by level alone; it then points the effect's external source at
        // picPath.
        setOverlayEffect(qClip, false, backgroundInfo.picPath, blurLevel);
        // mergeTransformProps re-reads the effect under its own fixed ttid, takes entries 0 to 4
        // from effectSegmentArr and the background entries from clipEffects, and writes the result
        // to the engine.
        mergeTransformProps(qClip, clipEffects, effectSegmentArr);
        isClipValid(qClip, true);
        // The model keeps clipEffects, the array read under the level-based ttid, not the merged
        // array that mergeTransformProps returns.
        clipModelV2.setParams(clipEffects);
        clipModelV2.setThemeMode(false);
        clipModelV2.setExtraInfo2(backgroundInfo.picPath);
        return true;
    }

    /**
     * Sets up the group -10 transform effect from a BackgroundInfo: colors or a blur level when
     * there is no image, or a level when picPath is set. Entries 0, 1, 3 and 4 of effectSegmentArr
     * carry over when it has more than four entries, while entry 2 keeps the value read from the
     * clip. Returns false only for null arguments.
     */
    public static boolean applyStandardSetting(QClip qClip, ClipModelV2 clipModelV2, BackgroundInfo backgroundInfo, EffectSegment[] effectSegmentArr) {
        if (qClip == null || clipModelV2 == null || backgroundInfo == null) {
            return false;
        }
        // With a picPath the ttid follows the same level >= 10 rule as applyFilterSetting; without
        // one, the fixed ttid that mergeTransformProps and resetTransformEffect use is read.
        EffectSegment[] clipEffects = getEffectProperties(qClip, -10, !TextUtils.isEmpty(backgroundInfo.picPath) ? backgroundInfo.level >= 10 ? 5404319552844595214L : 5404319552844595215L : 5404319552844595212L);
        if (effectSegmentArr != null && effectSegmentArr.length > 4) {
            clipEffects[0].posY = effectSegmentArr[0].posY;
            clipEffects[1].posY = effectSegmentArr[1].posY;
            clipEffects[3].posY = effectSegmentArr[3].posY;
            clipEffects[4].posY = effectSegmentArr[4].posY;
        }
        // The color branch runs only when there is no image and enabled is set. Otherwise entries
        // 5 and 6 get the level and entry 7 the blur flag, as in applyFilterSetting.
        if (TextUtils.isEmpty(backgroundInfo.picPath) && backgroundInfo.enabled) {
            int[] colors = backgroundInfo.colors;
            // colors must hold at least one entry. Each color is split as 0xRRGGBB and the top
            // byte is ignored; for example 0x00FF3366 gives red 255, green 51 and blue 102.
            int firstColor = colors[0];
            int firstRed = (firstColor & 0xff0000) >> 16;
            int firstGreen = (firstColor & 0xff00) >> 8;
            int firstBlue = firstColor & 0xff;
            int lastRed;
            int lastGreen;
            int lastBlue;
            int middleRed;
            int middleGreen;
            int middleBlue;
            // The number of colors goes into entry 16 as 3, 2 or 1. With three colors, colors[1]
            // fills the middle slots 13 to 15 and colors[2] the last slots 8 to 10. With two,
            // colors[1] fills the last slots and the middle slots get -1. With one, every slot but
            // the first gets -1.
            if (colors.length > 2) {
                int lastColor = colors[2];
                lastRed = (lastColor & 0xff0000) >> 16;
                lastBlue = lastColor & 0xff;
                int middleColor = colors[1];
                middleRed = (0xff0000 & middleColor) >> 16;
                middleBlue = middleColor & 0xff;
                clipEffects[16].posY = 3;
                middleGreen = (middleColor & 0xff00) >> 8;
                lastGreen = (lastColor & 0xff00) >> 8;
            } else {
                middleGreen = -1;
                if (colors.length > 1) {
                    int lastColor = colors[1];
                    lastBlue = lastColor & 0xff;
                    clipEffects[16].posY = 2;
                    lastRed = (lastColor & 0xff0000) >> 16;
                    lastGreen = (lastColor & 0xff00) >> 8;
                    middleBlue = -1;
                } else {
                    clipEffects[16].posY = 1;
                    lastBlue = -1;
                    middleBlue = -1;
                    lastRed = -1;
                    lastGreen = -1;
                }
                middleRed = -1;
            }
            clipEffects[5].posY = firstRed;
            clipEffects[6].posY = firstGreen;
            clipEffects[7].posY = firstBlue;
            clipEffects[8].posY = lastRed;
            clipEffects[9].posY = lastGreen;
            clipEffects[10].posY = lastBlue;
            // Entry 11 takes backgroundInfo.mode and entry 12 the blur flag, 100 when blurred and
            // 0 otherwise, so in this branch the blur flag sits in entry 12 rather than entry 7.
            clipEffects[11].posY = backgroundInfo.mode;
            clipEffects[12].posY = backgroundInfo.blurred ? 100 : 0;
            clipEffects[13].posY = middleRed;
            clipEffects[14].posY = middleGreen;
            clipEffects[15].posY = middleBlue;
        } else {
            int blurLevel = clipEffects[5].posY = backgroundInfo.level;
            clipEffects[6].posY = blurLevel;
            clipEffects[7].posY = backgroundInfo.blurred ? 100 : 0;
        }
        // The overlay path is null, so the template depends only on enabled. mergeTransformProps
        // then copies entries 5 to 16 from clipEffects as far as both arrays are long enough.
        setOverlayEffect(qClip, backgroundInfo.enabled, null, backgroundInfo.level);
        mergeTransformProps(qClip, clipEffects, effectSegmentArr);
        isClipValid(qClip, true);
        clipModelV2.setParams(clipEffects);
        // Theme mode follows enabled. buildClipModel later sets it to true only for the fallback
        // template, which is the one setOverlayEffect installs for enabled with no image.
        clipModelV2.setThemeMode(backgroundInfo.enabled);
        clipModelV2.setExtraInfo2(backgroundInfo.picPath);
        return true;
    }

    /**
     * Fixes the first lookup argument at 1, while normalizeFxEffects and getChromaInfo pass other
     * first arguments to the engine directly. Returns null for a null clip.
     */
    public static QEffect getEffectByGroup(QClip qClip, int group, int index) {
        if (qClip != null) {
            return qClip.getEffectByGroup(1, group, index);
        }
        return null;
    }

    /**
     * Counts effects with the same first argument of 1 as getEffectByGroup; 0 for a null clip.
     */
    public static int getEffectCount(QClip qClip, int group) {
        if (qClip != null) {
            return qClip.getEffectCountByGroup(1, group);
        }
        return 0;
    }

    /**
     * True only when property 12384 is the Integer 5; a null clip, an unset property or 0 gives
     * false. getSpecialType returns the raw value instead.
     */
    public static boolean isSpecialType(QClip qClip) {
        int type;
        if (qClip == null || qClip.getProperty(12384) == null || (type = (Integer) qClip.getProperty(12384)) == 0) {
            return false;
        }
        return type == 5;
    }

    /**
     * Clamps to 0..40000, the range setMaskParams uses for encoded mask centers. For example,
     * 50000 becomes 40000 and -2000 becomes 0.
     */
    public static int clampValue(int value) {
        if (value < 0) {
            value = 0;
        }
        return value > 40000 ? 40000 : value;
    }

    /**
     * Returns null when property 12362 is not a QCurveSpeedPoints. After resetCurveSpeed the array
     * is empty, and every reader in this class treats fewer than two points as no curve speed.
     */
    public static QPoint[] getCurveSpeedPoints(QClip qClip) {
        if (qClip == null) {
            return null;
        }
        Object property = qClip.getProperty(12362);
        if (property instanceof QClip.QCurveSpeedPoints) {
            return ((QClip.QCurveSpeedPoints) property).points;
        }
        return null;
    }

    /**
     * Shortcut for setEffectInternal with config index 0 and no QGalbeRioParam; a null or empty
     * path removes index 0 of the group instead.
     */
    public static int setEffect(QClip qClip, String str, int group) {
        return setEffectInternal(qClip, str, 0, group, null);
    }

    /**
     * Reads property 12331, which setVolume and setSpeedValue write, through its string form. A
     * null property, a non-numeric value or any other failure inside the try yields 0.
     * buildClipModel stores the result as the sound tone.
     */
    public static float getFloatProperty(QClip qClip) {
        if (qClip == null) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(qClip.getProperty(12331).toString());
        } catch (Throwable unused) {
            return 0.0f;
        }
    }

    public static boolean isClipValid(QClip qClip, boolean checkSource) {
        return qClip != null;
    }

    /**
     * Returns true only when both 12326 and 12325 hold Boolean true. If 12326 is false, or either
     * property is missing or not a Boolean, the answer is false.
     */
    public static boolean isReversed(QClip qClip) {
        if (qClip == null) {
            return false;
        }
        Object property = qClip.getProperty(12326);
        if (property instanceof Boolean) {
            if (((Boolean) property).booleanValue()) {
                Object reversed = qClip.getProperty(12325);
                if (reversed instanceof Boolean) {
                    return ((Boolean) reversed).booleanValue();
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Creates or updates the effect at index 0 of the group. A null clip returns 2. A null or
     * empty path removes and destroys that effect and returns the removal code, or 0 if there was
     * none. A failed createEffect or insertEffect returns 1 rather than the engine's code. The
     * data range written is QRange(0, dataRangeEnd), whose second value getEffectEndValue later
     * reads back for groups 200 to 202 through getCropRects.
     */
    public static int setAudioEffect(QEngine qEngine, QClip qClip, String str, int configIndex, int effectGroup, int dataRangeEnd) {
        boolean inserted;
        if (qClip == null) {
            return 2;
        }
        if (TextUtils.isEmpty(str)) {
            QEffect effectByGroup = getEffectByGroup(qClip, effectGroup, 0);
            if (effectByGroup != null) {
                int removeResult = qClip.removeEffect(effectByGroup);
                effectByGroup.destory();
                return removeResult;
            }
            return 0;
        }
        QEffect effectByGroup2 = getEffectByGroup(qClip, effectGroup, 0);
        if (effectByGroup2 == null) {
            effectByGroup2 = new QEffect();
            inserted = true;
            if (EffectValueUtils.createEffect(effectByGroup2, 1, effectGroup, 1, EffectConstants.ANIMATION_LAYER.floatValue(), str) != 0) {
                return 1;
            }
            if (qClip.insertEffect(effectByGroup2) != 0) {
                return 1;
            }
        } else {
            inserted = false;
        }
        // When the template path cannot be set, an effect inserted by this call is taken off the
        // clip again so the clip does not keep an effect without a path. An effect that already
        // existed stays.
        int pathResult = effectByGroup2.setProperty(4103, str);
        if (pathResult != 0) {
            if (inserted) {
                qClip.removeEffect(effectByGroup2);
            }
            return pathResult;
        }
        int rangeResult = effectByGroup2.setProperty(4098, new QRange(0, dataRangeEnd));
        if (rangeResult != 0) {
            return rangeResult;
        }
        // Only group 202 gets property 4146 set to 3, and the result of that write is not checked.
        if (effectGroup == 202) {
            effectByGroup2.setProperty(4146, 3);
        }
        int index;
        // A negative configIndex asks getRandomConfigIndex for a random config of the template; 0
        // or more is used as given.
        if (configIndex >= 0) {
            index = configIndex;
        } else {
            index = getRandomConfigIndex(str);
        }
        return effectByGroup2.setProperty(4120, index);
    }

    /**
     * Resolves the clip at index and returns its speed-adjusted trim range; a missing clip gives
     * VeRange(0, 0).
     */
    public static VeRange getClipVeRangeByIndex(QStoryboard storyboard, int index) {
        return getClipVeRange(StoryboardClips.getClip(storyboard, index));
    }

    /**
     * Returns the external source path of the group -10 effect, which setOverlayEffect stores for
     * image backgrounds; buildClipModel puts it into extra info 2.
     */
    public static String getTransformSource(QClip clip) {
        return EffectAudioUtils.getExternalSourcePath(EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0));
    }

    /**
     * Writes each non-null segment to the group's index 0 effect as property id posX with value
     * posY. The return is the code of the last write only, so an earlier failure is hidden by a
     * later success. 2 means a null clip, a null or empty array, or no effect in the group; an
     * array of only null entries returns 0. Example: segments (1, 50) and (2, 70) make two writes,
     * id 1 = 50 and then id 2 = 70.
     */
    public static int setEffectProperties(QClip clip, int group, EffectSegment[] effectSegmentArr) {
        if (clip == null || effectSegmentArr == null || effectSegmentArr.length == 0) {
            return 2;
        }
        QEffect effectByGroup = EffectPropertyUtils.getClipEffectByGroup(clip, group, 0);
        if (effectByGroup == null) {
            return 2;
        }
        int result = 0;
        for (int i = 0; i < effectSegmentArr.length; i++) {
            if (effectSegmentArr[i] != null) {
                QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
                qEffectPropertyData.mID = effectSegmentArr[i].posX;
                qEffectPropertyData.mValue = effectSegmentArr[i].posY;
                result = effectByGroup.setProperty(4129, qEffectPropertyData);
            }
        }
        return result;
    }

    /**
     * Same path as setEffect, but the QGalbeRioParam is applied only when group is 42.
     */
    public static int setGalbeRioEffect(QClip clip, String str, int group, QEffect.QGalbeRioParam qGalbeRioParam) {
        return setEffectInternal(clip, str, 0, group, qGalbeRioParam);
    }

    /**
     * Classifies a timeline position against the model's clip. The clip is found by unique id, its
     * start comes from getClipIndexByPos, and both ends count as current. Example: start 2000 and
     * timeline length 1000 give BEFORE for 1999, CURR for 2000 through 3000 and AFTER for 3001.
     * Any missing input, a negative position or a negative lookup gives POSITION_UNKNOW.
     */
    public static ProgressPosition getProgressPosition(ClipAPI clipAPI, ClipModelV2 clipModelV2, int position) {
        int clipIndex;
        int clipPosition;
        if (clipAPI == null || clipModelV2 == null || TextUtils.isEmpty(clipModelV2.getUniqueId()) || position < 0 || (clipIndex = clipAPI.getClipIndexByFile(clipModelV2.getUniqueId())) < 0 || (clipPosition = clipAPI.getClipIndexByPos(clipIndex)) < 0) {
            return ProgressPosition.POSITION_UNKNOW;
        }
        if (position < clipPosition) {
            return ProgressPosition.POSITION_BEFORE;
        }
        return position > clipPosition + clipModelV2.getTimelineLength() ? ProgressPosition.POSITION_AFTER : ProgressPosition.POSITION_CURR;
    }

    /**
     * Start of the clip in storyboard time, element 0 of getClipTimeRange; 0 for a null storyboard
     * or an unknown index.
     */
    public static int getClipStart(QStoryboard qStoryboard, int index) {
        if (qStoryboard == null) {
            return 0;
        }
        QRange clipTimeRange = qStoryboard.getClipTimeRange(index);
        if (clipTimeRange != null) {
            return clipTimeRange.get(0);
        }
        return 0;
    }

    /**
     * Works like setEffectInternal but looks at the given index for an effect to reuse, which lets
     * addCameraTrackEffect append at the next free index. A null or empty path still removes index
     * 0, not the given index. Engine failures while creating or inserting return their own codes,
     * and a failed path write removes a newly inserted effect.
     */
    public static int setEffectByIndex(QClip qClip, String str, int configIndex, int group, int index) {
        int cfgIndex;
        if (qClip == null) {
            return 2;
        }
        boolean inserted = false;
        if (TextUtils.isEmpty(str)) {
            QEffect effectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
            if (effectByGroup != null) {
                int removeResult = qClip.removeEffect(effectByGroup);
                effectByGroup.destory();
                return removeResult;
            }
            return 0;
        }
        QEffect effectByGroup2 = EffectPropertyUtils.getClipEffectByGroup(qClip, group, index);
        if (effectByGroup2 == null) {
            effectByGroup2 = new QEffect();
            int textEffect = EffectUtils.addSubItemEffectWithDefaults(effectByGroup2, 1, group, str);
            if (textEffect != 0) {
                return textEffect;
            }
            int insertResult = qClip.insertEffect(effectByGroup2);
            if (insertResult != 0) {
                return insertResult;
            }
            inserted = true;
        }
        int pathResult = effectByGroup2.setProperty(4103, str);
        if (pathResult != 0) {
            if (inserted) {
                qClip.removeEffect(effectByGroup2);
            }
            return pathResult;
        }
        int rangeResult = setDefaultRange(effectByGroup2);
        if (rangeResult != 0) {
            return rangeResult;
        }
        if (configIndex >= 0) {
            cfgIndex = configIndex;
        } else {
            cfgIndex = getRandomConfigIndex(str);
        }
        return effectByGroup2.setProperty(4120, cfgIndex);
    }

    /**
     * Unboxes property 12349 directly, so for a non-null clip it must have been set, for example
     * by setLoopEnabled; a null clip gives false.
     */
    public static boolean isLoopEnabled(QClip clip) {
        if (clip == null) {
            return false;
        }
        return (Boolean) clip.getProperty(12349);
    }

    /**
     * Reads the fade written by setFade (12297 for fade in, 12298 for fade out) and returns its
     * first value in seconds, truncated to one decimal. Example: 1570 ms becomes 1.57, then 15
     * tenths, then 1.5. No fade gives 0. Each call writes a line to the error log, and
     * buildClipModel casts the result to int, so 1.5 is stored as 1.
     */
    public static float getFadeDuration(QClip clip, boolean fadeIn) {
        int duration;
        if (clip == null) {
            return 0.0f;
        }
        QFade qFade = (QFade) clip.getProperty(fadeIn ? 12297 : 12298);
        if (qFade != null) {
            duration = qFade.get(0);
        } else {
            duration = 0;
        }
        float seconds = duration / 1000.0f;
        Log.e(TAG, "getQClipFadeDuration: " + duration + "," + seconds);
        return ((int) (seconds * 10.0f)) / 10.0f;
    }

    /**
     * Maps four transform ttids to the type numbers used by setTransparencyFlag and
     * isTransparencyEnabled. Any other ttid, including the -1 from getTransformTtid, maps to -1.
     */
    public static int getTtidType(long ttid) {
        if (5404319552844595213L == ttid) {
            return 8;
        }
        if (5404319552844595212L == ttid) {
            return 9;
        }
        if (5404319552844595214L == ttid) {
            return 6;
        }
        return 5404319552844595215L == ttid ? 7 : -1;
    }

    /**
     * The model's attributes must be non-null; a compose ttid of 0 means there is none.
     */
    public static boolean hasComposeTtid(ClipModelV2 clipModelV2) {
        return clipModelV2.getAttributes().getComposeTtid() != 0L;
    }

    /**
     * Length of the trim range, element 1 of property 12292. The clip must be non-null, and an
     * unset range gives 0.
     */
    public static int getClipDuration(QClip qClip) {
        QRange qRange = (QRange) qClip.getProperty(12292);
        if (qRange != null) {
            return qRange.get(1);
        }
        return 0;
    }

    /**
     * Strict comparison: a difference equal to the tolerance counts as not equal.
     */
    public static boolean isNearlyEqual(float a, float b, float tolerance) {
        return Math.abs(a - b) < tolerance;
    }

    /**
     * End of the clip in storyboard time, start plus length; 0 for a null storyboard or an unknown
     * index.
     */
    public static int getClipEnd(QStoryboard qStoryboard, int index) {
        if (qStoryboard == null) {
            return 0;
        }
        QRange clipTimeRange = qStoryboard.getClipTimeRange(index);
        if (clipTimeRange != null) {
            return clipTimeRange.get(0) + clipTimeRange.get(1);
        }
        return 0;
    }

    /**
     * Sets the animated config of every existing transition to 0 and writes it back;
     * getTransitionModel reports this through its animatedCfg == 0 argument, while setTransition
     * writes 4. Returns true for any non-null storyboard, whatever the engine returns.
     */
    public static boolean clearTransitionAnimation(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return false;
        }
        int clipCount = qStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip clip = qStoryboard.getClip(i);
            if (clip != null) {
                Object property = clip.getProperty(12294);
                if (property != null) {
                    QTransition qTransition = (QTransition) property;
                    qTransition.setAnimatedCfg(0);
                    clip.setProperty(12294, qTransition);
                }
            }
        }
        return true;
    }

    /**
     * Builds a new storyboard with a disabled copy of every source clip, then a copy of the stuff
     * clip, then one effect from the source storyboard. The stuff clip is empty when the source
     * has none. The effect is copied into the new data clip with volume 100. Property 16405 is set
     * before the init result is checked; on failure the storyboard is uninitialized and null is
     * returned. The caller owns the result, and insert results are not checked.
     */
    public static QStoryboard copyStoryboardMuted(QStoryboard srcStoryboard, int effectGroup, int effectIndex) {
        QStoryboard qStoryboard = new QStoryboard();
        int init = qStoryboard.init(EngineFacade.getQEngine(), null);
        qStoryboard.setProperty(16405, Boolean.TRUE);
        if (init != 0) {
            qStoryboard.unInit();
            return null;
        }
        int clipCount = srcStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip qClip = new QClip();
            srcStoryboard.getClip(i).duplicate(qClip);
            // setClipEnabled(false) stores true in 12300, the flag that isNoCompose reads, so
            // these copies report as left out.
            setClipEnabled(qClip, false);
            qStoryboard.insertClip(qClip, i);
        }
        QClip stuffClip = new QClip();
        if (srcStoryboard.getStuffClip() != null) {
            srcStoryboard.getStuffClip().duplicate(stuffClip);
        }
        qStoryboard.insertClip(stuffClip, clipCount);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(srcStoryboard, effectGroup, effectIndex);
        if (effect != null) {
            QEffect qEffectDuplicate = effect.duplicate();
            EffectUtils.setVolume(qEffectDuplicate, 100);
            if (qEffectDuplicate != null) {
                qStoryboard.getDataClip().insertEffect(qEffectDuplicate);
            }
        }
        return qStoryboard;
    }

    /**
     * Walks clips from last to first because each split inserts a duplicate right after the
     * current index; going backwards keeps the indexes still to visit unchanged. A clip whose
     * 12339 flag is set becomes two: the original gets a trim range running from 0 to the split
     * start, and the duplicate gets a range starting at the split end. Example: split range (2000,
     * 1000) gives the head QRange(0, 2000) and a tail starting at 3000. 12339 must be set on every
     * non-null clip.
     */
    public static void resetTrimmedRanges(QStoryboard qStoryboard) {
        for (int clipIndex = StoryboardClips.getClipCount(qStoryboard) - 1; clipIndex >= 0; clipIndex--) {
            QClip clip = StoryboardClips.getClip(qStoryboard, clipIndex);
            if (clip != null && ((Boolean) clip.getProperty(12339)).booleanValue()) {
                float speed = getSpeed(clip);
                QRange srcRange = (QRange) clip.getProperty(12318);
                QRange splitRange = (QRange) clip.getProperty(12340);
                int splitStart = splitRange.get(0);
                int splitEnd = splitStart + splitRange.get(1);
                int srcEnd = srcRange.get(0) + srcRange.get(1);
                QRange headRange = new QRange(0, splitStart);
                // The tail's second value is the source end, the start plus length of 12318,
                // passed through QUtils.convertPosition with the clip speed and false.
                QRange tailRange = new QRange(splitEnd, QUtils.convertPosition(srcEnd, speed, false));
                clip.setProperty(12339, Boolean.FALSE);
                clip.setProperty(12292, headRange);
                // The tail range is written to the duplicate inserted at i+1, when that insert
                // succeeds.
                if (StoryboardClips.duplicateClipAfter(qStoryboard, clipIndex)) {
                    StoryboardClips.getClip(qStoryboard, clipIndex + 1).setProperty(12292, tailRange);
                }
            }
        }
    }

    /**
     * Sets 12321 to true and resolves the group -10 and group -3 effects at index 0. When a group
     * -10 effect exists, it gets 4310 = 1 and the group -3 effect is removed without being
     * destroyed. Otherwise an existing group -3 effect is moved into group -10 through property
     * 4309 and gets 4310 = 1. The clip must be non-null.
     */
    public static void normalizeFxEffects(QClip clip) {
        clip.setProperty(12321, Boolean.TRUE);
        QEffect transformEffect = clip.getEffectByGroup(2, -10, 0);
        QEffect legacyEffect = clip.getEffectByGroup(2, -3, 0);
        Integer enabled = 1;
        if (transformEffect != null) {
            transformEffect.setProperty(4310, enabled);
            if (legacyEffect != null) {
                clip.removeEffect(legacyEffect);
            }
        } else if (legacyEffect != null) {
            legacyEffect.setProperty(4309, -10);
            legacyEffect.setProperty(4310, enabled);
        }
    }

    /**
     * Gives every clip without an id a freshly generated one, leaving existing ids in place, then
     * normalizes its group -10 and -3 effects.
     */
    public static void initClipsForStoryboard(QStoryboard srcStoryboard) {
        int clipCount = StoryboardClips.getClipCount(srcStoryboard);
        for (int i = 0; i < clipCount; i++) {
            QClip clip = StoryboardClips.getClip(srcStoryboard, i);
            if (clip != null) {
                setClipIdIfEmpty(clip, IdGenerator.generateClipId());
                normalizeFxEffects(clip);
            }
        }
    }

    /**
     * Always adds a new effect, even when the group already has one, unlike setEffect, which
     * reuses index 0. Returns 1 for a null clip or an empty path; otherwise it returns the first
     * failing engine code, and the effect is removed again if its path cannot be set. The final
     * range is the same QRange(0, -1) that setDefaultRange writes.
     */
    public static int addEffect(QClip qClip, String str, int group) {
        if (qClip != null && !TextUtils.isEmpty(str)) {
            QEffect qEffect = new QEffect();
            int textEffect = EffectUtils.addSubItemEffectWithDefaults(qEffect, 1, group, str);
            if (textEffect != 0) {
                return textEffect;
            }
            int insertResult = qClip.insertEffect(qEffect);
            if (insertResult != 0) {
                return insertResult;
            }
            int pathResult = qEffect.setProperty(4103, str);
            if (pathResult != 0) {
                qClip.removeEffect(qEffect);
                return pathResult;
            }
            return qEffect.setProperty(4315, new QRange(0, -1));
        }
        return 1;
    }

    /**
     * Second value of the data range (4098) of the group's index 0 effect, which setAudioEffect
     * and addCameraTrackEffect write; 0 when the group is empty or the range is unset.
     */
    public static int getEffectEndValue(QClip qClip, int group) {
        QRange qRange;
        if (getEffectCount(qClip, group) > 0) {
            QEffect effectByGroup = getEffectByGroup(qClip, group, 0);
            if (effectByGroup != null && (qRange = (QRange) effectByGroup.getProperty(4098)) != null) {
                return qRange.get(1);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Finds the model's clip by unique id and returns its speed-adjusted source range; a missing
     * clip gives VeRange(0, 0).
     */
    public static VeRange getClipRangeInSpace(IQEWorkSpace iQEWorkSpace, ClipModelV2 clipModelV2) {
        return getClipRange(getClipInSpace(iQEWorkSpace, clipModelV2));
    }

    /**
     * Reads the clip's transform values under the fixed transform ttid and lets
     * EffectPosInfo.getScale compute the scale. A null storyboard, a negative index or a missing
     * clip gives 1.0.
     */
    public static float getClipScale(QStoryboard srcStoryboard, int index) {
        if (srcStoryboard == null || index < 0) {
            return 1.0f;
        }
        QClip clip = StoryboardClips.getClip(srcStoryboard, index);
        if (clip == null) {
            return 1.0f;
        }
        return EffectPosInfo.getScale(getEffectProperties(clip, -10, 5404319552844595212L));
    }

    /**
     * With keepRange, the clip's trim range (12292) is copied into 12383, which hasClearRange then
     * reports as set. Without it, 12383 is reset to an empty QRange. False means a null clip, a
     * missing trim range or a failed write.
     */
    public static boolean setActiveRange(QClip qClip, boolean keepRange) {
        if (qClip == null) {
            return false;
        }
        if (keepRange) {
            QRange qRange = (QRange) qClip.getProperty(12292);
            if (qRange == null) {
                return false;
            }
            return setClearRangeFlag(qClip, qRange);
        }
        return resetClearRange(qClip);
    }

    /**
     * Central routine behind setEffect and setGalbeRioEffect. A null or empty path removes and
     * destroys the group's index 0 effect. Otherwise it first moves one specific template from
     * group 61 to group 60 if that template is present. It then picks an effect to reuse, or
     * creates and inserts one when none fits. Finally it applies the QGalbeRioParam for group 42,
     * the path, the default range and the config index, stopping at the first nonzero engine code.
     * 2 is returned only for a null clip.
     */
    public static int setEffectInternal(QClip qClip, String str, int configIndex, int group, QEffect.QGalbeRioParam qGalbeRioParam) {
        int faceResult;
        int cfgIndex;
        if (qClip == null) {
            return 2;
        }
        boolean inserted = false;
        if (TextUtils.isEmpty(str)) {
            QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
            if (clipEffectByGroup != null) {
                int removeResult = qClip.removeEffect(clipEffectByGroup);
                clipEffectByGroup.destory();
                return removeResult;
            }
            return 0;
        }
        // Runs on every call whatever the target group. When index 0 of group 61 holds this exact
        // template path, that effect is removed and destroyed, and a new effect built with the
        // same path is inserted into group 60. A failure in this step ends the call with its code
        // before the requested effect is touched.
        QEffect clipEffectByGroup2 = EffectPropertyUtils.getClipEffectByGroup(qClip, 61, 0);
        if (clipEffectByGroup2 != null) {
            String str2 = (String) clipEffectByGroup2.getProperty(4103);
            if ("assets_android://jallarix/imageeffect/0x04000000000002DC.xyt".equals(str2)) {
                int removeResult = qClip.removeEffect(clipEffectByGroup2);
                clipEffectByGroup2.destory();
                if (removeResult != 0) {
                    return removeResult;
                }
                QEffect qEffect = new QEffect();
                int textEffect = EffectUtils.addSubItemEffectWithDefaults(qEffect, 1, 60, str2);
                if (textEffect != 0) {
                    return textEffect;
                }
                int insertResult = qClip.insertEffect(qEffect);
                if (insertResult != 0) {
                    return insertResult;
                }
            }
        }
        QEffect clipEffectByGroup3 = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
        // In group 2, an index 0 effect flagged through 4128 (see isEffectFlagged) is left alone.
        // The call edits index 1 when the group has more than one effect, and otherwise creates a
        // new one. The 4128 value is unboxed without a null check here, so it must be a Boolean.
        if (group == 2 && clipEffectByGroup3 != null && ((Boolean) clipEffectByGroup3.getProperty(4128)).booleanValue()) {
            if (EffectPropertyUtils.getEffectCountByGroup(qClip, group) > 1) {
                clipEffectByGroup3 = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 1);
            } else {
                clipEffectByGroup3 = null;
            }
        }
        if (clipEffectByGroup3 == null) {
            clipEffectByGroup3 = new QEffect();
            int textEffect2 = EffectUtils.addSubItemEffectWithDefaults(clipEffectByGroup3, 1, group, str);
            if (textEffect2 != 0) {
                return textEffect2;
            }
            int insertResult = qClip.insertEffect(clipEffectByGroup3);
            if (insertResult != 0) {
                return insertResult;
            }
            inserted = true;
        }
        // The parameter is written before the path, and only for group 42 with a non-null
        // parameter.
        if (42 == group && qGalbeRioParam != null && (faceResult = clipEffectByGroup3.setProperty(4396, qGalbeRioParam)) != 0) {
            return faceResult;
        }
        // When the path write fails, an effect created by this call is removed and destroyed; a
        // reused effect keeps its old state.
        int pathResult = clipEffectByGroup3.setProperty(4103, str);
        if (pathResult != 0) {
            if (inserted) {
                qClip.removeEffect(clipEffectByGroup3);
                clipEffectByGroup3.destory();
            }
            return pathResult;
        }
        int range = setDefaultRange(clipEffectByGroup3);
        if (range != 0) {
            return range;
        }
        // setEffect and setGalbeRioEffect pass 0, so only direct callers with a negative value get
        // a random config from getRandomConfigIndex.
        if (configIndex >= 0) {
            cfgIndex = configIndex;
        } else {
            cfgIndex = getRandomConfigIndex(str);
        }
        return clipEffectByGroup3.setProperty(4120, cfgIndex);
    }

    /**
     * Returns the source range (12318) in timeline terms. With two or more curve speed points, the
     * engine's getCurveRange supplies both values, or VeRange(0, 0) if it returns null. Otherwise
     * the start is kept and the length goes through QUtils.convertPosition with getSpeed and true.
     * A null clip gives VeRange(0, 0); for a non-null clip, 12318 must be set.
     */
    public static VeRange getClipRange(QClip qClip) {
        if (qClip == null) {
            return new VeRange(0, 0);
        }
        QRange qRange = (QRange) qClip.getProperty(12318);
        int start = qRange.get(0);
        int length = qRange.get(1);
        QPoint[] curveSpeedPoints = getCurveSpeedPoints(qClip);
        if (curveSpeedPoints != null && curveSpeedPoints.length > 1) {
            QRange curveRange = qClip.getCurveRange(new QRange(start, length), false);
            if (curveRange == null) {
                return new VeRange(0, 0);
            }
            return new VeRange(curveRange.get(0), curveRange.get(1));
        }
        return new VeRange(start, QUtils.convertPosition(length, getSpeed(qClip), true));
    }

    /**
     * Writes chroma key values to the group's index 0 effect. Element 0 of getArgb is split as
     * 0xRRGGBB into ids 1 to 3, precision times 40 goes to id 4, and id 6 is fixed at 100. The
     * first failing write ends the call with its code. Example: element 0 = 0x00FF8000 and
     * precision 2 write 255, 128, 0 and 80. A null info or an argb array whose length is not 4
     * removes the effect and returns 0; a missing effect returns 2.
     */
    public static int setChromaEffect(QClip qClip, ClipChromaInfo clipChromaInfo, int group) {
        QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
        if (clipEffectByGroup == null) {
            return 2;
        }
        QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
        if (clipChromaInfo != null && clipChromaInfo.getArgb().length == 4) {
            int color = clipChromaInfo.getArgb()[0];
            qEffectPropertyData.mID = 1;
            qEffectPropertyData.mValue = (color >> 16) & 255;
            int redResult = clipEffectByGroup.setProperty(4129, qEffectPropertyData);
            if (redResult != 0) {
                return redResult;
            }
            qEffectPropertyData.mID = 2;
            qEffectPropertyData.mValue = (color >> 8) & 255;
            int greenResult = clipEffectByGroup.setProperty(4129, qEffectPropertyData);
            if (greenResult != 0) {
                return greenResult;
            }
            qEffectPropertyData.mID = 3;
            qEffectPropertyData.mValue = color & 255;
            int blueResult = clipEffectByGroup.setProperty(4129, qEffectPropertyData);
            if (blueResult != 0) {
                return blueResult;
            }
            qEffectPropertyData.mID = 4;
            // getChromaInfo divides id 4 by 40 with integer division, so the precision written
            // here reads back unchanged: 80 gives 2.
            qEffectPropertyData.mValue = clipChromaInfo.getPrecision() * 40;
            int precisionResult = clipEffectByGroup.setProperty(4129, qEffectPropertyData);
            if (precisionResult != 0) {
                return precisionResult;
            }
            qEffectPropertyData.mID = 6;
            qEffectPropertyData.mValue = 100;
            return clipEffectByGroup.setProperty(4129, qEffectPropertyData);
        }
        setEffect(qClip, null, group);
        return 0;
    }

    /**
     * Same lookup as getClipRangeInSpace, but it returns the speed-adjusted trim range via
     * getClipVeRange.
     */
    public static VeRange getClipVeRangeInSpace(IQEWorkSpace iQEWorkSpace, ClipModelV2 clipModelV2) {
        return getClipVeRange(getClipInSpace(iQEWorkSpace, clipModelV2));
    }

    /**
     * Looks the model up by the uuid stored in 12348 (see setClipId and assignClipId); null when
     * the workspace has no clip API. The clip must be non-null.
     */
    @Nullable
    public static ClipModelV2 getModelByClip(IQEWorkSpace iQEWorkSpace, QClip qClip) {
        if (iQEWorkSpace.getClipApi() == null) {
            return null;
        }
        return iQEWorkSpace.getClipApi().getClipByUuid((String) qClip.getProperty(12348));
    }

    /**
     * Writes a transition built from layerInfo, then the transition audio gain. A missing name or
     * a negative duration writes a transition with a null template and duration 0. The config
     * index is layerInfo.layer with negatives raised to 0, and the animated config is always 4.
     * The gain uses layerInfo.scale at both time points {0, -1}. Returns true only when both
     * writes succeed; the gain is skipped when the transition write fails.
     */
    public static boolean setTransition(QClip clip, LayerInfo layerInfo) {
        int result;
        if (clip != null && layerInfo != null) {
            QTransition qTransition = new QTransition();
            if (!TextUtils.isEmpty(layerInfo.name) && layerInfo.duration >= 0) {
                qTransition.setTemplate(layerInfo.name);
                qTransition.setDuration(layerInfo.duration);
            } else {
                qTransition.setTemplate(null);
                qTransition.setDuration(0);
            }
            int cfgIndex = layerInfo.layer;
            if (cfgIndex <= 0) {
                cfgIndex = 0;
            }
            qTransition.setCfgIndex(cfgIndex);
            qTransition.setAnimatedCfg(4);
            int transitionResult = clip.setProperty(12294, qTransition);
            if (transitionResult == 0) {
                QAudioGain qAudioGain = new QAudioGain();
                qAudioGain.timePos = new int[]{0, -1};
                float volume = layerInfo.scale;
                qAudioGain.gain = new float[]{volume, volume};
                result = clip.setProperty(12390, qAudioGain);
            } else {
                result = transitionResult;
            }
            if (result == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three template ids are replaced by the file of one fixed template id from the engine; any
     * other template string is returned unchanged. The engine from EngineFacade must be available.
     */
    public static String getResolvedTemplate(String str) {
        long templateID = EngineFacade.getQEngine().GetTemplateID(str);
        return (templateID == 4827858800541171724L || templateID == 4827858800541171726L || templateID == 4827858800541171727L) ? EngineFacade.getQEngine().GetTemplateFile(216172782113783821L) : str;
    }

    /**
     * Reads the transition back into a LayerInfo, or returns null when there is none or its
     * template is empty. The name goes through getResolvedTemplate. The gain is element 0 of
     * 12390, or 1.0 when that is not a QAudioGain. The flag argument is true when the animated
     * config is 0, the value clearTransitionAnimation writes.
     */
    public static LayerInfo getTransitionModel(QClip qClip) {
        if (qClip == null) {
            return null;
        }
        Object transition = qClip.getProperty(12294);
        Object audioGain = qClip.getProperty(12390);
        if (transition instanceof QTransition) {
            QTransition qTransition = (QTransition) transition;
            if (!TextUtils.isEmpty(qTransition.getTemplate())) {
                float gain = 1.0f;
                if (audioGain instanceof QAudioGain) {
                    gain = ((QAudioGain) audioGain).gain[0];
                }
                return new LayerInfo(getResolvedTemplate(qTransition.getTemplate()), qTransition.getDuration(), qTransition.getCfgIndex(), qTransition.getAnimatedCfg() == 0, qTransition.isAutomatizm(), gain);
            }
            return null;
        }
        return null;
    }

    /**
     * Like getClipRange, but it starts from the trim range (12292) instead of the source range.
     * Example without curve points: trim start 1000 and length 4000 keep 1000 as the start and
     * pass 4000 through convertPosition with the clip speed.
     */
    public static VeRange getClipVeRange(QClip qClip) {
        if (qClip == null) {
            return new VeRange(0, 0);
        }
        int trimStart = getTrimStart(qClip);
        int clipDuration = getClipDuration(qClip);
        QPoint[] curveSpeedPoints = getCurveSpeedPoints(qClip);
        if (curveSpeedPoints != null && curveSpeedPoints.length > 1) {
            QRange curveRange = qClip.getCurveRange(new QRange(trimStart, clipDuration), false);
            if (curveRange == null) {
                return new VeRange(0, 0);
            }
            return new VeRange(curveRange.get(0), curveRange.get(1));
        }
        return new VeRange(trimStart, QUtils.convertPosition(clipDuration, getSpeed(qClip), true));
    }

    /**
     * Writes the string to 12394 and the int to 12395, stopping after the first failure;
     * buildClipModel reads them back as extra info 2 and param 11.
     */
    public static int setTemplateInfo(QClip qClip, String str, int value) {
        int templateResult = qClip.setProperty(12394, str);
        if (templateResult != 0) {
            return templateResult;
        }
        return qClip.setProperty(12395, Integer.valueOf(value));
    }

    /**
     * Builds a TrackGroup from the group's index 0 effect, or returns null when there is none. The
     * level in 4164 must be a Float; it is scaled to a percent and truncated, so 0.755 becomes 75.
     * Selected comes from 4128 and is false when unset. The layer index comes from getGroupMode
     * and the title from the effect's external source path.
     */
    public static TrackGroup getEffectModel(QClip qClip, int group) {
        if (qClip == null) {
            return null;
        }
        TrackGroup trackGroup = null;
        QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
        if (clipEffectByGroup != null) {
            float floatValue = ((Float) clipEffectByGroup.getProperty(4164)).floatValue();
            String str = (String) clipEffectByGroup.getProperty(4103);
            String externalSourcePath = EffectAudioUtils.getExternalSourcePath(clipEffectByGroup);
            Object property = clipEffectByGroup.getProperty(4128);
            boolean booleanValue = property != null ? ((Boolean) property).booleanValue() : false;
            trackGroup = new TrackGroup(str, (int) (floatValue * 100.0f));
            trackGroup.selected = booleanValue;
            trackGroup.setLayerIndex(EffectKeyFrameBuildUtils.getGroupMode(clipEffectByGroup));
            trackGroup.setTitle(externalSourcePath);
        }
        return trackGroup;
    }

    /**
     * Ratio of the trim length to the engine's curve-adjusted length of that range. Example: trim
     * length 6000 and curve length 3000 give 2.0. The division is in float, so a curve length of 0
     * gives infinity or NaN rather than an exception. A null clip gives 1.0.
     */
    public static float getSpeedRatio(QClip qClip) {
        if (qClip == null) {
            return 1.0f;
        }
        QRange qRange = (QRange) qClip.getProperty(12292);
        QRange curveRange = qClip.getCurveRange(qRange, false);
        return (qRange.get(1) * 1.0f) / curveRange.get(1);
    }

    /**
     * Reads 12300, which setClipEnabled writes as the inverse of enabled, so true means the clip
     * is left out; buildClipModel stores it as hidden. A null clip or an unset property gives
     * false.
     */
    public static boolean isNoCompose(QClip qClip) {
        if (qClip == null) {
            return false;
        }
        Object property = qClip.getProperty(12300);
        if (property != null) {
            return ((Boolean) property).booleanValue();
        }
        return false;
    }

    /**
     * Sets the source range (12318); setClipRange sets the trim range (12292) instead.
     */
    public static void setTimeRange(QClip clip, int start, int length) {
        if (clip == null) {
            return;
        }
        QRange range = new QRange();
        range.set(0, start);
        range.set(1, length);
        clip.setProperty(12318, range);
    }

    /**
     * Encodes the mask into the group's effect. Centers are doubled, offset by 10000 and clamped
     * to 0..40000; radii are doubled; rotation is normalized and scaled by 100; reverse becomes
     * 100 or 0; rectangle masks also send rectRound as id 8. Example: centerX 2500 becomes 15000,
     * and rotation 450 becomes 9000. Only the last write's code is returned. A null info or
     * MASK_NONE removes the effect and returns 0, and a missing effect returns 2. getMaskInfo
     * reverses these scales.
     */
    public static int setMaskParams(QClip qClip, EffectMaskInfo effectMaskInfo, int group, boolean isReversed) {
        QEffect maskEffect = EffectPropertyUtils.getClipEffectByGroup(qClip, group, 0);
        if (maskEffect == null) {
            return 2;
        }
        if (effectMaskInfo != null && effectMaskInfo.maskType != EffectMaskInfo.MaskType.MASK_NONE) {
            QStyle.QEffectPropertyData centerXData = new QStyle.QEffectPropertyData();
            centerXData.mID = 1;
            centerXData.mValue = clampValue((int) (effectMaskInfo.centerX * 2.0f) + 10000);
            maskEffect.setProperty(4129, centerXData);
            QStyle.QEffectPropertyData centerYData = new QStyle.QEffectPropertyData();
            centerYData.mID = 2;
            centerYData.mValue = clampValue((int) (effectMaskInfo.centerY * 2.0f) + 10000);
            maskEffect.setProperty(4129, centerYData);
            QStyle.QEffectPropertyData radiusYData = new QStyle.QEffectPropertyData();
            radiusYData.mID = 3;
            radiusYData.mValue = (int) (effectMaskInfo.radiusY * 2.0f);
            maskEffect.setProperty(4129, radiusYData);
            QStyle.QEffectPropertyData radiusXData = new QStyle.QEffectPropertyData();
            radiusXData.mID = 4;
            radiusXData.mValue = (int) (effectMaskInfo.radiusX * 2.0f);
            maskEffect.setProperty(4129, radiusXData);
            QStyle.QEffectPropertyData rotationData = new QStyle.QEffectPropertyData();
            rotationData.mID = 5;
            rotationData.mValue = (int) (normalizeAngle(effectMaskInfo.rotation) * 100.0f);
            maskEffect.setProperty(4129, rotationData);
            QStyle.QEffectPropertyData softnessData = new QStyle.QEffectPropertyData();
            softnessData.mID = 6;
            softnessData.mValue = effectMaskInfo.getSoftness();
            maskEffect.setProperty(4129, softnessData);
            if (effectMaskInfo.maskType == EffectMaskInfo.MaskType.MASK_RECTANGLE) {
                QStyle.QEffectPropertyData reverseData = new QStyle.QEffectPropertyData();
                reverseData.mID = 7;
                reverseData.mValue = effectMaskInfo.reverse ? 100 : 0;
                maskEffect.setProperty(4129, reverseData);
                new QStyle.QEffectPropertyData();
                softnessData.mID = 8;
                softnessData.mValue = effectMaskInfo.rectRound;
                return maskEffect.setProperty(4129, softnessData);
            }
            QStyle.QEffectPropertyData reverseData = new QStyle.QEffectPropertyData();
            reverseData.mID = 7;
            reverseData.mValue = effectMaskInfo.reverse ? 100 : 0;
            return maskEffect.setProperty(4129, reverseData);
        }
        setEffect(qClip, null, group);
        return 0;
    }

    /**
     * Turns the clip into a still with trim start 0 and returns the length set. The length is
     * defaultDuration when positive, otherwise the animated duration of a GIF, otherwise 3000 ms.
     * Examples: 5000 stays 5000; 0 for a GIF lasting 1200 gives 1200; 0 for any other image gives
     * 3000. A StackOverflowError while reading the GIF is swallowed, and the 3000 fallback is
     * used. A null clip returns 0 without changes.
     */
    public static int setImageDuration(QClip qClip, String srcFile, int defaultDuration) {
        if (qClip == null) {
            return 0;
        }
        // 12295 gets the same value 65537 that setImageRange writes.
        qClip.setProperty(12295, 65537);
        QRange qRange = new QRange();
        qRange.set(0, 0);
        int duration = defaultDuration;
        if (duration <= 0 && MediaFileUtils.isGifPath(srcFile)) {
            QStyle.QAnimatedFrameTemplateInfo qAnimatedFrameTemplateInfo = null;
            try {
                qAnimatedFrameTemplateInfo = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), srcFile, new QSize(480, 480));
            } catch (StackOverflowError unused) {
            }
            if (qAnimatedFrameTemplateInfo != null) {
                duration = qAnimatedFrameTemplateInfo.duration;
            }
        }
        qRange.set(1, duration <= 0 ? 3000 : duration);
        qClip.setProperty(12292, qRange);
        return qRange.get(1);
    }

    /**
     * Returns the clip's displayed size. Width and height come from the video info, are scaled by
     * the 12314 rect in units of 1/10000, and are swapped when the rotation is 90 or 270. Example:
     * width 1920 with left 0 and right 5000 gives 960. Scene clips and covers skip the rotation
     * read. Returns null when there is no video info.
     */
    public static VeMSize getVeSize(QClip qClip) {
        VeMSize veMSize = null;
        if (qClip == null) {
            return null;
        }
        boolean isSceneClip = qClip instanceof QSceneClip;
        int rotation = 0;
        if (!isSceneClip && !(qClip instanceof QCover)) {
            try {
                // Negative rotations are brought into 1..360, and those above 360 are reduced
                // modulo 360: -90 becomes 270 and 450 becomes 90, while 360 and -360 both end as
                // 360. A missing or non-Integer value throws inside the try and leaves rotation at
                // 0.
                rotation = (Integer) qClip.getProperty(12315);
                if (rotation < 0) {
                    rotation = (rotation % 360) + 360;
                } else if (rotation > 360) {
                    rotation %= 360;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        QVideoInfo qVideoInfo = (QVideoInfo) qClip.getProperty(12291);
        if (qVideoInfo != null) {
            int width = qVideoInfo.get(3);
            int height = qVideoInfo.get(4);
            QRect qRect = (QRect) qClip.getProperty(12314);
            if (qRect != null) {
                width = width * (qRect.right - qRect.left) / 10000;
                height = height * (qRect.bottom - qRect.top) / 10000;
            }
            veMSize = new VeMSize(width, height);
        }
        if (veMSize != null && (rotation == 90 || rotation == 270)) {
            int swap = veMSize.height;
            veMSize.height = veMSize.width;
            veMSize.width = swap;
        }
        return veMSize;
    }

    /**
     * Reads one key from the JSON object text kept in 12338 (see setExtraString). An empty key, a
     * null clip, empty text or a missing key gives an empty string. Text that is not a JSON object
     * makes Gson throw.
     */
    public static String getExtraString(QClip srcClip, String key) {
        if (srcClip == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String str = (String) srcClip.getProperty(12338);
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        JsonObject extras = new JsonParser().parse(str).getAsJsonObject();
        if (extras != null) {
            JsonElement jsonElement = extras.get(key);
            return jsonElement != null ? jsonElement.getAsString() : "";
        }
        return "";
    }

    /**
     * Read-modify-write of the JSON text in 12338: other keys are kept and an existing key is
     * overwritten. It starts from an empty object when the property is empty, and does nothing for
     * a null clip or an empty key.
     */
    public static void setExtraString(QClip qClip, String key, String value) {
        JsonObject extras;
        if (qClip == null || TextUtils.isEmpty(key)) {
            return;
        }
        String storedJson = (String) qClip.getProperty(12338);
        if (TextUtils.isEmpty(storedJson)) {
            extras = new JsonObject();
        } else {
            extras = new JsonParser().parse(storedJson).getAsJsonObject();
        }
        extras.addProperty(key, value);
        qClip.setProperty(12338, extras.toString());
    }

    /**
     * Pairs each property description of the ttid with its current value on the group's index 0
     * effect, or with the description's default when the group has no effect. Entries whose value
     * the effect cannot report are skipped and later ones move up, so trailing slots stay null and
     * positions can differ from the description order. Returns null for ttid 0, an unknown ttid or
     * an empty list. Each segment carries id, value, default, key name, minimum and maximum.
     */
    public static EffectSegment[] getEffectProperties(QClip clip, int effectGroup, long ttid) {
        QStyle.QEffectPropertyInfo[] properties = getPropertyInfos(ttid);
        if (properties == null || properties.length <= 0) {
            return null;
        }
        EffectSegment[] effectSegments = new EffectSegment[properties.length];
        int index = 0;
        for (int i = 0; i < properties.length; i++) {
            QStyle.QEffectPropertyInfo info = properties[i];
            // The effect lookup is repeated for each description; nothing in the loop changes the
            // clip, so every pass finds the same effect.
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, effectGroup, 0);
            QStyle.QEffectPropertyData result;
            if (effect != null) {
                result = effect.getEffectPropData(info.id);
            } else {
                result = new QStyle.QEffectPropertyData();
                result.mID = info.id;
                result.mValue = info.cur_value;
            }
            if (result != null) {
                effectSegments[index] = new EffectSegment(result.mID, result.mValue, info.cur_value, info.key_name, info.min_value, info.max_value);
                index++;
            }
        }
        return effectSegments;
    }

    /**
     * Field-by-field copy, so callers can change the returned descriptions without altering the
     * cached ones; a null input gives null.
     */
    public static QStyle.QEffectPropertyInfo[] copyPropertyInfos(QStyle.QEffectPropertyInfo[] qEffectPropertyInfos) {
        if (qEffectPropertyInfos == null) {
            return null;
        }
        QStyle.QEffectPropertyInfo[] qEffectPropertyInfoArr = new QStyle.QEffectPropertyInfo[qEffectPropertyInfos.length];
        for (int i = 0; i < qEffectPropertyInfos.length; i++) {
            QStyle.QEffectPropertyInfo qEffectPropertyInfo = new QStyle.QEffectPropertyInfo();
            qEffectPropertyInfo.id = qEffectPropertyInfos[i].id;
            qEffectPropertyInfo.min_value = qEffectPropertyInfos[i].min_value;
            qEffectPropertyInfo.max_value = qEffectPropertyInfos[i].max_value;
            qEffectPropertyInfo.cur_value = qEffectPropertyInfos[i].cur_value;
            qEffectPropertyInfo.step = qEffectPropertyInfos[i].step;
            qEffectPropertyInfo.control_type = qEffectPropertyInfos[i].control_type;
            qEffectPropertyInfo.is_support_key = qEffectPropertyInfos[i].is_support_key;
            qEffectPropertyInfo.is_unlimited_mode = qEffectPropertyInfos[i].is_unlimited_mode;
            qEffectPropertyInfo.name = qEffectPropertyInfos[i].name;
            qEffectPropertyInfo.wildcard = qEffectPropertyInfos[i].wildcard;
            qEffectPropertyInfo.key_name = qEffectPropertyInfos[i].key_name;
            qEffectPropertyInfo.unit = qEffectPropertyInfos[i].unit;
            qEffectPropertyInfo.precision = qEffectPropertyInfos[i].precision;
            qEffectPropertyInfo.adjust_pos = qEffectPropertyInfos[i].adjust_pos;
            qEffectPropertyInfoArr[i] = qEffectPropertyInfo;
        }
        return qEffectPropertyInfoArr;
    }

    /**
     * Serves ttid descriptions from propertyInfoCache, queries the engine only on a miss, and
     * caches a non-null answer; every return is a fresh copy. ttid 0 returns null without a
     * lookup.
     */
    public static QStyle.QEffectPropertyInfo[] getPropertyInfos(long ttid) {
        if (ttid == 0) {
            return null;
        }
        QStyle.QEffectPropertyInfo[] qEffectPropertyInfoArr = propertyInfoCache.get(Long.valueOf(ttid));
        if (qEffectPropertyInfoArr != null) {
            return copyPropertyInfos(qEffectPropertyInfoArr);
        }
        QStyle.QEffectPropertyInfo[] iEPropertyInfo = QStyle.getIEPropertyInfo(EngineFacade.getQEngine(), ttid);
        if (iEPropertyInfo == null) {
            return null;
        }
        propertyInfoCache.put(Long.valueOf(ttid), iEPropertyInfo);
        return copyPropertyInfos(iEPropertyInfo);
    }

    /**
     * Like getBasicEffectProperties, but for ttid 5404319552844595213 the value of the description
     * named angleZ is multiplied by 100, also when it comes from the default, so 45 becomes 4500.
     * Segments carry only id, value and key name, and entries the effect cannot report are
     * skipped, with later ones moving up.
     */
    public static EffectSegment[] getEffectPropertiesWithAngle(QClip clip, int effectGroup, long ttid) {
        QStyle.QEffectPropertyInfo[] properties = getPropertyInfos(ttid);
        if (properties == null || properties.length <= 0) {
            return null;
        }
        EffectSegment[] effectSegments = new EffectSegment[properties.length];
        int index = 0;
        for (int i = 0; i < properties.length; i++) {
            QStyle.QEffectPropertyInfo info = properties[i];
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, effectGroup, 0);
            QStyle.QEffectPropertyData result;
            if (effect != null) {
                result = effect.getEffectPropData(info.id);
            } else {
                result = new QStyle.QEffectPropertyData();
                result.mID = info.id;
                result.mValue = info.cur_value;
            }
            if (ttid == 5404319552844595213L && result != null && info.name.equals("angleZ")) {
                result.mValue *= 100;
            }
            if (result != null) {
                effectSegments[index] = new EffectSegment(result.mID, result.mValue, info.key_name);
                index++;
            }
        }
        return effectSegments;
    }

    /**
     * Same lookup and compaction as getEffectProperties, but each segment keeps only id, value and
     * key name, without default or limits.
     */
    public static EffectSegment[] getBasicEffectProperties(QClip clip, int effectGroup, long ttid) {
        QStyle.QEffectPropertyInfo[] properties = getPropertyInfos(ttid);
        if (properties == null || properties.length <= 0) {
            return null;
        }
        EffectSegment[] effectSegments = new EffectSegment[properties.length];
        int index = 0;
        for (int i = 0; i < properties.length; i++) {
            QStyle.QEffectPropertyInfo info = properties[i];
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, effectGroup, 0);
            QStyle.QEffectPropertyData result;
            if (effect != null) {
                result = effect.getEffectPropData(info.id);
            } else {
                result = new QStyle.QEffectPropertyData();
                result.mID = info.id;
                result.mValue = info.cur_value;
            }
            if (result != null) {
                effectSegments[index] = new EffectSegment(result.mID, result.mValue, info.key_name);
                index++;
            }
        }
        return effectSegments;
    }

    /**
     * Lists default values for one ttid without reading a clip. Only descriptions whose key name
     * passes isParticleUniform get a segment, with default, minimum and maximum. The others stay
     * null at their own positions, so unlike getEffectProperties the array is not compacted.
     * Returns null for an unknown ttid.
     */
    public static EffectSegment[] toPropertyItems(long ttid) {
        QStyle.QEffectPropertyInfo[] properties = getPropertyInfos(ttid);
        if (properties == null) {
            return null;
        }
        EffectSegment[] effectSegments = new EffectSegment[properties.length];
        for (int i = 0; i < properties.length; i++) {
            QStyle.QEffectPropertyInfo info = properties[i];
            if (info != null && app.effects.EffectConstants.isParticleUniform(info.key_name)) {
                EffectSegment effectSegment = new EffectSegment(info.id, info.cur_value, info.key_name);
                effectSegment.defaultValue = info.cur_value;
                effectSegment.minValue = info.min_value;
                effectSegment.maxValue = info.max_value;
                effectSegments[i] = effectSegment;
            }
        }
        return effectSegments;
    }

    /**
     * Reinstalls the plain transform template on group -10 through setEffect, which reuses an
     * existing effect and only changes its path. It then copies entries 0 to 4 from
     * effectSegmentArr when that array has more than four entries, and writes all values. Returns
     * the setEffectProperties code, which is 2 when no values could be read.
     */
    public static int resetTransformEffect(QClip clip, EffectSegment[] effectSegmentArr) {
        setEffect(clip, "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt", -10);
        EffectSegment[] transformProps = getEffectProperties(clip, -10, 5404319552844595212L);
        if (transformProps != null && effectSegmentArr != null && effectSegmentArr.length > 4) {
            transformProps[0].posY = effectSegmentArr[0].posY;
            transformProps[1].posY = effectSegmentArr[1].posY;
            transformProps[2].posY = effectSegmentArr[2].posY;
            transformProps[3].posY = effectSegmentArr[3].posY;
            transformProps[4].posY = effectSegmentArr[4].posY;
        }
        return setEffectProperties(clip, -10, transformProps);
    }

    /**
     * Replaces all transform key frames of the group -10 effect in one write of 4198, in list
     * order, with curTime as each time stamp. Returns false for a null clip, a null or empty list,
     * a missing effect or a failed write.
     */
    public static boolean setKeyFrames(QClip qClip, ArrayList<ClipKeyFrameModel> arrayList) {
        if (qClip == null || arrayList == null || arrayList.isEmpty()) {
            return false;
        }
        QEffect effectClipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, -10, 0);
        if (effectClipEffectByGroup == null) {
            return false;
        }
        QKeyFrameTransformData qKeyFrameTransformData = new QKeyFrameTransformData();
        qKeyFrameTransformData.values = new QKeyFrameTransformData.Value[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            ClipKeyFrameModel clipKeyFrameModel = arrayList.get(i);
            qKeyFrameTransformData.values[i] = new QKeyFrameTransformData.Value();
            qKeyFrameTransformData.values[i].ts = clipKeyFrameModel.curTime;
            qKeyFrameTransformData.values[i].x = clipKeyFrameModel.centerX;
            qKeyFrameTransformData.values[i].y = clipKeyFrameModel.centerY;
            qKeyFrameTransformData.values[i].widthRatio = clipKeyFrameModel.widthRatio;
            qKeyFrameTransformData.values[i].heightRatio = clipKeyFrameModel.heightRatio;
            qKeyFrameTransformData.values[i].rotation = clipKeyFrameModel.rotation;
        }
        return effectClipEffectByGroup.setProperty(4198, qKeyFrameTransformData) == 0;
    }

    /**
     * Reads the transform key frames back. The first ClipKeyFrameModel argument is the stored time
     * stamp converted with the given speed, and the raw time stamp is kept as the last argument.
     * Returns an empty list, never null, when there are none.
     */
    public static ArrayList<ClipKeyFrameModel> getKeyFrames(QClip clip, float speed) {
        ArrayList<ClipKeyFrameModel> arrayList = new ArrayList<>();
        if (clip == null) {
            return arrayList;
        }
        QKeyFrameTransformData keyframeTransformData = EffectValueUtils.getKeyframeTransformData(EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0));
        if (keyframeTransformData == null || keyframeTransformData.values == null) {
            return arrayList;
        }
        for (int i = 0; i < keyframeTransformData.values.length; i++) {
            QKeyFrameTransformData.Value value = keyframeTransformData.values[i];
            int ts = value.ts;
            arrayList.add(new ClipKeyFrameModel(QUtils.convertPosition(ts, speed, true), value.x, value.y, value.widthRatio, value.heightRatio, value.rotation, ts));
        }
        return arrayList;
    }

    /**
     * Constant playback speed from 12293, 1.0 when unset; curve speed is kept separately in 12362.
     */
    public static float getSpeed(QClip clip) {
        if (clip == null) {
            return 1.0f;
        }
        Object property = clip.getProperty(12293);
        if (property == null) {
            return 1.0f;
        }
        return ((Float) property).floatValue();
    }

    /**
     * Clears the curve speed points first, so that the constant speed is the only speed set on the
     * clip; setCurveSpeedPoints does the reverse by resetting 12293 to 1.0. Returns 2 for a null
     * clip, otherwise the code of the speed write.
     */
    public static int setSpeed(QClip clip, Float speed) {
        if (clip == null) {
            return 2;
        }
        resetCurveSpeed(clip);
        return clip.setProperty(12293, speed);
    }

    /**
     * Trim length of the storyboard's stuff clip; 0 when there is none.
     */
    public static int getStuffClipDuration(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return 0;
        }
        QClip stuffClip = qStoryboard.getStuffClip();
        if (stuffClip == null) {
            return 0;
        }
        return getClipDuration(stuffClip);
    }

    /**
     * Sets flag 12332 before writing the float to 12331, and stops if the flag write fails.
     * setSpeedValue writes the same two properties, and getFloatProperty reads 12331. The clip
     * must be non-null.
     */
    public static int setVolume(QClip clip, float volume) {
        int flagResult = clip.setProperty(12332, Boolean.TRUE);
        if (flagResult != 0) {
            return flagResult;
        }
        return clip.setProperty(12331, Float.valueOf(volume));
    }

    /**
     * Percent from element 0 of the 12347 gain, truncated, so a gain of 0.755 gives 75. Returns
     * 100 when the clip, the gain or its array is missing or empty. setClipGain writes this
     * property.
     */
    public static int getVolumePercent(QClip clip) {
        QAudioGain qAudioGain;
        float[] gains;
        if (clip == null || (qAudioGain = (QAudioGain) clip.getProperty(12347)) == null || (gains = qAudioGain.gain) == null || gains.length == 0) {
            return 100;
        }
        return (int) (gains[0] * 100.0f);
    }

    /**
     * Returns 2 for a null clip; the storyboard must be non-null.
     */
    public static int moveClip(QStoryboard qStoryboard, QClip qClip, int index) {
        if (qClip == null) {
            return 2;
        }
        return qStoryboard.moveClip(qClip, index);
    }

    /**
     * Removes the clip and uninitializes it, so the clip object must not be used afterwards. The
     * removal code is ignored, and 0 is returned for any non-null clip.
     */
    public static int removeClip(QStoryboard qStoryboard, QClip qClip) {
        if (qClip == null) {
            return 2;
        }
        qStoryboard.removeClip(qClip);
        qClip.unInit();
        return 0;
    }

    /**
     * True only when 4128 holds Boolean true. collectEffects uses it to skip such effects, and
     * setEffectInternal avoids reusing a group 2 effect flagged this way. The effect must be
     * non-null.
     */
    public static Boolean isEffectFlagged(QEffect qEffect) {
        Object property = qEffect.getProperty(4128);
        return property != null && ((Boolean) property).booleanValue();
    }

    /**
     * Sets 4210 to true on every group 1 effect and applies the volume through
     * EffectUtils.setVolume. The first failure or missing effect (2) ends the loop and leaves
     * earlier effects changed; an empty group returns 0.
     */
    public static int setEffectFlags(QClip qClip, int volume) {
        if (qClip == null) {
            return 2;
        }
        int effectCountByGroup = EffectPropertyUtils.getEffectCountByGroup(qClip, 1);
        if (effectCountByGroup <= 0) {
            return 0;
        }
        for (int i = 0; i < effectCountByGroup; i++) {
            QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, 1, i);
            if (clipEffectByGroup == null) {
                return 2;
            }
            int flagResult = clipEffectByGroup.setProperty(4210, Boolean.TRUE);
            if (flagResult != 0) {
                return flagResult;
            }
            int volumeResult = EffectUtils.setVolume(clipEffectByGroup, volume);
            if (volumeResult != 0) {
                return volumeResult;
            }
        }
        return 0;
    }

    /**
     * Chooses the group -10 template. With an overlay path, intensity >= 10 picks one image
     * template and lower values another; without a path, isCheck picks between two others. After a
     * successful setEffect, the overlay path becomes the effect's external source. buildClipModel
     * maps these templates back to transform ttids.
     */
    public static int setOverlayEffect(QClip clip, boolean isCheck, String overlayPath, int intensity) {
        int result = setEffect(clip, !TextUtils.isEmpty(overlayPath)
                ? intensity >= 10 ? "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt"
                : "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt"
                : isCheck ? "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt"
                : "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt", -10);
        if (result != 0) {
            return result;
        }
        return !TextUtils.isEmpty(overlayPath)
                ? EffectKeyFrameBuildUtils.setExternalSourcePath(EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0), overlayPath)
                : result;
    }

    /**
     * Inverse of 12361. setReversedFlag stores !keepAudio there, so this returns the last
     * keepAudio value written, and buildClipModel saves it as keep tone. A null clip gives true,
     * and for a non-null clip the property must be set.
     */
    public static boolean isAudioOff(QClip clip) {
        if (clip == null) {
            return true;
        }
        return !((Boolean) clip.getProperty(12361)).booleanValue();
    }

    /**
     * Stores the inverse of enabled in 12300, the flag isNoCompose reads; returns true when the
     * write succeeds.
     */
    public static boolean setClipEnabled(QClip clip, boolean enabled) {
        if (clip == null) {
            return false;
        }
        return clip.setProperty(12300, Boolean.valueOf(!enabled)) == 0;
    }

    /**
     * Builds a constant gain from a percent and applies it at time points 0 and -1, so 150 becomes
     * 1.5 at both; getVolumePercent reads it back. Returns 2 for a null clip.
     */
    public static int setClipGain(QClip clip, int gainPercent) {
        if (clip == null) {
            return 2;
        }
        QAudioGain qAudioGain = new QAudioGain();
        float gain = gainPercent / 100.0f;
        qAudioGain.timePos = new int[]{0, -1};
        qAudioGain.gain = new float[]{gain, gain};
        return clip.setProperty(12347, qAudioGain);
    }

    /**
     * When the speed is about 1.0 the 12332 flag takes keepAudio, otherwise true. On success
     * setReversedFlag then writes 12332 as true and 12361 as the inverse of keepAudio, so after a
     * full success 12332 holds true in both cases.
     */
    public static int setSpeedFlag(QClip qClip, float speed, boolean keepAudio) {
        int flagResult;
        if (qClip == null) {
            return 2;
        }
        if (FileChecker.isApproximately(speed, 1.0f)) {
            flagResult = qClip.setProperty(12332, keepAudio);
        } else {
            flagResult = qClip.setProperty(12332, true);
        }
        return flagResult != 0 ? flagResult : setReversedFlag(qClip, keepAudio);
    }

    /**
     * Sets 12332 to true, then 12361 to the inverse of keepAudio, which isAudioOff reads back.
     * Returns the first failing code, or 2 for a null clip.
     */
    public static int setReversedFlag(QClip qClip, boolean keepAudio) {
        if (qClip == null) {
            return 2;
        }
        int flagResult = qClip.setProperty(12332, Boolean.TRUE);
        return flagResult != 0 ? flagResult : qClip.setProperty(12361, Boolean.valueOf(!keepAudio));
    }

    /**
     * Sets flag 12332 to false only for a value within 1e-6 of zero, otherwise true, then writes
     * the value to 12331. Example: 0.0 clears the flag and 0.5 sets it. insertClip passes the
     * sound tone here. Returns true only when both writes succeed.
     */
    public static boolean setSpeedValue(QClip qClip, float value) {
        if (qClip == null) {
            return false;
        }
        int flagResult = qClip.setProperty(12332, Boolean.valueOf(!(Math.abs(value - 0.0F) < 1e-06F)));
        if (flagResult != 0) {
            return false;
        }
        return flagResult + qClip.setProperty(12331, Float.valueOf(value)) == 0;
    }

    /**
     * Writes an empty point list with a max scale of 10, so readers see zero points and treat the
     * clip as having no curve speed.
     */
    public static int resetCurveSpeed(QClip qClip) {
        if (qClip == null) {
            return 2;
        }
        QClip.QCurveSpeedPoints qCurveSpeedPoints = new QClip.QCurveSpeedPoints();
        qCurveSpeedPoints.iMaxScale = 10;
        qCurveSpeedPoints.points = new QPoint[0];
        return qClip.setProperty(12362, qCurveSpeedPoints);
    }

    /**
     * Resets the constant speed to 1.0 before storing the points, so the two kinds of speed are
     * not both set. The array is stored as given, and every reader in this class treats fewer than
     * two points as no curve speed. Returns 2 for a null clip.
     */
    public static int setCurveSpeedPoints(QClip qClip, QPoint[] qPointArr) {
        if (qClip == null) {
            return 2;
        }
        qClip.setProperty(12293, 1.0F);
        QClip.QCurveSpeedPoints qCurveSpeedPoints = new QClip.QCurveSpeedPoints();
        qCurveSpeedPoints.iMaxScale = 10;
        qCurveSpeedPoints.points = qPointArr;
        return qClip.setProperty(12362, qCurveSpeedPoints);
    }

    /**
     * Returns the trim range with only the start adjusted. With two or more curve points, the
     * start goes through convertPosition with getSpeedRatio and false, while the length stays the
     * raw trim length. Without curve points, the raw trim range is returned. getClipVeRange, by
     * contrast, converts the length.
     */
    public static VeRange getTrimRangeBySpeed(QClip qClip) {
        if (qClip == null) {
            return new VeRange(0, 0);
        }
        int trimStart = getTrimStart(qClip);
        int clipDuration = getClipDuration(qClip);
        QPoint[] curveSpeedPoints = getCurveSpeedPoints(qClip);
        if (curveSpeedPoints != null && curveSpeedPoints.length > 1) {
            trimStart = QUtils.convertPosition(trimStart, getSpeedRatio(qClip), false);
        }
        return new VeRange(trimStart, clipDuration);
    }

    /**
     * Template path of each clip's group 2 effect, or an empty string where there is none. Null
     * clips add nothing, so the list can be shorter than the clip count.
     */
    public static ArrayList<String> getClipSources(QStoryboard qStoryboard) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (qStoryboard == null) {
            return arrayList;
        }
        int clipCount = qStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip clip = qStoryboard.getClip(i);
            if (clip != null) {
                arrayList.add(getEffect2Name(clip));
            }
        }
        return arrayList;
    }

    /**
     * Collects the resolved transition template names of all clips that have a transition, in clip
     * order.
     */
    public static ArrayList<String> getTransitionTemplates(QStoryboard qStoryboard) {
        LayerInfo transitionModel;
        ArrayList<String> arrayList = new ArrayList<>();
        if (qStoryboard == null) {
            return arrayList;
        }
        int clipCount = qStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip clip = qStoryboard.getClip(i);
            if (clip != null && (transitionModel = getTransitionModel(clip)) != null && !TextUtils.isEmpty(transitionModel.name)) {
                arrayList.add(transitionModel.name);
            }
        }
        return arrayList;
    }

    /**
     * Returns true as soon as any clip has a group 2 effect; false for a null or empty storyboard.
     */
    public static boolean hasMainEffect(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return false;
        }
        int clipCount = qStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            if (EffectPropertyUtils.getEffectCountByGroup(qStoryboard.getClip(i), 2) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No clips gives false and one clip gives true. Otherwise every non-null clip's getVeSize is
     * compared with the first clip's through Objects.equals, so the outcome follows how VeMSize
     * defines equality. A null first clip is compared as a null size.
     */
    public static boolean isUniformSize(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return false;
        }
        int clipCount = qStoryboard.getClipCount();
        if (clipCount <= 1) {
            return clipCount == 1;
        }
        QClip clip = qStoryboard.getClip(0);
        VeMSize vesize = null;
        if (clip != null) {
            vesize = getVeSize(clip);
        }
        for (int i = 1; i < clipCount; i++) {
            QClip otherClip = qStoryboard.getClip(i);
            if (otherClip != null && !Objects.equals(getVeSize(otherClip), vesize)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the 12383 range has a positive length. setActiveRange and setClearRangeFlag write
     * this range, and resetClearRange empties it. The property must be set on a non-null clip.
     */
    public static boolean hasClearRange(QClip clip) {
        if (clip == null) {
            return false;
        }
        return ((QRange) clip.getProperty(12383)).get(1) > 0;
    }

    /**
     * True when element 6 of the video info is positive and 12289 equals 1; both properties must
     * be set on a non-null clip.
     */
    public static boolean hasFrameCount(QClip clip) {
        if (clip == null) {
            return false;
        }
        QVideoInfo qVideoInfo = (QVideoInfo) clip.getProperty(12291);
        Integer num = (Integer) clip.getProperty(12289);
        return qVideoInfo.get(6) > 0 && num.intValue() == 1;
    }

    /**
     * Template path of the group 2 effect at index 0, or an empty string.
     */
    public static String getEffect2Name(QClip clip) {
        if (clip == null) {
            return "";
        }
        QEffect qEffectClipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(clip, 2, 0);
        if (qEffectClipEffectByGroup != null) {
            return (String) qEffectClipEffectByGroup.getProperty(4103);
        }
        return "";
    }

    /**
     * Returns the path only for a media source of type 0, the type that createClip and
     * replaceSource build; other source types, or none, give an empty string.
     */
    public static String getSourcePath(QClip clip) {
        if (clip == null) {
            return "";
        }
        QMediaSource qMediaSource = (QMediaSource) clip.getProperty(12290);
        if (qMediaSource != null && qMediaSource.getSourceType() == 0) {
            Object source = qMediaSource.getSource();
            if (source != null) {
                return (String) source;
            }
        }
        return "";
    }

    /**
     * Like getEffectModel for group 2, without a layer index or title. It also attaches the
     * effect's current property values, read under the ttid parsed from its template path, when
     * any are found.
     */
    public static TrackGroup getEffect2Model(QClip clip) {
        if (clip == null) {
            return null;
        }
        QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(clip, 2, 0);
        TrackGroup trackGroup = null;
        if (clipEffectByGroup != null) {
            float floatValue = ((Float) clipEffectByGroup.getProperty(4164)).floatValue();
            String str = (String) clipEffectByGroup.getProperty(4103);
            Object property = clipEffectByGroup.getProperty(4128);
            boolean booleanValue = property != null ? ((Boolean) property).booleanValue() : false;
            trackGroup = new TrackGroup(str, (int) (floatValue * 100.0f));
            EffectSegment[] effectProperties = getEffectProperties(clip, 2, getTtidFromPath(str));
            if (effectProperties != null && effectProperties.length > 0) {
                trackGroup.setClips(effectProperties);
            }
            trackGroup.selected = booleanValue;
        }
        return trackGroup;
    }

    /**
     * Reads groups 200, 201 and 202. Each contributes its template path from getEffectSource and
     * its range end from getEffectEndValue, which is the dataRangeEnd that setAudioEffect wrote.
     * Missing groups give an empty string and 0.
     */
    public static ClipAnimation getCropRects(QClip qClip) {
        ClipAnimation clipAnimation = new ClipAnimation();
        clipAnimation.setComboAnimation(getEffectSource(qClip, 200));
        clipAnimation.setInDuration(getEffectEndValue(qClip, 200));
        clipAnimation.setInAnimation(getEffectSource(qClip, 201));
        clipAnimation.setOutDuration(getEffectEndValue(qClip, 201));
        clipAnimation.setOutAnimation(getEffectSource(qClip, 202));
        clipAnimation.setAnimationDuration(getEffectEndValue(qClip, 202));
        return clipAnimation;
    }

    /**
     * Computes how the transition at a position overlaps its two neighbouring clips, and stores
     * the total, head share and tail share in layerInfo. Positions count a front cover as index 0
     * and a back cover as the last index. A duration of 0 gives (0, 0, 0). So does the last
     * position when there is no back cover, and any case where a neighbour is missing.
     */
    public static void calcTransitionRange(LayerInfo layerInfo, QStoryboard qStoryboard, int index) {
        if (layerInfo == null || qStoryboard == null) {
            return;
        }
        if (layerInfo.duration == 0) {
            layerInfo.setRange(0, 0, 0);
            return;
        }
        QClip clip = ThemeUtil.getCover(qStoryboard);
        QClip nextClip = ThemeUtil.getBackCover(qStoryboard);
        int coverOffset = clip != null ? 1 : 0;
        // Example: three clips with both a front cover and a back cover give lastIndex 3 + 1 - 1 +
        // 1 = 4.
        int lastIndex = qStoryboard.getClipCount() + coverOffset - 1;
        if (nextClip != null) {
            lastIndex++;
        }
        boolean isLast;
        if (index == lastIndex) {
            if (nextClip == null) {
                layerInfo.setRange(0, 0, 0);
                return;
            }
            isLast = true;
        } else {
            isLast = false;
        }
        // At the last position, the transition is taken as the one between the previous clip and
        // the back cover, so index moves back by one.
        if (isLast) {
            index--;
            clip = qStoryboard.getClip(index - coverOffset);
        } else {
            if (clip == null || index != 0) {
                clip = qStoryboard.getClip(index - coverOffset);
            }
            // When the next position is the back cover, the transition's own duration is split
            // evenly: a duration of 1000 gives (1000, 500, 500).
            if (nextClip != null && lastIndex == index + 1) {
                int duration = layerInfo.duration;
                layerInfo.setRange(duration, duration / 2, duration / 2);
                return;
            }
            nextClip = qStoryboard.getClip(index - coverOffset + 1);
        }
        if (clip != null && nextClip != null) {
            int clipDuration = getClipDuration(clip);
            int clipStart = getClipStart(qStoryboard, index);
            int clipEnd = getClipEnd(qStoryboard, index);
            int nextDuration = getClipDuration(nextClip);
            int nextIndex = index + 1;
            int nextStart = getClipStart(qStoryboard, nextIndex);
            int nextEnd = getClipEnd(qStoryboard, nextIndex);
            // headGap is how far the clip's storyboard time range exceeds its trim length. tailGap
            // is the same for the next clip, counted only when that clip is last or has no
            // transition. Example: the clip ends at 5000 with no gap, and the next clip starts at
            // 4000 with a gap of 500 and no transition. The overlap is 1000, so the range is
            // (1000, 500, 0).
            int headGap = Math.max(clipEnd - clipStart - clipDuration, 0);
            int tailGap = lastIndex == nextIndex || getTransitionModel(nextClip) == null ? Math.max(nextEnd - nextStart - nextDuration, 0) : 0;
            int overlap = clipEnd - nextStart;
            int half = overlap / 2;
            layerInfo.setRange(overlap, half - headGap, half - tailGap);
            return;
        }
        layerInfo.setRange(0, 0, 0);
    }

    /**
     * True only when the range is written to 12383; a null clip or range gives false.
     */
    public static boolean setClearRangeFlag(QClip qClip, QRange qRange) {
        return (qClip == null || qRange == null || qClip.setProperty(12383, qRange) != 0) ? false : true;
    }

    /**
     * TrackGroup for the group 16 effect with only the level percent and the selected flag; null
     * when there is none. insertClip writes this group through applyEffectLevel.
     */
    public static TrackGroup getEffect16Model(QClip clip) {
        if (clip == null) {
            return null;
        }
        QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(clip, 16, 0);
        TrackGroup trackGroup = null;
        if (clipEffectByGroup != null) {
            float floatValue = ((Float) clipEffectByGroup.getProperty(4164)).floatValue();
            String str = (String) clipEffectByGroup.getProperty(4103);
            Object property = clipEffectByGroup.getProperty(4128);
            boolean booleanValue = property != null ? ((Boolean) property).booleanValue() : false;
            trackGroup = new TrackGroup(str, (int) (floatValue * 100.0f));
            trackGroup.selected = booleanValue;
        }
        return trackGroup;
    }

    /**
     * TrackGroup for the group 163 effect with the level fixed at 100 and selected false, plus the
     * effect's property values under the ttid parsed from its path.
     */
    public static TrackGroup getEffect163Model(QClip qClip) {
        if (qClip == null) {
            return null;
        }
        QEffect qEffectClipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, 163, 0);
        TrackGroup trackGroup = null;
        if (qEffectClipEffectByGroup != null) {
            String str = (String) qEffectClipEffectByGroup.getProperty(4103);
            trackGroup = new TrackGroup(str, 100);
            long ttidFromPath = getTtidFromPath(str);
            EffectSegment[] effectProperties = getEffectProperties(qClip, 163, ttidFromPath);
            if (effectProperties != null && effectProperties.length > 0) {
                trackGroup.setClips(effectProperties);
            }
            trackGroup.selected = false;
        }
        return trackGroup;
    }

    /**
     * Scans clips in order and returns a one-element list with the first non-empty watermark code
     * found in their extra JSON. Returns null when the storyboard is null or empty, or when no
     * clip has a code.
     */
    public static List<String> getWatermarkCodes(QStoryboard qStoryboard) {
        if (qStoryboard != null) {
            int clipCount = qStoryboard.getClipCount();
            if (clipCount > 0) {
                List<String> codes = new ArrayList<>();
                for (int i = 0; i < clipCount; i++) {
                    String code = getExtraString(qStoryboard.getClip(i), "xy_digital_watermark_code_key");
                    if (!TextUtils.isEmpty(code)) {
                        codes.add(code);
                        return codes;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same as getEffect16Model, for group 15.
     */
    public static TrackGroup getEffect15Model(QClip qClip) {
        boolean zBooleanValue;
        if (qClip == null) {
            return null;
        }
        QEffect clipEffectByGroup = EffectPropertyUtils.getClipEffectByGroup(qClip, 15, 0);
        TrackGroup trackGroup = null;
        if (clipEffectByGroup != null) {
            float floatValue = ((Float) clipEffectByGroup.getProperty(4164)).floatValue();
            String str = (String) clipEffectByGroup.getProperty(4103);
            Object property = clipEffectByGroup.getProperty(4128);
            if (property != null) {
                zBooleanValue = ((Boolean) property).booleanValue();
            } else {
                zBooleanValue = false;
            }
            trackGroup = new TrackGroup(str, (int) (floatValue * 100.0f));
            trackGroup.selected = zBooleanValue;
        }
        return trackGroup;
    }

    /**
     * Parses the ttid from the template file name: the text before ".xyt" in the name guessed by
     * URLUtil goes to XytManager.ttidHexStrToLong. The name must contain ".xyt", otherwise
     * substring throws. A null or empty path gives 0, which getPropertyInfos treats as no ttid.
     */
    public static Long getTtidFromPath(String path) {
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        String strGuessFileName = URLUtil.guessFileName(path, null, null);
        return XytManager.ttidHexStrToLong(strGuessFileName.substring(0, strGuessFileName.indexOf(".xyt")));
    }

    /**
     * Writes 12381 as the inverse of enabled first. When enabled, a path goes to 12377 with 12378
     * true, or else a rect goes to 12314 with 12378 false; with neither, only 12381 is written.
     * When disabled, 12378 becomes false and a given rect still goes to 12314. buildClipModel
     * reads 12377 for videos and 12314 for other clips. Returns 1 for a null clip, or the first
     * failing code.
     */
    public static int setCropParams(QClip qClip, boolean enabled, String str, QRect qRect) {
        if (qClip == null) {
            return 1;
        }
        int result = qClip.setProperty(12381, !enabled);
        if (result != 0) {
            return result;
        }
        if (enabled) {
            if (str != null) {
                int pathResult = qClip.setProperty(12377, str);
                if (pathResult != 0) {
                    return pathResult;
                }
                result = qClip.setProperty(12378, Boolean.TRUE);
            } else if (qRect != null) {
                int rectResult = qClip.setProperty(12314, qRect);
                if (rectResult != 0) {
                    return rectResult;
                }
                result = qClip.setProperty(12378, Boolean.FALSE);
            }
        } else {
            result = qClip.setProperty(12378, Boolean.FALSE);
            if (result != 0) {
                return result;
            }
            if (qRect != null) {
                result = qClip.setProperty(12314, qRect);
            }
        }
        return result;
    }

    /**
     * Makes a separate copy of a clip. Scene clips are duplicated whole and given the full trim
     * range QRange(0, -1). Other clips are rebuilt from their media source, copying speed, source
     * range and rotation. When copyRangeParams is set, they also copy either the split flag and
     * split range or the trim range. Any failed step uninitializes the new clip and returns null,
     * as does a missing media source. The caller owns the returned clip.
     */
    public static QClip duplicateClip(QClip srcClip, boolean copyRangeParams) {
        if (srcClip == null) {
            return null;
        }
        if (srcClip instanceof QSceneClip) {
            QSceneClip qSceneClip = new QSceneClip();
            if (srcClip.duplicate(qSceneClip) != 0) {
                qSceneClip.unInit();
                return null;
            }
            if (qSceneClip.setProperty(12292, new QRange(0, -1)) != 0) {
                qSceneClip.unInit();
                return null;
            }
            return qSceneClip;
        } else {
            QMediaSource qMediaSource = (QMediaSource) srcClip.getProperty(12290);
            QRange qRange = (QRange) srcClip.getProperty(12318);
            if (qMediaSource != null) {
                QClip qClip = new QClip();
                if (qClip.init(EngineFacade.getQEngine(), qMediaSource) != 0) {
                    qClip.unInit();
                    return null;
                } else if (qClip.setProperty(12293, srcClip.getProperty(12293)) != 0) {
                    qClip.unInit();
                    return null;
                } else if (qClip.setProperty(12318, new QRange(qRange)) != 0) {
                    qClip.unInit();
                    return null;
                } else {
                    if (copyRangeParams) {
                        // With copyRangeParams, a clip marked as split through 12339 copies 12339
                        // and its split range 12340 and keeps the new clip's own trim range; an
                        // unsplit clip copies its trim range 12292 instead.
                        if (((Boolean) srcClip.getProperty(12339)).booleanValue()) {
                            if (qClip.setProperty(12339, Boolean.TRUE) != 0) {
                                qClip.unInit();
                                return null;
                            } else if (qClip.setProperty(12340, srcClip.getProperty(12340)) != 0) {
                                qClip.unInit();
                                return null;
                            }
                        } else if (qClip.setProperty(12292, (QRange) srcClip.getProperty(12292)) != 0) {
                            qClip.unInit();
                            return null;
                        }
                    }
                    if (qClip.setProperty(12315, srcClip.getProperty(12315)) != 0) {
                        qClip.unInit();
                        return null;
                    }
                    return qClip;
                }
            }
        }
        return null;
    }

    /**
     * Stores the id that getModelByClip and buildClipModel read; returns 2 for a null clip.
     */
    public static int setClipId(QClip clip, String id) {
        if (clip == null) {
            return 2;
        }
        return clip.setProperty(12348, id);
    }

    /**
     * The model must be non-null.
     */
    public static boolean hasExtraText(ClipModelV2 clipModelV2) {
        return !TextUtils.isEmpty(clipModelV2.getExtraInfo2());
    }

    /**
     * Writes QRange(0, -1) to 4315; setEffectInternal and setEffectByIndex call this after the
     * path is set.
     */
    public static int setDefaultRange(QEffect qEffect) {
        return qEffect.setProperty(4315, new QRange(0, -1));
    }

    /**
     * Re-sources the clip already at index from the model and reads the resulting ranges back into
     * the model; it makes no effect calls. Returns 2 for a null model or a failed file check, 4
     * for a missing clip or a failed source replacement, and otherwise 0 with the clip.
     */
    public static InsertResult updateClip(QStoryboard qStoryboard, ClipModelV2 clipModelV2, int index) {
        if (clipModelV2 == null) {
            return new InsertResult(2, null);
        }
        AppLogger.debug(TAG, "InsertFile: file = " + clipModelV2.getFilePath());
        if (FileChecker.check(clipModelV2.getFilePath()) != 0) {
            return new InsertResult(2, null);
        }
        QClip clip = StoryboardClips.getClip(qStoryboard, index);
        if (clip == null) {
            return new InsertResult(4, null);
        }
        boolean isImage = MediaFileUtils.isImageType(MediaFileUtils.getFormatType(clipModelV2.getFilePath()));
        // For reversed models, 12327 keeps the forward file path, while the source below switches
        // to the reverse file when one is set.
        if (clipModelV2.isReversed()) {
            clip.setProperty(12327, clipModelV2.getFilePath());
        }
        // For images, setImageDuration runs before the source swap, and the model takes the
        // returned length and the clip's real video duration.
        if (isImage) {
            clipModelV2.setImageDuration(setImageDuration(clip, clipModelV2.getFilePath(), clipModelV2.getTimelineLength()));
            clipModelV2.setSrcLength(clip.getRealVideoDuration());
        }
        if ((clipModelV2.isReversed() && !TextUtils.isEmpty(clipModelV2.reversePath) ? replaceSource(clip, clipModelV2.reversePath, clipModelV2) : replaceSource(clip, clipModelV2.getFilePath(), clipModelV2)) != 0) {
            return new InsertResult(4, null);
        }
        clip.setProperty(12321, Boolean.TRUE);
        int minDuration = clipModelV2.getImageDuration();
        // When getTimelineLength() is below getImageDuration(), the speed is raised to their ratio plus 0.01. For example,
        // lengths of 2000 and 3000 give 1.51.
        if (clipModelV2.getTimelineLength() < minDuration) {
            clip.setProperty(12293, (minDuration * 1.0f) / clipModelV2.getTimelineLength() + 0.01f);
        }
        QRange trimRange = (QRange) clip.getProperty(12292);
        // The trim length is set to the model's image duration for every clip type; the source and
        // trim ranges are then read back from the clip into the model.
        trimRange.set(1, clipModelV2.getImageDuration());
        clip.setProperty(12292, trimRange);
        QRange srcRange = (QRange) clip.getProperty(12318);
        clipModelV2.setSrcStart(srcRange.get(0));
        clipModelV2.setSrcLength(srcRange.get(1));
        QRange newTrimRange = (QRange) clip.getProperty(12292);
        clipModelV2.setTrimStart(newTrimRange.get(0));
        clipModelV2.setTrimEnd(newTrimRange.get(1));
        RectF rectF = clipModelV2.bounds;
        if (rectF != null) {
            clip.setProperty(12314, RectUtil.toQRect(RectUtil.toRect(rectF)));
        }
        clip.setProperty(12315, clipModelV2.getRotation());
        clip.setProperty(12342, clipModelV2.getClipFlags());
        Object property = clip.getProperty(12291);
        if (property != null) {
            QVideoInfo qVideoInfo = (QVideoInfo) property;
            clipModelV2.size = new VeMSize(qVideoInfo.get(3), qVideoInfo.get(4));
        }
        return new InsertResult(0, clip);
    }

    /**
     * Last moment of the clip: start plus length minus 1, or the start of its transition when that
     * transition begins inside the clip and has positive length. Example: clip (1000, 3000) gives
     * 3999, and with a transition at (3500, 500) it gives 3500. Returns 0 for a null storyboard or
     * an unknown clip.
     */
    public static int getClipTransitionEnd(QStoryboard qStoryboard, int index) {
        if (qStoryboard == null) {
            return 0;
        }
        QRange clipTimeRange = qStoryboard.getClipTimeRange(index);
        QRange transitionTimeRange = qStoryboard.getTransitionTimeRange(index);
        if (clipTimeRange == null) {
            return 0;
        }
        int clipStart = clipTimeRange.get(0);
        int end = clipTimeRange.get(1) + clipStart - 1;
        if (transitionTimeRange != null) {
            int transitionStart = transitionTimeRange.get(0);
            int transitionLength = transitionTimeRange.get(1);
            if (transitionStart >= clipStart && transitionLength > 0) {
                end = transitionStart;
            }
        }
        return end;
    }

    /**
     * Same layout as copyStoryboardMuted, with disabled clip copies and a stuff clip. The data
     * clip receives copies of all data clip effects in the listed groups, flagged effects
     * excluded, each set to volume 100, in group list order and then by index. The caller owns the
     * result, which is null when init fails.
     */
    public static QStoryboard copyStoryboardWithEffects(QStoryboard srcStoryboard, List<Integer> groups) {
        QStoryboard qStoryboard = new QStoryboard();
        int init = qStoryboard.init(EngineFacade.getQEngine(), null);
        qStoryboard.setProperty(16405, Boolean.TRUE);
        if (init != 0) {
            qStoryboard.unInit();
            return null;
        }
        int clipCount = srcStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip qClip = new QClip();
            srcStoryboard.getClip(i).duplicate(qClip);
            setClipEnabled(qClip, false);
            qStoryboard.insertClip(qClip, i);
        }
        QClip stuffClip = new QClip();
        if (srcStoryboard.getStuffClip() != null) {
            srcStoryboard.getStuffClip().duplicate(stuffClip);
        }
        qStoryboard.insertClip(stuffClip, clipCount);
        List<QEffect> listCollectEffects = collectEffects(srcStoryboard, groups, Boolean.FALSE);
        QClip dataClip = qStoryboard.getDataClip();
        for (QEffect qEffect : listCollectEffects) {
            if (qEffect == null) {
                continue;
            }
            QEffect qEffectDuplicate = qEffect.duplicate();
            EffectUtils.setVolume(qEffectDuplicate, 100);
            dataClip.insertEffect(qEffectDuplicate);
        }
        return qStoryboard;
    }

    /**
     * Copies only the clips, each enabled at gain 100, with no stuff clip and no data clip
     * effects; null when init fails. The source storyboard must be non-null.
     */
    public static QStoryboard copyStoryboardSilent(QStoryboard qStoryboard) {
        QStoryboard copy = new QStoryboard();
        int iInit = copy.init(EngineFacade.getQEngine(), null);
        copy.setProperty(16405, Boolean.TRUE);
        if (iInit != 0) {
            copy.unInit();
            return null;
        }
        int clipCount = qStoryboard.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            QClip qClip = new QClip();
            qStoryboard.getClip(i).duplicate(qClip);
            setClipEnabled(qClip, true);
            setClipGain(qClip, 100);
            copy.insertClip(qClip, i);
        }
        return copy;
    }

    /**
     * Copies clips 0 to lastIndex. Only the last copy is enabled and set to gain 100; the earlier
     * ones are disabled. A negative lastIndex gives an empty storyboard.
     */
    public static QStoryboard copyStoryboardUpTo(QStoryboard srcStoryboard, int lastIndex) {
        QStoryboard qStoryboard = new QStoryboard();
        int iInit = qStoryboard.init(EngineFacade.getQEngine(), null);
        qStoryboard.setProperty(16405, Boolean.TRUE);
        if (iInit != 0) {
            qStoryboard.unInit();
            return null;
        }
        int count = lastIndex + 1;
        for (int i = 0; i < count; i++) {
            QClip qClip = new QClip();
            srcStoryboard.getClip(i).duplicate(qClip);
            if (i == lastIndex) {
                setClipEnabled(qClip, true);
                setClipGain(qClip, 100);
            } else {
                setClipEnabled(qClip, false);
            }
            qStoryboard.insertClip(qClip, i);
        }
        return qStoryboard;
    }

    /**
     * Swaps the media of the clip at index while keeping the clip object. It clears the sticker
     * and filter effects, template info, the mask unless keepMask is set, the crop rect and
     * transform info, crop params and curve speed, and updates the model to match. Returns the
     * file checker's code, 4 for a missing clip or a failed replacement, or 0 with the clip.
     */
    public static InsertResult replaceClip(QStoryboard qStoryboard, ClipModelV2 clipModelV2, int index, boolean keepMask) {
        int cropMode = 2;
        if (clipModelV2 == null) {
            return new InsertResult(2, null);
        }
        AppLogger.debug(TAG, "InsertFile: file = " + clipModelV2.getFilePath());
        int checkResult = FileChecker.check(clipModelV2.getFilePath());
        if (checkResult != 0) {
            return new InsertResult(checkResult, null);
        }
        QClip clip = StoryboardClips.getClip(qStoryboard, index);
        if (clip == null) {
            return new InsertResult(4, null);
        }
        int formatType = MediaFileUtils.getFormatType(clipModelV2.getFilePath());
        boolean isImage = MediaFileUtils.isImageType(formatType);
        MediaFileUtils.isGifType(formatType);
        // 12325, which isReversed reads, is cleared, and 12358 is set to true.
        clip.setProperty(12325, Boolean.FALSE);
        Boolean trueValue = Boolean.TRUE;
        clip.setProperty(12358, trueValue);
        if (isImage) {
            clipModelV2.setImageDuration(setImageDuration(clip, clipModelV2.getFilePath(), clipModelV2.getTimelineLength()));
            clipModelV2.setSrcLength(clip.getRealVideoDuration());
        } else {
            QRange srcRange = new QRange();
            srcRange.set(0, clipModelV2.getSrcStart());
            srcRange.set(1, clipModelV2.getSrcLength());
            clip.setProperty(12318, srcRange);
            QRange trimRange = new QRange();
            trimRange.set(0, clipModelV2.getTrimStart());
            trimRange.set(1, clipModelV2.getTimelineLength());
            clip.setProperty(12292, trimRange);
            // For videos, the model's source range, trim range and constant speed are written
            // before the source swap, and any curve speed is cleared.
            clip.setProperty(12293, clipModelV2.speedFactor);
            resetCurveSpeed(clip);
        }
        if ((clipModelV2.isReversed() && !TextUtils.isEmpty(clipModelV2.reversePath) ? replaceSource(clip, clipModelV2.reversePath, clipModelV2) : replaceSource(clip, clipModelV2.getFilePath(), clipModelV2)) != 0) {
            return new InsertResult(4, null);
        }
        clip.setProperty(12321, trueValue);
        // A sticker or filter effect present on the model is removed from the clip, and its key or
        // title is emptied on the model, so clip and model stay in step.
        if (clipModelV2.stickerEffect != null) {
            setEffect(clip, "", 61);
            clipModelV2.stickerEffect.key = "";
        }
        if (clipModelV2.filterEffect != null) {
            setEffect(clip, "", 60);
            clipModelV2.filterEffect.setTitle("");
        }
        if (hasExtraText(clipModelV2)) {
            setTemplateInfo(clip, "", 0);
            clipModelV2.setExtraInfo2("");
            clipModelV2.setParam11Value(0);
        }
        if (!TextUtils.isEmpty(clipModelV2.getKeyframeSet().name)) {
            setTransition(clip, clipModelV2.getKeyframeSet());
        }
        RectF rectF = clipModelV2.bounds;
        if (rectF != null) {
            clip.setProperty(12314, RectUtil.toQRect(RectUtil.toRect(rectF)));
        }
        clip.setProperty(12315, clipModelV2.getRotation());
        clip.setProperty(12342, clipModelV2.getClipFlags());
        Object property = clip.getProperty(12291);
        if (property != null) {
            QVideoInfo qVideoInfo = (QVideoInfo) property;
            clipModelV2.size = new VeMSize(qVideoInfo.get(3), qVideoInfo.get(4));
        }
        // Passing params as both arguments takes entries 0 to 4 and the background entries from
        // the same array.
        mergeTransformProps(clip, clipModelV2.params, clipModelV2.params);
        if (!isImage) {
            setTransparencyFlag(clip, clipModelV2.params, false);
        }
        if (!keepMask) {
            setEffect(clip, null, 51);
        }
        // Full-frame rect in units of 1/10000, the same value buildClipModel compares 12380
        // against before setting 12381.
        clip.setProperty(12380, new QRect(0, 0, 10000, 10000));
        clip.setProperty(12379, new QTransformInfo());
        setCropParams(clip, false, null, new QRect(0, 0, 10000, 10000));
        // Crop mode is 1 for quick, 2 for smart and 0 for anything else; cropMode starts at 2, so
        // the smart case needs no assignment.
        switch (clipModelV2.cropType) {
            case CROP_QUICK:
                cropMode = 1;
                break;
            case CROP_SMART:
                break;
            default:
                cropMode = 0;
                break;
        }
        clip.setProperty(12382, cropMode);
        // Runs after the earlier speed write, so the clip ends with speed 1.0 in 12293 and no
        // curve points.
        setCurveSpeedPoints(clip, new QPoint[0]);
        onClipInserted(qStoryboard, index, clipModelV2);
        return new InsertResult(0, clip);
    }

    public static void applyStoryboardFlags(QStoryboard storyboard, int flags, Boolean windowVisible, Boolean safeAreaMode, Boolean activated) {
    }

    public static boolean isDisabledClip(QClip clip) {
        return false;
    }

    public static void onClipInserted(QStoryboard qStoryboard, int index, ClipModelV2 clipModelV2) {
    }

    /**
     * For models with key attributes, applies the stored transform, opacity and mask sub plugins
     * to index 0 of groups -10, 16 and 51. insertClip calls this last, after those effects exist.
     */
    public static void applySubPlugins(ClipModelV2 clipModelV2, QClip clip) {
        if (clipModelV2 != null && clipModelV2.hasKeyAttributes()) {
            EffectDao.setClipEffectSubPlugin(clip, -10, 0, clipModelV2.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_TRANSFORM));
            EffectDao.setClipEffectSubPlugin(clip, 16, 0, clipModelV2.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_OPACITY));
            EffectDao.setClipEffectSubPlugin(clip, 51, 0, clipModelV2.findSubPlugin(ClipModelV2.SubPluginType.TYPE_CLIP_MASK));
        }
    }

    /**
     * Wraps the clip's audio key frames into one SubPluginInfo holding one attribute item: id 1
     * with the audio gain uniform name, and a key list read from the audio key frame effect.
     * Returns null when the clip or that effect is missing. buildClipModel appends the result to
     * the model's sub plugins.
     */
    public static SubPluginInfo getAudioKeyframePlugin(QClip clip) {
        if (clip == null) {
            return null;
        }
        QEffect audioKeyframeEffect = clip.getAudioKeyframeEffect();
        if (audioKeyframeEffect == null) {
            return null;
        }
        SubPluginInfo info = new SubPluginInfo("EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem item = new SubPluginAttriItem();
        item.name = ShaderUniforms.UNIFORM_AUDIO_GAIN;
        item.id = 1;
        info.attributeList.add(item);
        item.keyAttriList = EffectKeyFrameUtils.getKeyframeList(audioKeyframeEffect, item.name);
        return info;
    }

    /**
     * Creates, inserts and configures a new effect that draws from an external media file. The
     * template path is set, and the effect is removed again if that fails. sourcePath becomes
     * external source 0 with data range QRange(0, 1), and the same range goes to 4315. Returns 2
     * for a null clip, or the first failing engine code.
     */
    public static int insertExternalSourceEffect(QClip clip, String sourcePath, String templatePath, int group) {
        if (clip == null) {
            return 2;
        }
        QEffect effect = new QEffect();
        int createResult = EffectValueUtils.createEffect(effect, 1, group, 2, 9999.0F, templatePath);
        if (createResult != 0) {
            return createResult;
        }
        int insertResult = clip.insertEffect(effect);
        if (insertResult != 0) {
            return insertResult;
        }
        int pathResult = effect.setProperty(4103, templatePath);
        if (pathResult != 0) {
            clip.removeEffect(effect);
            return pathResult;
        }
        QRange range = new QRange(0, 1);
        QEffect.QEffectExternalSource source = new QEffect.QEffectExternalSource();
        source.mDataRange = range;
        source.mSource = new QMediaSource(0, false, sourcePath);
        int sourceResult = effect.setExternalSource(0, source);
        if (sourceResult != 0) {
            return sourceResult;
        }
        return effect.setProperty(4315, range);
    }

    /**
     * Removes the group's index 0 effect and destroys it only when removal succeeded. Returns 0
     * when there is none and 1 for a null clip.
     */
    public static int removeClipEffect(QClip clip, int group) {
        if (clip == null) {
            return 1;
        }
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, group, 0);
        if (effect != null) {
            int removeResult = clip.removeEffect(effect);
            if (removeResult == 0) {
                effect.destory();
            }
            return removeResult;
        }
        return 0;
    }

    /**
     * A template with at most one config always uses config 0; with more, RandomRangeHelper picks
     * between 0 and count - 1.
     */
    public static int getRandomConfigIndex(String templatePath) {
        int configCount = _QStyleUtil.getStyleConfigCount(templatePath);
        return configCount > 1 ? RandomRangeHelper.randomInRange(0, configCount - 1) : 0;
    }

    /**
     * Template id of the group -10 effect's resource path, resolved through
     * TemplateListenerHelper; -1 when isDisabledClip reports the clip. getTtidType maps the result
     * for the transparency helpers.
     */
    public static long getTransformTtid(QClip clip) {
        if (isDisabledClip(clip)) {
            return -1L;
        }
        return TemplateListenerHelper.getTemplateId(EffectKeyFrameInsertUtils.getEffectResourcePath(EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0)));
    }

    /**
     * Stores a linear fade: a fade in goes from 0 to 100, a fade out from 100 to 0. The length in
     * ms is seconds times 1000, truncated and capped at the smaller of 10000 and maxDuration.
     * Example: 2.5 s with maxDuration 1800 gives 1800. A positive number of seconds also sets
     * 12332 to true. Returns 2 for a null clip.
     */
    public static int setFade(QClip clip, boolean fadeIn, float seconds, int maxDuration) {
        if (clip == null) {
            return 2;
        }
        if (seconds > 0.0F) {
            clip.setProperty(12332, Boolean.TRUE);
        }
        int duration = (int) (seconds * 1000.0F);
        int fadeDuration = Math.min(Math.min(10000, maxDuration), duration);
        return fadeIn ? clip.setProperty(12297, new QFade(fadeDuration, 0, 100)) : clip.setProperty(12298, new QFade(fadeDuration, 100, 0));
    }

    /**
     * Returns -1 for non-images, the animated duration for a GIF whose info can be read, and
     * otherwise 3000 ms, the same default setImageDuration uses.
     */
    public static int getImageDuration(String path) {
        if (!MediaFileUtils.isImagePath(path)) {
            return -1;
        }
        if (MediaFileUtils.isGifPath(path)) {
            QStyle.QAnimatedFrameTemplateInfo info = null;
            try {
                info = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), path, new QSize(480, 480));
            } catch (StackOverflowError e) {
            }
            if (info != null) {
                return info.duration;
            }
        }
        return 3000;
    }

    /**
     * Adds the plain transform template to every clip that lacks a group -10 effect. For clips
     * whose 12289 is 1, entry 12 of the fresh values, which setTransparencyFlag uses for type 9,
     * is set to 0 and written back when at least 13 entries exist. Clips that already have the
     * effect are left unchanged.
     */
    public static void ensureTransformEffects(QStoryboard storyboard) {
        for (int i = 0; i < storyboard.getClipCount(); i++) {
            QClip clip = storyboard.getClip(i);
            if (clip != null && EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0) == null) {
                setEffect(clip, "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt", -10);
                if (((Integer) clip.getProperty(12289)).intValue() == 1) {
                    EffectSegment[] transformProps = getEffectProperties(clip, -10, 5404319552844595212L);
                    if (transformProps != null && transformProps.length >= 13) {
                        transformProps[12].posY = 0;
                        setEffectProperties(clip, -10, transformProps);
                    }
                }
            }
        }
    }

    /**
     * Writes the id only when 12348 is null; any existing value, even an empty string, is kept.
     */
    public static void setClipIdIfEmpty(QClip clip, String id) {
        if (clip == null) {
            return;
        }
        if (clip.getProperty(12348) != null) {
            return;
        }
        clip.setProperty(12348, id);
    }

    /**
     * Adds a camera track effect after the existing group -11 effects and configures it with
     * layer, optional range, property id 8 = 0, optional scale key frames, and the shiftX and
     * shiftY key frame lists. If an effect already sits at the next index, nothing changes and 0
     * is returned. The two key frame results are OR-ed with the last code, so any failing part
     * makes the result nonzero, though the bits of several codes may be combined. Returns 2 for a
     * null clip.
     */
    public static int addCameraTrackEffect(QClip clip, boolean trackX, boolean trackY, boolean useBaseTemplate, QRange range,
            CameraTrackUserDataModel model, List<KeyAttributeInfo> shiftXList, List<KeyAttributeInfo> shiftYList) {
        if (clip == null) {
            return 2;
        }
        String template = useBaseTemplate ? "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt"
                : "assets_android://jallarix/imageeffect/0x4B00000000001255.xyt";
        // Counting the non-null entries gives the next free index, so the new effect goes after
        // those already there.
        int effectCount = EffectPropertyUtils.getEffectCountByGroup(clip, -11);
        int existingCount = 0;
        for (int i = 0; i < effectCount; i++) {
            if (EffectPropertyUtils.getClipEffectByGroup(clip, -11, i) != null) {
                existingCount++;
            }
        }
        if (EffectPropertyUtils.getClipEffectByGroup(clip, -11, existingCount) == null) {
            // Config index 0 is passed, so no random config is chosen for camera tracks.
            int addResult = setEffectByIndex(clip, template, 0, -11, existingCount);
            if (addResult != 0) {
                return addResult;
            }
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, -11, existingCount);
            if (effect == null) {
                return 2;
            }
            int result = effect.setProperty(4100, EffectConstants.CAMERA_TRACK_LAYER);
            if (result != 0) {
                return result;
            }
            if (range != null) {
                result = effect.setProperty(4098, range);
                if (result != 0) {
                    return result;
                }
            }
            QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
            data.mID = 8;
            data.mValue = 0;
            effect.setProperty(4129, data);
            if (model != null) {
                EffectPropertyUtils.applyScaleKeyFrames(effect, shiftXList, shiftYList, model.trackOriginSize, trackX, trackY);
            }
            int shiftXResult = EffectKeyFrameUtils.setKeyframeList(effect, "u_shiftX", shiftXList) | result;
            return EffectKeyFrameUtils.setKeyframeList(effect, "u_shiftY", shiftYList) | shiftXResult;
        }
        return 0;
    }

    /**
     * When the last clip has a transition with positive duration, it is replaced by a fixed
     * template with duration 0; transitions with zero duration and clips without one are left
     * alone.
     */
    public static void resetLastTransition(QStoryboard storyboard) {
        if (storyboard == null) {
            return;
        }
        int clipCount = storyboard.getClipCount();
        if (clipCount > 0) {
            QClip clip = storyboard.getClip(clipCount - 1);
            LayerInfo transition = getTransitionModel(clip);
            if (transition != null && transition.duration > 0) {
                setTransition(clip, new LayerInfo("assets_android://jallarix/transition/0300000000000000.xyt", 0, 0, 1.0F));
            }
        }
    }

    /**
     * Writes a one-element user data block holding 1 to 4101.
     */
    public static int setUserDataFlag(QEffect effect) {
        QUserData data = new QUserData(1);
        data.getUserData()[0] = 1;
        return effect.setProperty(4101, data);
    }

    /**
     * Reads back the parameter that setEffectInternal writes for group 42; null when the clip, the
     * effect or the parameter is missing.
     */
    public static QEffect.QGalbeRioParam getGalbeRioParam(QClip clip, int group) {
        if (clip == null) {
            return null;
        }
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, group, 0);
        if (effect == null) {
            return null;
        }
        Object property = effect.getProperty(4396);
        if (property instanceof QEffect.QGalbeRioParam) {
            return (QEffect.QGalbeRioParam) property;
        }
        return null;
    }

    /**
     * Same still-image setup as setImageDuration, but the length is taken as given (3000 when not
     * positive), no GIF info is read, and nothing is returned.
     */
    public static void setImageRange(QClip clip, int duration) {
        if (clip == null) {
            return;
        }
        clip.setProperty(12295, 65537);
        QRange range = new QRange();
        range.set(0, 0);
        range.set(1, duration <= 0 ? 3000 : duration);
        clip.setProperty(12292, range);
    }

    /**
     * Gathers data clip effects group by group in list order, each group by index. Unless
     * includeFlagged is true, effects flagged through 4128 are skipped. Returns an empty list when
     * there is no data clip. includeFlagged is unboxed, so it must be non-null.
     */
    public static List<QEffect> collectEffects(QStoryboard storyboard, List<Integer> groups, Boolean includeFlagged) {
        ArrayList<QEffect> effects = new ArrayList<>();
        QClip dataClip = storyboard.getDataClip();
        if (dataClip == null) {
            return effects;
        }
        for (Integer group : groups) {
            int groupId = group;
            int effectCount = EffectPropertyUtils.getEffectCountByGroup(dataClip, groupId);
            if (effectCount <= 0) {
                continue;
            }
            for (int i = 0; i < effectCount; i++) {
                QEffect effect = EffectPropertyUtils.getClipEffectByGroup(dataClip, groupId, i);
                if (effect != null && (includeFlagged || !isEffectFlagged(effect))) {
                    effects.add(effect);
                }
            }
        }
        return effects;
    }

    /**
     * Converts the model bounds to the clip's crop rect (12314) when they are set; both arguments
     * must be non-null.
     */
    public static void applyCropRect(QClip clip, ClipModelV2 clipModelV2) {
        RectF rectF = clipModelV2.bounds;
        if (rectF != null) {
            clip.setProperty(12314, RectUtil.toQRect(RectUtil.toRect(rectF)));
        }
    }

    /**
     * Finds the model's clip by unique id; null when the workspace has no clip API or the model is
     * null.
     */
    @Nullable
    public static QClip getClipInSpace(IQEWorkSpace iQEWorkSpace, ClipModelV2 clipModelV2) {
        if (iQEWorkSpace.getClipApi() != null && clipModelV2 != null) {
            int index = iQEWorkSpace.getClipApi().getClipIndexByFile(clipModelV2.getUniqueId());
            return StoryboardClips.getClip(iQEWorkSpace.getStoryboard(), index);
        }
        return null;
    }

    /**
     * Sets the trim range (12292); setTimeRange sets the source range instead.
     */
    public static void setClipRange(QClip clip, int start, int length) {
        if (clip == null) {
            return;
        }
        clip.setProperty(12292, new QRange(start, length));
    }

    /**
     * Template path of the group's index 0 effect, looked up with the first argument of 1 that
     * getEffectByGroup uses, or an empty string.
     */
    public static String getEffectSource(QClip clip, int group) {
        if (getEffectCount(clip, group) > 0) {
            QEffect effect = getEffectByGroup(clip, group, 0);
            if (effect != null) {
                return (String) effect.getProperty(4103);
            }
        }
        return "";
    }

    /**
     * Reads ids 0 to 3 of the group 49 effect into argb, and id 4 divided by 40 into precision,
     * with integer division, so 95 gives 2. Returns null when the clip has no such effect; the
     * clip must be non-null.
     */
    public static ClipChromaInfo getChromaInfo(QClip clip) {
        QEffect chromaEffect = clip.getEffectByGroup(EffectConstants.getParamCategory(49), 49, 0);
        if (chromaEffect != null) {
            ClipChromaInfo info = new ClipChromaInfo();
            QStyle.QEffectPropertyData alphaData = chromaEffect.getEffectPropData(0);
            QStyle.QEffectPropertyData redData = chromaEffect.getEffectPropData(1);
            QStyle.QEffectPropertyData greenData = chromaEffect.getEffectPropData(2);
            QStyle.QEffectPropertyData blueData = chromaEffect.getEffectPropData(3);
            QStyle.QEffectPropertyData precisionData = chromaEffect.getEffectPropData(4);
            int[] argb = {alphaData.mValue, redData.mValue, greenData.mValue, blueData.mValue};
            info.setPrecision(precisionData.mValue / 40);
            info.setArgb(argb);
            return info;
        }
        return null;
    }

    /**
     * backgroundInfo must be non-null, because it is read here before the delegates' own null
     * checks. An empty picPath goes to applyStandardSetting, any other to applyFilterSetting.
     */
    public static boolean applyBackgroundSetting(QClip clip, ClipModelV2 clipModelV2, BackgroundInfo backgroundInfo, EffectSegment[] effectSegmentArr) {
        if (TextUtils.isEmpty(backgroundInfo.picPath)) {
            return applyStandardSetting(clip, clipModelV2, backgroundInfo, effectSegmentArr);
        }
        return applyFilterSetting(clip, clipModelV2, backgroundInfo, effectSegmentArr);
    }

    /**
     * Which way data flows depends on the model. With no third params yet, they are read from the
     * clip's group 105 effect into the model and nothing is written. Otherwise the effect is added
     * when missing and the model's values are written to it. Returns 2 for a null model.
     */
    public static int syncAdjustEffect(QClip clip, ClipModelV2 clipModelV2) {
        if (clipModelV2 == null) {
            return 2;
        }
        if (clipModelV2.thirdParams == null) {
            clipModelV2.setThirdParams(getEffectPropertiesWithAngle(clip, 105, 5404319552845119489L));
            return 0;
        }
        if (EffectPropertyUtils.getEffectCountByGroup(clip, 105) == 0) {
            addEffect(clip, "assets_android://jallarix/imageeffect/0x4B00000000080001.xyt", 105);
        }
        return setEffectProperties(clip, 105, clipModelV2.thirdParams);
    }

    /**
     * Collects sub plugin info for every group -10 effect, then for index 0 of groups 16 and 51
     * when present, in that order; an empty list for a null clip.
     */
    public static List<SubPluginInfo> getSubPluginInfos(QClip clip, boolean includeKeyFrames, float scale) {
        ArrayList<SubPluginInfo> list = new ArrayList<>();
        if (clip == null) {
            return list;
        }
        int transformCount = EffectPropertyUtils.getEffectCountByGroup(clip, -10);
        for (int i = 0; i < transformCount; i++) {
            list.add(EffectValueUtils.getSubPluginInfo(EffectPropertyUtils.getClipEffectByGroup(clip, -10, i)));
        }
        QEffect opacityEffect = EffectPropertyUtils.getClipEffectByGroup(clip, 16, 0);
        if (opacityEffect != null) {
            list.add(EffectValueUtils.getSubPluginInfo(opacityEffect));
        }
        QEffect maskEffect = EffectPropertyUtils.getClipEffectByGroup(clip, 51, 0);
        if (maskEffect != null) {
            list.add(EffectValueUtils.getSubPluginInfo(maskEffect));
        }
        return list;
    }

    /**
     * Converts the clip index to a storyboard clip position and that to a time; 0 when the
     * storyboard or the position is missing.
     */
    public static int getClipStartTimeByIndex(QStoryboard storyboard, int index) {
        if (storyboard == null) {
            return 0;
        }
        QClipPosition position = storyboard.GetClipPositionByIndex(index);
        if (position == null) {
            return 0;
        }
        return storyboard.GetTimeByClipPosition(position);
    }

    /**
     * Generates a new id, writes it to 12348 and copies it to the model even if the write fails;
     * returns the write code.
     */
    public static int assignClipId(QClip clip, ClipModelV2 clipModelV2) {
        String clipId = IdGenerator.generateClipId();
        int result = clip.setProperty(12348, clipId);
        clipModelV2.setUniqueId(clipId);
        return result;
    }

    /**
     * Rebuilds the group -10 values under the fixed transform ttid. Entries 0 to 4 come from
     * transformProps when it has more than four entries. Background entries come from
     * backgroundProps in tiers by length; without backgroundProps, entries 5 to 10 and 12 are
     * zeroed. Returns the setEffectProperties code and the merged array; a null clip returns 2
     * with backgroundProps unchanged.
     */
    public static Pair<Integer, EffectSegment[]> mergeTransformProps(QClip clip, EffectSegment[] backgroundProps, EffectSegment[] transformProps) {
        if (clip == null) {
            return new Pair<>(2, backgroundProps);
        }
        EffectSegment[] currentProps = getEffectProperties(clip, -10, 5404319552844595212L);
        if (currentProps != null && transformProps != null && transformProps.length > 4) {
            currentProps[0].posY = transformProps[0].posY;
            currentProps[1].posY = transformProps[1].posY;
            currentProps[2].posY = transformProps[2].posY;
            currentProps[3].posY = transformProps[3].posY;
            currentProps[4].posY = transformProps[4].posY;
        }
        if (backgroundProps != null) {
            // With at least eight entries, entries 5 to 7 are copied and 8, 9, 10 and 12 are
            // zeroed. Longer arrays then overwrite 8 to 11 (13 or more entries) and 12 to 16 (17
            // or more). Example: an 8-entry background array leaves entry 11 at the value read
            // from the clip.
            if (currentProps != null && backgroundProps.length >= 8 && currentProps.length >= 8) {
                currentProps[5].posY = backgroundProps[5].posY;
                currentProps[6].posY = backgroundProps[6].posY;
                currentProps[7].posY = backgroundProps[7].posY;
                currentProps[8].posY = 0;
                currentProps[9].posY = 0;
                currentProps[10].posY = 0;
                currentProps[12].posY = 0;
            }
            if (currentProps != null && backgroundProps.length >= 13 && currentProps.length >= 13) {
                currentProps[8].posY = backgroundProps[8].posY;
                currentProps[9].posY = backgroundProps[9].posY;
                currentProps[10].posY = backgroundProps[10].posY;
                currentProps[11].posY = backgroundProps[11].posY;
            }
            if (currentProps != null && backgroundProps.length >= 17 && currentProps.length >= 17) {
                currentProps[12].posY = backgroundProps[12].posY;
                currentProps[13].posY = backgroundProps[13].posY;
                currentProps[14].posY = backgroundProps[14].posY;
                currentProps[15].posY = backgroundProps[15].posY;
                currentProps[16].posY = backgroundProps[16].posY;
            }
        } else if (currentProps != null && currentProps.length >= 13) {
            currentProps[5].posY = 0;
            currentProps[6].posY = 0;
            currentProps[7].posY = 0;
            currentProps[8].posY = 0;
            currentProps[9].posY = 0;
            currentProps[10].posY = 0;
            currentProps[12].posY = 0;
        }
        int result = setEffectProperties(clip, -10, currentProps);
        return new Pair<>(result, currentProps);
    }

    /**
     * Sets the transparency entry of the given array to 100 or 0, then writes the whole array to
     * group -10. Type 9 uses entry 12 when the array has at least 13 entries; every other type
     * getTtidType can return uses entry 7 when there are at least 8. The array is changed in
     * place. Returns 2 for a null clip or array.
     */
    public static int setTransparencyFlag(QClip clip, EffectSegment[] effectSegmentArr, boolean enabled) {
        if (clip != null && effectSegmentArr != null) {
            int ttidType = getTtidType(getTransformTtid(clip));
            int onValue = 100;
            if (ttidType == 9) {
                if (effectSegmentArr.length >= 13) {
                    effectSegmentArr[12].posY = !enabled ? 0 : onValue;
                }
            } else if (ttidType != 6 && ttidType != 7 && ttidType != 8) {
                if (ttidType == -1 && effectSegmentArr.length >= 8) {
                    effectSegmentArr[7].posY = !enabled ? 0 : onValue;
                }
            } else if (effectSegmentArr.length >= 8) {
                effectSegmentArr[7].posY = !enabled ? 0 : onValue;
            }
            return setEffectProperties(clip, -10, effectSegmentArr);
        }
        return 2;
    }

    /**
     * Wraps the engine position even when it is null; sourceIndex is filled only for a non-null
     * position. Returns null for a null storyboard.
     */
    public static ClipPosition getClipPositionByTime(QStoryboard storyboard, int time) {
        if (storyboard == null) {
            return null;
        }
        QClipPosition position = storyboard.GetClipPositionByTime(time);
        ClipPosition clipPosition = new ClipPosition(position);
        if (position != null) {
            clipPosition.sourceIndex = storyboard.GetIndexByClipPosition(position);
        }
        return clipPosition;
    }

    /**
     * Indexes of every clip the engine places at the given time, in the engine's order; empty when
     * there are none or the storyboard is null.
     */
    public static List<Integer> getClipIndexesByTime(QStoryboard storyboard, int time) {
        List<Integer> indexes = new ArrayList<>();
        if (storyboard == null) {
            return indexes;
        }
        QClipPosition[] positions = storyboard.GetClipPositionArrayByTime(time);
        if (positions != null && positions.length > 0) {
            for (QClipPosition position : positions) {
                indexes.add(Integer.valueOf(storyboard.GetIndexByClipPosition(position)));
            }
        }
        return indexes;
    }

    /**
     * Writes the level to 4164 as version / 100, so 80 gives 0.8. It then writes either each
     * non-null segment as id posX with value posY, stopping at the first failure, or, when there
     * are no segments, version as id 1. Returns 2 for null arguments; the level write result is
     * not checked.
     */
    public static int applyEffectLevel(QEffect effect, TrackGroup trackGroup) {
        if (effect != null && trackGroup != null) {
            effect.setProperty(4164, trackGroup.version / 100.0F);
            EffectSegment[] clips = trackGroup.getClips();
            if (clips != null && clips.length != 0) {
                int result = 0;
                for (EffectSegment segment : clips) {
                    if (segment != null) {
                        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
                        data.mID = segment.posX;
                        data.mValue = segment.posY;
                        result = effect.setProperty(4129, data);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
                trackGroup.setClips(clips);
                return result;
            }
            QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
            data.mID = 1;
            data.mValue = trackGroup.version;
            return effect.setProperty(4129, data);
        }
        return 2;
    }

    /**
     * Decodes the group 51 mask into an EffectMaskInfo, reversing setMaskParams. Centers become
     * (value - 10000) / 2, so 15000 gives 2500. Radii are halved, rotation is divided by 100 and
     * normalized, and reverse is true above 50. Missing values fall back to a center of 5000, a
     * vertical radius of 5000, a horizontal radius equal to the vertical one, and rotation 0. With
     * MASK_NONE, from no clip or no effect, only the type is set.
     */
    public static EffectMaskInfo getMaskInfo(QClip clip, boolean withKeyFrames) {
        EffectMaskInfo info = new EffectMaskInfo();
        QEffect maskEffect;
        if (clip != null) {
            maskEffect = clip.getEffectByGroup(EffectConstants.getParamCategory(51), 51, 0);
            if (maskEffect == null) {
                info.maskType = EffectMaskInfo.MaskType.MASK_NONE;
            } else {
                info.maskType = app.effects.EffectConstants.parseMaskType((String) maskEffect.getProperty(4103));
            }
        } else {
            info.maskType = EffectMaskInfo.MaskType.MASK_NONE;
            maskEffect = null;
        }
        if (info.maskType == EffectMaskInfo.MaskType.MASK_NONE) {
            return info;
        }
        if (withKeyFrames) {
            info.maskKeyFrameInfo = EffectKeyFrameUtils.getMaskKeyFrameInfo(maskEffect);
        }
        QStyle.QEffectPropertyData centerXData = maskEffect.getEffectPropData(1);
        QStyle.QEffectPropertyData centerYData = maskEffect.getEffectPropData(2);
        QStyle.QEffectPropertyData radiusYData = maskEffect.getEffectPropData(3);
        QStyle.QEffectPropertyData radiusXData = maskEffect.getEffectPropData(4);
        QStyle.QEffectPropertyData rotationData = maskEffect.getEffectPropData(5);
        QStyle.QEffectPropertyData softnessData = maskEffect.getEffectPropData(6);
        QStyle.QEffectPropertyData reverseData = maskEffect.getEffectPropData(7);
        QStyle.QEffectPropertyData roundData = maskEffect.getEffectPropData(8);
        if (centerXData != null && centerYData != null) {
            info.centerX = (centerXData.mValue - 10000) / 2.0F;
            info.centerY = (centerYData.mValue - 10000) / 2.0F;
        } else {
            info.centerX = 5000.0F;
            info.centerY = 5000.0F;
        }
        if (radiusYData != null) {
            info.radiusY = radiusYData.mValue / 2.0F;
        } else {
            info.radiusY = 5000.0F;
        }
        if (radiusXData != null) {
            info.radiusX = radiusXData.mValue / 2.0F;
        } else {
            info.radiusX = info.radiusY;
        }
        if (rotationData != null) {
            info.rotation = normalizeAngle(rotationData.mValue / 100.0F);
        } else {
            info.rotation = 0.0F;
        }
        if (softnessData != null) {
            info.setSoftness(softnessData.mValue);
        }
        if (reverseData != null) {
            info.reverse = reverseData.mValue > 50;
        }
        if (roundData != null) {
            info.rectRound = roundData.mValue;
        }
        return info;
    }

    /**
     * Writes an empty QRange to 12383 so that hasClearRange reports false; false for a null clip
     * or a failed write.
     */
    public static boolean resetClearRange(QClip clip) {
        if (clip == null) {
            return false;
        }
        return clip.setProperty(12383, new QRange()) == 0;
    }

    /**
     * Resolves the clip at index and returns getTrimRangeBySpeed for it.
     */
    public static VeRange getTrimRangeByIndex(QStoryboard storyboard, int index) {
        return getTrimRangeBySpeed(StoryboardClips.getClip(storyboard, index));
    }

    /**
     * True only for a non-empty original path that exists as a file.
     */
    public static boolean hasOriginalFile(ClipModelV2 clipModelV2) {
        String path = clipModelV2.getOriginalPath();
        return path != null && !TextUtils.isEmpty(path) && FileUtils.fileExists(path);
    }

    /**
     * Same check, for the reverse path.
     */
    public static boolean hasReverseFile(ClipModelV2 clipModelV2) {
        String path = clipModelV2.getReversePath();
        return path != null && !TextUtils.isEmpty(path) && FileUtils.fileExists(path);
    }

    /**
     * Mirror of setTransparencyFlag: type 9 checks entry 12 and every other type checks entry 7.
     * The flag counts as on only above 50, so 100 is on and 50 is off. An array that is too short,
     * or a null entry 7 for type -1, gives false.
     */
    public static boolean isTransparencyEnabled(QClip clip, EffectSegment[] effectSegmentArr) {
        boolean enabled = false;
        if (clip != null && effectSegmentArr != null) {
            int ttidType = getTtidType(getTransformTtid(clip));
            if (ttidType == 9) {
                if (effectSegmentArr.length < 13 || effectSegmentArr[12].posY <= 50) {
                    return enabled;
                }
            } else if (ttidType != 6 && ttidType != 7 && ttidType != 8) {
                if (ttidType != -1 || effectSegmentArr.length < 8) {
                    return enabled;
                }
                EffectSegment segment = effectSegmentArr[7];
                if (segment == null || segment.posY <= 50) {
                    return enabled;
                }
            } else if (effectSegmentArr.length < 8 || effectSegmentArr[7].posY <= 50) {
                return enabled;
            }
            enabled = true;
        }
        return enabled;
    }

    /**
     * Builds a new clip from the model and inserts it at index. Before insertion it sets flags, a
     * fresh id and the ranges. After insertion it adds the model's effects, transition, crop and
     * bounds, visibility, gain, speed and tone, transform values and sub plugins. Returns the file
     * checker's code, 4 when the clip cannot be created or inserted, or 0 with the clip. The main,
     * adjust, sticker, filter, transition and background effect models must be non-null.
     */
    public static InsertResult insertClip(QStoryboard storyboard, ClipModelV2 clipModelV2, int index) {
        if (clipModelV2 == null) {
            return new InsertResult(2, null);
        }
        AppLogger.debug(TAG, "InsertFile: file = " + clipModelV2.getFilePath());
        int checkResult = FileChecker.check(clipModelV2.getFilePath());
        if (checkResult != 0) {
            return new InsertResult(checkResult, null);
        }
        QClip clip;
        // A reversed model with a reverse file builds the clip from that file; 12327 below keeps
        // the forward path.
        if (clipModelV2.isReversed() && !TextUtils.isEmpty(clipModelV2.reversePath)) {
            clip = createClip(clipModelV2.reversePath);
        } else {
            clip = createClip(clipModelV2.getFilePath());
        }
        if (clip == null) {
            return new InsertResult(4, null);
        }
        Boolean trueValue = Boolean.TRUE;
        clip.setProperty(12321, trueValue);
        // The new id goes to both the clip and the model, so getModelByClip and getClipInSpace can
        // later match them.
        String clipId = IdGenerator.generateClipId();
        clip.setProperty(12348, clipId);
        clipModelV2.setUniqueId(clipId);
        clip.setProperty(12388, trueValue);
        int formatType = MediaFileUtils.getFormatType(clipModelV2.getFilePath());
        boolean isImage = MediaFileUtils.isImageType(formatType);
        boolean isPhoto = MediaFileUtils.isImageType(formatType);
        boolean isGif = MediaFileUtils.isGifType(formatType);
        clip.setProperty(12325, clipModelV2.isReversed());
        if (clipModelV2.isReversed()) {
            clip.setProperty(12327, clipModelV2.getFilePath());
        }
        if (isPhoto) {
            clipModelV2.setImageDuration(setImageDuration(clip, clipModelV2.getFilePath(), clipModelV2.getTimelineLength()));
            clipModelV2.setSrcLength(clip.getRealVideoDuration());
        } else {
            QRange srcRange = new QRange();
            srcRange.set(0, clipModelV2.getSrcStart());
            srcRange.set(1, clipModelV2.getSrcLength());
            clip.setProperty(12318, srcRange);
            QRange trimRange = new QRange();
            trimRange.set(0, clipModelV2.getTrimStart());
            trimRange.set(1, clipModelV2.getTimelineLength());
            clip.setProperty(12292, trimRange);
            clip.setProperty(12293, clipModelV2.speedFactor);
        }
        // A failed insertion uninitializes the clip, so the caller never receives it.
        if (insertClipAt(storyboard, clip, index) != 0) {
            clip.unInit();
            return new InsertResult(4, null);
        }
        // The trim range is written again after insertion, then the clip's own source and trim
        // ranges are copied back into the model.
        if (!isPhoto) {
            QRange trimRange = new QRange();
            trimRange.set(0, clipModelV2.getTrimStart());
            trimRange.set(1, clipModelV2.getTimelineLength());
            clip.setProperty(12292, trimRange);
            QRange srcRange = (QRange) clip.getProperty(12318);
            clipModelV2.setSrcStart(srcRange.get(0));
            clipModelV2.setSrcLength(srcRange.get(1));
            QRange newTrimRange = (QRange) clip.getProperty(12292);
            clipModelV2.setTrimStart(newTrimRange.get(0));
            clipModelV2.setTrimEnd(newTrimRange.get(1));
        }
        // Each effect model with a non-empty key installs its template in its own group: 2 main,
        // 15 adjust, 61 sticker, 60 filter, 163 transition and 16 background. Most also set level
        // 4164 to version / 100, so 75 gives 0.75.
        if (!TextUtils.isEmpty(clipModelV2.mainEffect.key)) {
            setEffect(clip, clipModelV2.mainEffect.key, 2);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 2, 0);
            if (effect != null) {
                effect.setProperty(4164, clipModelV2.mainEffect.version * 1.0F / 100.0F);
            }
        }
        if (!TextUtils.isEmpty(clipModelV2.adjustEffect.key)) {
            setEffect(clip, clipModelV2.adjustEffect.key, 15);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 15, 0);
            if (effect != null) {
                effect.setProperty(4164, clipModelV2.adjustEffect.version * 1.0F / 100.0F);
            }
        }
        if (!TextUtils.isEmpty(clipModelV2.stickerEffect.key)) {
            setEffect(clip, clipModelV2.stickerEffect.key, 61);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 61, 0);
            if (effect != null) {
                effect.setProperty(4164, clipModelV2.stickerEffect.version * 1.0F / 100.0F);
                if (!TextUtils.isEmpty(clipModelV2.stickerEffect.getTitle())) {
                    EffectKeyFrameBuildUtils.setExternalSourcePath(effect, clipModelV2.stickerEffect.getTitle());
                }
            }
            // For sticker templates with group items, the model's segment values are written
            // through StoryboardClips.setEffectParams.
            if (EffectTransformUtils.hasTemplateGroupItems(clipModelV2.stickerEffect.key)) {
                StoryboardClips.setEffectParams(storyboard, index, 61, clipModelV2.stickerEffect.getClips());
            }
        }
        if (!TextUtils.isEmpty(clipModelV2.filterEffect.key)) {
            TrackGroup trackGroup = clipModelV2.filterEffect;
            setEffect(clip, trackGroup.key, 60);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 60, 0);
            if (effect != null) {
                effect.setProperty(4164, trackGroup.version * 1.0F / 100.0F);
                if (!TextUtils.isEmpty(trackGroup.getTitle())) {
                    EffectKeyFrameBuildUtils.setExternalSourcePath(effect, trackGroup.getTitle());
                }
            }
        }
        if (!TextUtils.isEmpty(clipModelV2.getExtraInfo2())) {
            int templateValue = clipModelV2.getParam11Value();
            setTemplateInfo(clip, clipModelV2.getExtraInfo2(), templateValue);
        }
        if (!TextUtils.isEmpty(clipModelV2.transitionEffect.key)) {
            TrackGroup trackGroup = clipModelV2.transitionEffect;
            setEffect(clip, trackGroup.key, 163);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 163, 0);
            if (effect != null && !TextUtils.isEmpty(trackGroup.getTitle())) {
                EffectKeyFrameBuildUtils.setExternalSourcePath(effect, trackGroup.getTitle());
            }
        }
        if (!TextUtils.isEmpty(clipModelV2.backgroundEffect.key)) {
            TrackGroup trackGroup = clipModelV2.backgroundEffect;
            setEffect(clip, trackGroup.key, 16);
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 16, 0);
            if (effect != null) {
                applyEffectLevel(effect, trackGroup);
            }
        } else {
            // Without a background key, a fixed filter template is installed in group 16 with
            // config 0, and applyEffectLevel is given a TrackGroup built from an empty key and
            // 100.
            setEffectInternal(clip, "assets_android://jallarix/filter/0x4B00000000080019.xyt", 0, 16, null);
            applyEffectLevel(EffectPropertyUtils.getClipEffectByGroup(clip, 16, 0), new TrackGroup("", 100));
        }
        // A mask model installs the template for its mask type in group 51, then encodes its
        // values through setMaskParams.
        if (clipModelV2.maskInfo != null) {
            EffectMaskInfo maskInfo = clipModelV2.maskInfo;
            setEffect(clip, app.effects.EffectConstants.getMaskPath(maskInfo.maskType), 51);
            setMaskParams(clip, maskInfo, 51, true);
        }
        if (clipModelV2.getChromaInfo() != null) {
            ClipChromaInfo chromaInfo = clipModelV2.getChromaInfo();
            setEffect(clip, "assets_android://jallarix/collage/0x4B00000000010001.xyt", 49);
            setChromaEffect(clip, chromaInfo, 49);
        }
        // The raw crop rect and the transform info are written only together, when the rect is
        // set.
        QRect cropRect = clipModelV2.rawCropRect;
        if (cropRect != null) {
            clip.setProperty(12380, cropRect);
            clip.setProperty(12379, clipModelV2.transformInfo);
        }
        if (!TextUtils.isEmpty(clipModelV2.getKeyframeSet().name)) {
            setTransition(clip, clipModelV2.getKeyframeSet());
        }
        RectF rectF = clipModelV2.bounds;
        if (rectF != null) {
            clip.setProperty(12314, RectUtil.toQRect(RectUtil.toRect(rectF)));
        }
        clip.setProperty(12315, clipModelV2.getRotation());
        clip.setProperty(12342, clipModelV2.getClipFlags());
        Object property = clip.getProperty(12291);
        if (property != null) {
            QVideoInfo videoInfo = (QVideoInfo) property;
            clipModelV2.size = new VeMSize(videoInfo.get(3), videoInfo.get(4));
        }
        // Visibility and gain come straight from the model; getVolume is a percent, as setClipGain
        // expects.
        setClipEnabled(clip, !clipModelV2.isHidden());
        setClipGain(clip, clipModelV2.getVolume());
        // Property writes for speed and volume depend on whether speedFactor differs from 1.0 and whether
        // getSoundTone() differs from 0. Each of the four combinations makes its own calls.
        if (clipModelV2.speedFactor != 1.0F && clipModelV2.getSoundTone() != 0.0F) {
            setSpeedValue(clip, clipModelV2.getSoundTone());
            setSpeedFlag(clip, clipModelV2.speedFactor, true);
        } else if (clipModelV2.speedFactor != 1.0F) {
            setSpeedFlag(clip, clipModelV2.speedFactor, true);
        } else if (clipModelV2.getSoundTone() != 0.0F) {
            // With speed 1.0 and a non-zero tone, setSpeedFlag is not called, so 12361 is not
            // written in this step.
            setSpeedValue(clip, clipModelV2.getSoundTone());
        } else {
            setSpeedValue(clip, clipModelV2.getSoundTone());
            setSpeedFlag(clip, clipModelV2.speedFactor, true);
        }
        // The order matters. resetTransformEffect installs the plain template with the model's
        // first params, and setOverlayEffect may swap the template by theme mode and extra info.
        // mergeTransformProps then writes params over it, and the merged array replaces the
        // model's params.
        resetTransformEffect(clip, clipModelV2.getFirstParams());
        setOverlayEffect(clip, clipModelV2.isThemeMode(), clipModelV2.getExtraInfo2(), clipModelV2.getParam5());
        clipModelV2.setParams((EffectSegment[]) mergeTransformProps(clip, clipModelV2.params, clipModelV2.params).second);
        syncAdjustEffect(clip, clipModelV2);
        // For photos, the transparency entry is on only when the model is not in theme mode and
        // has its effect flag; it is applied to the merged params.
        if (isPhoto) {
            setTransparencyFlag(clip, clipModelV2.params, !clipModelV2.isThemeMode() && clipModelV2.hasEffectFlag());
        }
        if (!isImage) {
            setLoopEnabled(clip, clipModelV2.looped);
        }
        // GIFs also get 12337 set to true.
        if (isGif) {
            clip.setProperty(12337, trueValue);
        }
        // Only the quick and smart crop types are written here, as 1 and 2. isVideo() decides whether
        // the string form or the rect form is passed to setCropParams.
        ClipModelV2.CropType cropType = clipModelV2.cropType;
        if (cropType != ClipModelV2.CropType.CROP_NONE) {
            ClipModelV2.CropType quickType = ClipModelV2.CropType.CROP_QUICK;
            if (cropType == quickType || cropType == ClipModelV2.CropType.CROP_SMART) {
                clip.setProperty(12382, cropType == quickType ? 1 : 2);
                if (clipModelV2.isVideo()) {
                    setCropParams(clip, true, clipModelV2.getCropPath(), null);
                } else {
                    setCropParams(clip, true, null, clipModelV2.clipRect);
                }
            }
        }
        // Sub plugins are applied last, so the group -10, 16 and 51 effects they target have
        // already been set up above.
        onClipInserted(storyboard, index, clipModelV2);
        applySubPlugins(clipModelV2, clip);
        return new InsertResult(0, clip);
    }

    /**
     * Start of the part of the clip not covered by the transition before it. For index > 0 with a
     * previous transition of positive length, the start moves to that transition's end, capped at
     * the clip's last moment. Example: clip (4000, 3000) after a transition (4000, 800) gives
     * 4800; if the transition ended at 7000 or later, the result would be 6999.
     */
    public static int getClipVisibleStart(QStoryboard storyboard, int index) {
        if (storyboard == null) {
            return 0;
        }
        int start = getClipStart(storyboard, index);
        if (index > 0) {
            QRange clipTimeRange = storyboard.getClipTimeRange(index);
            QRange transitionTimeRange = storyboard.getTransitionTimeRange(index - 1);
            if (transitionTimeRange != null && transitionTimeRange.get(1) > 0) {
                start = transitionTimeRange.get(0) + transitionTimeRange.get(1);
                if (start >= clipTimeRange.get(0) + clipTimeRange.get(1)) {
                    start = clipTimeRange.get(0) + clipTimeRange.get(1) - 1;
                }
            }
        }
        return start;
    }

    /**
     * Builds a fresh ClipModelV2 from the clip at index, covering identity, type, size, rotation,
     * ranges, audio, transition, effects, mask, chroma, crop, template info and camera track
     * state. It is the reading side of insertClip and uses the same property ids and scales. It
     * also writes 12381 to the clip when the raw crop rect is not full frame. Returns null for a
     * null clip; the storyboard must be non-null.
     */
    public static ClipModelV2 buildClipModel(QStoryboard storyboard, QClip clip, int index) {
        if (clip == null) {
            return null;
        }
        ClipModelV2 clipModelV2 = new ClipModelV2();
        clipModelV2.setAttributes(com.dordeno.mobile.engine.kit.ClipAttributeUtils.getClipAttribute(clip));
        clipModelV2.setSceneClip(clip instanceof QSceneClip);
        clipModelV2.setUniqueId((String) clip.getProperty(12348));
        clipModelV2.setClipId(IdGenerator.parseClipId(clipModelV2.getUniqueId()));
        Object sourceType = clip.getProperty(12289);
        boolean hasActiveTrack = false;
        if (sourceType != null) {
            // The clip counts as video unless 12289 is 2.
            clipModelV2.setVideo(((Integer) sourceType).intValue() != 2);
        }
        Object clipType = clip.getProperty(12313);
        if (clipType != null) {
            // A 12313 value of 1 marks a theme start and 2 a theme end; other values, or none,
            // give NORMAL.
            int typeValue = (Integer) clipType;
            if (1 == typeValue) {
                clipModelV2.setClipType(ClipModelV2.ClipType.THEME_START);
            } else if (2 == typeValue) {
                clipModelV2.setClipType(ClipModelV2.ClipType.THEME_END);
            } else {
                clipModelV2.setClipType(ClipModelV2.ClipType.NORMAL);
            }
        } else {
            clipModelV2.setClipType(ClipModelV2.ClipType.NORMAL);
        }
        Object videoInfoProperty = clip.getProperty(12291);
        if (videoInfoProperty != null) {
            QVideoInfo videoInfo = (QVideoInfo) videoInfoProperty;
            clipModelV2.size = new VeMSize(videoInfo.get(3), videoInfo.get(4));
        }
        clipModelV2.setRotation(clip.getProperty(12315) == null ? 0 : ((Integer) clip.getProperty(12315)).intValue());
        clipModelV2.setPoints(getCurveSpeedPoints(clip));
        clipModelV2.setClipFlags((Integer) clip.getProperty(12342));
        QRange srcRange = (QRange) clip.getProperty(12318);
        QRange trimRange = (QRange) clip.getProperty(12292);
        if (trimRange != null) {
            // With curve speed, the trim start is converted with the storyboard's clip speed,
            // while the trim end keeps the raw length.
            if (clipModelV2.getPoints() != null && clipModelV2.getPoints().length > 1) {
                float speedRatio = StoryboardClips.getClipSpeed(storyboard, index);
                clipModelV2.setTrimStart(QUtils.convertPosition(trimRange.get(0), speedRatio, false));
                clipModelV2.setTrimEnd(trimRange.get(1));
            } else {
                clipModelV2.setTrimStart(trimRange.get(0));
                clipModelV2.setTrimEnd(trimRange.get(1));
            }
        }
        // The timeline length is the storyboard's length for this clip, not the trim length.
        QRange clipTimeRange = storyboard.getClipTimeRange(index);
        if (clipTimeRange != null) {
            clipModelV2.setTimelineLength(clipTimeRange.get(1));
        }
        int srcStart;
        int srcLength;
        if (srcRange != null) {
            srcStart = srcRange.get(0);
            srcLength = srcRange.get(1);
        } else {
            srcLength = 0;
            srcStart = 0;
        }
        Math.max(srcLength + srcStart, QUtils.convertPosition(clipModelV2.getTrimStart() + clipModelV2.getTimelineLength(), clipModelV2.speedFactor, true));
        clipModelV2.setSrcStart(srcStart);
        clipModelV2.setSrcLength(srcLength);
        clipModelV2.setFilePath(getSourcePath(clip));
        clipModelV2.setHidden(isNoCompose(clip));
        clipModelV2.setVolume(getVolumePercent(clip));
        clipModelV2.setSoundTone(getFloatProperty(clip));
        clipModelV2.setKeepTone(isAudioOff(clip));
        clipModelV2.setClearRange(hasClearRange(clip));
        clipModelV2.setKeyframeSet(getTransitionModel(clip));
        clipModelV2.setLooped(isLoopEnabled(clip));
        clipModelV2.clipAnimation = getCropRects(clip);
        // Images keep the model's default speed factor; other clips take getSpeedRatio when they
        // have curve speed, and the constant speed otherwise.
        if (!MediaFileUtils.isImageType(MediaFileUtils.getFormatType(clipModelV2.getFilePath()))) {
            if (clipModelV2.getPoints() != null && clipModelV2.getPoints().length > 1) {
                clipModelV2.setSpeedFactor(getSpeedRatio(clip));
            } else {
                clipModelV2.setSpeedFactor(getSpeed(clip));
            }
        }
        Object cropProperty = clip.getProperty(12314);
        if (cropProperty != null) {
            QRect rect = (QRect) cropProperty;
            clipModelV2.bounds = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        }
        Object cropRectProperty = clip.getProperty(12380);
        // Any raw crop rect other than the full frame (0, 0, 10000, 10000) sets 12381 on the clip,
        // so this read path also writes to the clip.
        if (cropRectProperty != null && !(clipModelV2.rawCropRect = (QRect) cropRectProperty).equals(0, 0, 10000, 10000)) {
            clip.setProperty(12381, Boolean.TRUE);
        }
        Object transformProperty = clip.getProperty(12379);
        if (transformProperty != null) {
            clipModelV2.transformInfo = (QTransformInfo) transformProperty;
        }
        // Fills the head, tail and total transition range on the LayerInfo just read; a null
        // LayerInfo is left alone.
        calcTransitionRange(clipModelV2.getKeyframeSet(), storyboard, index);
        clipModelV2.setMainEffect(getEffect2Model(clip));
        clipModelV2.setStickerEffect(getEffectModel(clip, 61));
        clipModelV2.setFilterEffect(getEffectModel(clip, 60));
        clipModelV2.setTransitionEffect(getEffect163Model(clip));
        clipModelV2.setAdjustEffect(getEffect15Model(clip));
        clipModelV2.setBackgroundEffect(getEffect16Model(clip));
        clipModelV2.setReversed(isReversed(clip));
        if (clipModelV2.isReversed()) {
            clipModelV2.reversePath = getAltSourcePath(clip);
        }
        clipModelV2.setThirdParams(getEffectPropertiesWithAngle(clip, 105, 5404319552845119489L));
        // The ttid for the group -10 properties follows the template path: three known paths each
        // pick their own ttid, and any other path falls back to the one that also sets setThemeMode(true).
        long ttid = 5404319552844595213L;
        clipModelV2.setFirstParams(getEffectProperties(clip, -10, 5404319552844595213L));
        String templatePath = EffectKeyFrameInsertUtils.getEffectResourcePath(EffectPropertyUtils.getClipEffectByGroup(clip, -10, 0));
        if (!templatePath.equals("assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt")) {
            if (templatePath.equals("assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt")) {
                ttid = 5404319552844595214L;
            } else if (templatePath.equals("assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt")) {
                ttid = 5404319552844595215L;
            } else {
                ttid = 5404319552844595212L;
            }
        }
        clipModelV2.setThemeMode(ttid == 5404319552844595212L);
        clipModelV2.setParams(getEffectProperties(clip, -10, ttid));
        // The external source path is kept as extra info 2 unless template text in 12394 replaces
        // it below.
        clipModelV2.setExtraInfo2(getTransformSource(clip));
        clipModelV2.setMaskEffects(getKeyFrames(clip, clipModelV2.speedFactor));
        // Fade durations come back in seconds with one decimal and are cast to int here, so 1.5 s
        // is stored as 1.
        clipModelV2.setFadeInDuration((int) getFadeDuration(clip, true));
        clipModelV2.setFadeOutDuration((int) getFadeDuration(clip, false));
        clipModelV2.setSubPlugins(getSubPluginInfos(clip, true, 1.0F));
        SubPluginInfo audioPlugin = getAudioKeyframePlugin(clip);
        if (audioPlugin != null) {
            clipModelV2.subPlugins.add(audioPlugin);
        }
        clipModelV2.setMaskInfo(getMaskInfo(clip, true));
        clipModelV2.setChromaInfo(getChromaInfo(clip));
        // Crop mode 1 maps to quick, 2 to smart, and any other Integer to none; an unset mode
        // leaves the model's default.
        Object cropModeProperty = clip.getProperty(12382);
        if (cropModeProperty instanceof Integer) {
            int cropMode = (Integer) cropModeProperty;
            if (cropMode != 1) {
                if (cropMode != 2) {
                    clipModelV2.cropType = ClipModelV2.CropType.CROP_NONE;
                } else {
                    clipModelV2.cropType = ClipModelV2.CropType.CROP_SMART;
                }
            } else {
                clipModelV2.cropType = ClipModelV2.CropType.CROP_QUICK;
            }
        }
        if (clipModelV2.isVideo()) {
            Object cropPath = clip.getProperty(12377);
            if (cropPath instanceof String) {
                clipModelV2.setCropPath((String) cropPath);
            }
        } else {
            Object cropArea = clip.getProperty(12314);
            if (cropArea instanceof QRect) {
                clipModelV2.clipRect = (QRect) cropArea;
            }
        }
        Object templateText = clip.getProperty(12394);
        if (templateText instanceof String) {
            clipModelV2.setExtraInfo2((String) templateText);
        }
        Object templateValue = clip.getProperty(12395);
        if (templateValue instanceof Integer) {
            clipModelV2.setParam11Value((Integer) templateValue);
        }
        // Camera tracking counts as active when any group -11 effect has 4362 unset or true; the
        // loop stops at the first such effect.
        int trackCount = EffectPropertyUtils.getEffectCountByGroup(clip, -11);
        clipModelV2.setHasCameraTrack(trackCount > 0);
        for (int i = 0; i < trackCount; i++) {
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, -11, i);
            if (effect != null) {
                Boolean trackEnabled = (Boolean) effect.getProperty(4362);
                if (trackEnabled == null || trackEnabled) {
                    hasActiveTrack = true;
                    break;
                }
            }
        }
        clipModelV2.setCameraTrackActive(hasActiveTrack);
        return clipModelV2;
    }

    /**
     * Forwards to setTemplateInfo.
     */
    public static int setTransitionTemplate(QClip clip, String template, int value) {
        return setTemplateInfo(clip, template, value);
    }

    /**
     * Computes the window in storyboard time that plays the transition of the clip at index. For
     * THEME_START the head clip's transition is used at the raw index; otherwise the model at
     * index is used, and the index shifts by one when there is a front cover. The length is the
     * transition duration (300 when 0) plus 1, clamped to the storyboard, and raised by one more
     * when its length minus 1 is below 300. Example: duration 200 gives 201, then 202; duration 0
     * gives 301.
     */
    public static VeRange getTransitionRange(QStoryboard storyboard, String clipType, int index) {
        ClipModelV2 clipModelV2;
        if (!clipType.equals("THEME_START")) {
            clipModelV2 = StoryboardClips.getClipModel(storyboard, index);
            index += ThemeUtil.getCover(storyboard) != null ? 1 : 0;
        } else {
            clipModelV2 = ClipBoundaryUtils.getHeadClip(storyboard);
        }
        int start = StoryboardClips.getClipTime(storyboard, index);
        VeRange range = new VeRange(0, storyboard.getDuration());
        int duration = clipModelV2.getKeyframeSet().duration;
        int length = (duration == 0 ? 300 : duration) + 1;
        // A start outside the storyboard falls back to the range position, and an end outside it
        // makes the length the whole storyboard duration.
        if (!range.contains(start)) {
            start = range.getPosition();
        }
        if (!range.contains(length + start)) {
            length = range.getLength();
        }
        int resultLength = length - 1 < 300 ? length + 1 : length;
        return new VeRange(start, resultLength);
    }

    /**
     * Replaces the clip's media with a type 0 source at path. The source range comes from the
     * model's source start and length, and the trim range from its trim start and timeline length.
     */
    public static int replaceSource(QClip clip, String path, ClipModelV2 clipModelV2) {
        return clip.replaceWithSrc(new QMediaSource(0, false, path), new QRange(clipModelV2.getSrcStart(), clipModelV2.getSrcLength()), new QRange(clipModelV2.getTrimStart(), clipModelV2.getTimelineLength()));
    }

    /**
     * Full duplicate owned by the caller; null when duplication fails, after uninitializing the
     * copy.
     */
    public static QClip copyClip(QClip clip) {
        if (clip == null) {
            return null;
        }
        QClip copy = new QClip();
        if (clip.duplicate(copy) != 0) {
            copy.unInit();
            return null;
        }
        return copy;
    }

    /**
     * Clip built from a type 0 media source at path; null when init fails, after uninitializing
     * it.
     */
    public static QClip createClip(String path) {
        QClip clip = new QClip();
        QMediaSource source = new QMediaSource(0, false, path);
        if (clip.init(EngineFacade.getQEngine(), source) != 0) {
            clip.unInit();
            return null;
        }
        return clip;
    }

    /**
     * Start of the trim range, 0 when unset; the clip must be non-null.
     */
    public static int getTrimStart(QClip clip) {
        QRange range = (QRange) clip.getProperty(12292);
        if (range != null) {
            return range.get(0);
        }
        return 0;
    }

    /**
     * Path stored in 12350, or an empty string; buildClipModel uses it as the reverse path for
     * reversed clips.
     */
    public static String getAltSourcePath(QClip clip) {
        if (clip == null) {
            return "";
        }
        Object property = clip.getProperty(12350);
        if (property != null) {
            return (String) property;
        }
        return "";
    }

    /**
     * Returns 2 when either argument is null, otherwise the engine's insert code.
     */
    public static int insertClipAt(QStoryboard storyboard, QClip clip, int index) {
        if (storyboard != null && clip != null) {
            return storyboard.insertClip(clip, index);
        }
        return 2;
    }

    /**
     * Rotation in the form getVeSize and buildClipModel read back; the clip must be non-null.
     */
    public static int setRotation(QClip clip, int rotation) {
        return clip.setProperty(12315, rotation);
    }

    /**
     * Adds or subtracts 360 until the angle lies in -360..360, with both ends kept. Examples: 725
     * becomes 5, -400 becomes -40, and 360 stays 360. NaN is returned unchanged.
     */
    public static float normalizeAngle(float angle) {
        while (true) {
            if (angle > 360.0F) {
                angle -= 360.0F;
                continue;
            }
            if (!(angle < -360.0F)) {
                return angle;
            }
            angle += 360.0F;
        }
    }

    /**
     * Same two-point rule the range helpers use; the model must be non-null.
     */
    public static boolean hasCurveSpeed(ClipModelV2 clipModelV2) {
        return clipModelV2.getPoints() != null && clipModelV2.getPoints().length > 1;
    }

    /**
     * Raw 12384 value, or -1 for a null clip. For a non-null clip the property must be set, unlike
     * isSpecialType, which checks for null.
     */
    public static int getSpecialType(QClip clip) {
        if (clip == null) {
            return -1;
        }
        return (Integer) clip.getProperty(12384);
    }

    /**
     * Writes the flag that isLoopEnabled reads; returns true when the write succeeds.
     */
    public static boolean setLoopEnabled(QClip clip, boolean enabled) {
        if (clip == null) {
            return false;
        }
        return clip.setProperty(12349, Boolean.valueOf(enabled)) == 0;
    }
}
