/*
 * Holds the full editable state of one timeline clip: source and trim ranges, timeline placement,
 * audio settings, transform and crop, effect groups, key-frame sub-plugins and indexed effect
 * segments. Most members are plain accessors. The rest derive values from that state, such as
 * colours and flags read by index from the posY of the params segments, or sub-plugin lookups
 * matched against fixed asset paths. copyFrom overwrites an existing instance in place and keeps
 * its effect-group objects, while clone builds a new instance; both deep-copy the segment arrays
 * and effect groups but share several other references with the source. The static helpers clone
 * lists of clips and compare two lists by unique id and alpha.
 */
package com.dordeno.mobile.engine.model;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.kit.KitClipAttribute;
import com.dordeno.mobile.engine.model.clip.ClipChromaInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import java.util.ArrayList;
import java.util.List;

import app.clip.BackgroundInfo;
import app.clip.ClipKeyFrameModel;
import app.clip.LayerInfo;
import app.clip.TrackGroup;
import app.effect.model.EffectSegment;
import app.assets.AssetPaths;
import editmodel.ClipAnimation;

import jallarix.engine.base.QTransformInfo;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;

/**
 * Implements Cloneable so clone can start from the field-by-field copy of Object.clone; the
 * members listed in clone are then replaced with copies one by one.
 */
public class ClipModelV2 implements Cloneable {

    /**
     * Kind of crop held in cropType; copyFrom and clone carry the value over unchanged, and null
     * is allowed.
     */
    public enum CropType {
        CROP_NONE,
        CROP_QUICK,
        CROP_SMART
    }

    /**
     * isSpecialType treats only NORMAL as ordinary, so every other value, UNKNOWN included, makes
     * it return true.
     */
    public enum ClipType {
        NORMAL,
        THEME_START,
        THEME_END,
        BLACK_FRAME,
        UNKNOWN
    }

    /**
     * Each constant carries an explicit int through getValue that matches its position, from 0 for
     * SPEED_NONE to 7 for SPEED_FLASH_OUT. Reordering the constants would not change these values,
     * since they are set in the constructor.
     */
    public enum CurveSpeedType {
        SPEED_NONE(0),
        SPEED_CUSTOMIZE(1),
        SPEED_MONTAGE(2),
        SPEED_HERO(3),
        SPEED_BULLET(4),
        SPEED_JUMP(5),
        SPEED_FLASH_IN(6),
        SPEED_FLASH_OUT(7);

        private final int value;

        CurveSpeedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Categories that findSubPlugin can search for; getSubPluginType can only map a plugin back to
     * the first three of them.
     */
    public enum SubPluginType {
        TYPE_CLIP_OPACITY,
        TYPE_CLIP_TRANSFORM,
        TYPE_CLIP_MASK,
        TYPE_CLIP_VOLUNE,
    }
    public String filePath;// 文件路径
    public String extraInfo; // 额外信息

    public int trimStart;            // 开始裁切点
    public int trimEnd;            // 结束裁切点

    public int srcStart;            // 素材源起点
    public int srcLength;           // 素材源长度
    public boolean video;           // 视频素材（非图片）
    public boolean reversed;        // 倒放
    public String reversePath;      // 倒放文件路径
    public String originalPath;     // 原始文件路径
    public boolean hasCameraTrack;
    public boolean cameraTrackActive;
    public int imageDuration;       // 图片素材时长
    public int clipFlags;           // 片段标志位（12342）
    public long clipId;
    public boolean clearRange;
    public boolean sceneClip;
    public String cropPath;

    /**
     * Start and length are independent ints; getTimelineEnd and getAdjustedLength derive their
     * results from them.
     */
    public int timelineStart;        // 时间线上的起始点
    public int timelineLength;        // 时间线上的长度

    public String uniqueId;
    public long startTime = 0;
    public ClipType clipType = ClipType.NORMAL;

    public boolean looped;

    public boolean selected;
    public boolean pinned = false;

    public String coverPath;

    public int volume;
    public int fadeInDuration;      // 音频淡入时长
    public int fadeOutDuration;     // 音频淡出时长
    public boolean removeNoise;     // 音频降噪
    public float soundTone;         // 音调
    public boolean keepTone;        // 变速时保持音调
    public boolean hidden;
    /**
     * opacity is an int that starts at 100, while alpha is a separate float that starts at 0 and
     * is the value isClipListChanged compares; neither setter checks a range.
     */
    public int opacity = 100;
    public float alpha;
    public int trackIndex;

    public float translateX = 0;
    public float translateY = 0;
    public float scale;    //缩放系数
    public float speedFactor = 1;    // 速度因子
    public CurveSpeedType curveSpeed = CurveSpeedType.SPEED_NONE;//曲线变速相关
    /**
     * Indexed effect segments. The helpers below read posY at fixed positions (5, 7, 11, 12, and 5
     * to 16 for colours), and EffectPosInfo.readClip reads position data from this array.
     */
    public EffectSegment[] params;
    /**
     * Companion array whose segments 0 and 2 take the posY of params, or give it to params,
     * whenever either array is set through its setter.
     */
    public EffectSegment[] firstParams;
    public boolean themeMode = false;
    public String title = "";
    public String description = "";
    public String tag = "";
    public int param11 = 0;
    public String extraInfo2;
    public QTransformInfo transformInfo;

    public int rotation;
    public boolean visible;
    public boolean mirrored;
    public boolean flipped;
    public boolean lockedAspect;
    public boolean fitScreen;
    public CropType cropType;  //裁剪简单类型
    public QRect rawCropRect;
    public RectF bounds;
    /**
     * Starts as a new VeMSize; copyFrom and clone both build a fresh VeMSize from the source's
     * width and height, so clips do not share one.
     */
    public VeMSize size = new VeMSize();
    public QRect clipRect;

    /**
     * These effect objects are created with the clip. The setters fill them in place through
     * copyFrom, except for backgroundEffect, so references taken earlier through the getters stay
     * current.
     */
    public LayerInfo keyframeSet = new LayerInfo();
    public TrackGroup mainEffect = new TrackGroup();
    public TrackGroup adjustEffect = new TrackGroup();
    public TrackGroup stickerEffect = new TrackGroup();
    public TrackGroup backgroundEffect = new TrackGroup();
    public TrackGroup filterEffect = new TrackGroup();
    public TrackGroup transitionEffect = new TrackGroup();
    /**
     * Starts null rather than empty; findSubPlugin and hasKeyAttributes treat null as having no
     * plugins.
     */
    public List<SubPluginInfo> subPlugins = null;
    /**
     * Third segment array; getTrackValues turns it into an int array of its posY values.
     */
    public EffectSegment[] thirdParams;

    /**
     * Created with the clip; copyFrom and clone both share the source's attributes object rather
     * than copying it.
     */
    public KitClipAttribute attributes = new KitClipAttribute();

    public ClipAnimation clipAnimation;

    /**
     * mask参数
     */
    public EffectMaskInfo maskInfo = null;

    /**
     * chroma参数
     */
    public ClipChromaInfo chromaInfo = null;

    /**
     * Copied element by element through clone in both copyFrom and clone, so the two clips hold
     * separate lists.
     */
    public ArrayList<ClipKeyFrameModel> maskEffects;

    /**
     * Points of the speed curve, cleared together with curveSpeed by resetCurveSpeed; copyFrom and
     * clone share the array with the source.
     */
    public QPoint[] points;

    public boolean enabled;

    public int sortIndex;

    /**
     * Height of clipRect as an absolute value, so an inverted rect still gives a positive size;
     * for example top 200 and bottom 50 give 150. With no clipRect the result is 0.
     */
    public float getCropHeight() {
        if (clipRect == null) {
            return 0;
        }
        return Math.abs(clipRect.bottom - clipRect.top);
    }

    /**
     * Same rule as getCropHeight on the horizontal edges; left 300 and right 100 give 200.
     */
    public float getCropWidth() {
        if (clipRect == null) {
            return 0;
        }
        return Math.abs(clipRect.right - clipRect.left);
    }

    /**
     * Compares the whole file path with one fixed image under the app's files directory, so the
     * same image stored anywhere else does not match. The path must not be null, since
     * contentEquals is called on it; cloneExcludingEndFilm checks for null before calling.
     */
    public boolean isEndFilmClip() {
        return getFilePath().contentEquals(AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_clip_end_film_pic.png");
    }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public int getSrcStart() {
        return srcStart;
    }

    public void setSrcStart(int srcStart) {
        this.srcStart = srcStart;
    }

    public int getSrcLength() {
        return srcLength;
    }

    public void setSrcLength(int srcLength) {
        this.srcLength = srcLength;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public String getReversePath() {
        return reversePath;
    }

    public void setReversePath(String reversePath) {
        this.reversePath = reversePath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getImageDuration() {
        return imageDuration;
    }

    public void setImageDuration(int imageDuration) {
        this.imageDuration = imageDuration;
    }

    public int getClipFlags() {
        return clipFlags;
    }

    public void setClipFlags(int clipFlags) {
        this.clipFlags = clipFlags;
    }

    public void setClipId(long clipId) {
        this.clipId = clipId;
    }

    public void setClearRange(boolean clearRange) {
        this.clearRange = clearRange;
    }

    public void setSceneClip(boolean sceneClip) {
        this.sceneClip = sceneClip;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public void setHasCameraTrack(boolean hasCameraTrack) {
        this.hasCameraTrack = hasCameraTrack;
    }

    public void setCameraTrackActive(boolean cameraTrackActive) {
        this.cameraTrackActive = cameraTrackActive;
    }

    public int getTimelineStart() {
        return timelineStart;
    }

    public void setTimelineStart(int timelineStart) {
        this.timelineStart = timelineStart;
    }

    /**
     * Sum of start and length; for example start 1000 and length 2500 give 3500.
     */
    public int getTimelineEnd() {
        return timelineStart + timelineLength;
    }

    public int getTimelineLength() {
        return timelineLength;
    }

    public void setTimelineLength(int timelineLength) {
        this.timelineLength = timelineLength;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public ClipType getClipType() {
        return clipType;
    }

    public void setClipType(ClipType clipType) {
        this.clipType = clipType;
    }

    public boolean isSpecialType() {
        return clipType != ClipType.NORMAL;
    }

    public boolean isLooped() {
        return looped;
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public int getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public boolean isRemoveNoise() {
        return removeNoise;
    }

    public void setRemoveNoise(boolean removeNoise) {
        this.removeNoise = removeNoise;
    }

    public float getSoundTone() {
        return soundTone;
    }

    public void setSoundTone(float soundTone) {
        this.soundTone = soundTone;
    }

    public boolean isKeepTone() {
        return keepTone;
    }

    public void setKeepTone(boolean keepTone) {
        this.keepTone = keepTone;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isThemeMode() {
        return themeMode;
    }

    public void setThemeMode(boolean themeMode) {
        this.themeMode = themeMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getParam11Value() {
        return param11;
    }

    public void setParam11Value(int param11) {
        this.param11 = param11;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    // keeps posY of segments 0 and 2 in firstParams in step with the new params
    public void setParams(EffectSegment[] params) {
        this.params = params;
        // Only indices present in both arrays are synced: with a two-element params only segment 0
        // is copied, and a null on either side skips the sync. The firstParams segments are
        // changed in place, so anything else holding that array sees the new posY.
        if (firstParams != null && params != null) {
            if (firstParams.length > 0 && params.length > 0) {
                firstParams[0].posY = params[0].posY;
            }
            if (firstParams.length > 2 && params.length > 2) {
                firstParams[2].posY = params[2].posY;
            }
        }
    }

    // keeps posY of segments 0 and 2 in params in step with the new firstParams
    public void setFirstParams(EffectSegment[] params) {
        this.firstParams = params;
        // Same rule in the other direction; here the segments of the current params array are
        // written in place.
        if (this.params != null && params != null) {
            if (this.params.length > 0 && params.length > 0) {
                this.params[0].posY = params[0].posY;
            }
            if (this.params.length > 2 && params.length > 2) {
                this.params[2].posY = params[2].posY;
            }
        }
    }

    public EffectSegment[] getFirstParams() {
        return firstParams;
    }

    public KitClipAttribute getAttributes() {
        return attributes;
    }

    public void setAttributes(KitClipAttribute attributes) {
        this.attributes = attributes;
    }

    public EffectSegment[] getParams() {
        return params;
    }

    public void setThirdParams(EffectSegment[] thirdParams) {
        this.thirdParams = thirdParams;
    }

    public void setMaskInfo(EffectMaskInfo info) {
        this.maskInfo = info;
    }

    @Nullable
    public EffectMaskInfo getMaskInfo() {
        return maskInfo;
    }

    public void setChromaInfo(ClipChromaInfo info) {
        this.chromaInfo = info;
    }

    @Nullable
    public ClipChromaInfo getChromaInfo() {
        return chromaInfo;
    }

    public EffectSegment[] getThirdParams() {
        return thirdParams;
    }

    public List<SubPluginInfo> getSubPlugins() {
        return subPlugins;
    }

    public void setSubPlugins(List<SubPluginInfo> subPlugins) {
        this.subPlugins = subPlugins;
    }

    public boolean isLockedAspect() {
        return lockedAspect;
    }

    public void setLockedAspect(boolean lockedAspect) {
        this.lockedAspect = lockedAspect;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isFitScreen() {
        return fitScreen;
    }

    public void setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
    }

    public QTransformInfo getTransformInfo() {
        return transformInfo;
    }

    public void setTransformInfo(QTransformInfo transformInfo) {
        this.transformInfo = transformInfo;
    }


    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public VeMSize getSize() {
        return size;
    }

    public void setRawCropRect(QRect rawCropRect) {
        this.rawCropRect = rawCropRect;
    }

    public QRect getRawCropRect() {
        return rawCropRect;
    }

    public void setClipRect(QRect clipRect) {
        this.clipRect = clipRect;
    }

    public QRect getClipRect() {
        return clipRect;
    }

    public LayerInfo getKeyframeSet() {
        return keyframeSet;
    }

    /**
     * A non-null argument is copied into the existing LayerInfo, so the argument itself is not
     * kept. Null swaps in a new empty LayerInfo, which breaks the link with anyone still holding
     * the old object.
     */
    public void setKeyframeSet(LayerInfo keyframeSet) {
        if (keyframeSet != null)
            this.keyframeSet.copyFrom(keyframeSet);
        else
            this.keyframeSet = new LayerInfo();
    }


    /**
     * Same pattern as setKeyframeSet: copy into the current group, or replace it with a new empty
     * group on null.
     */
    public void setMainEffect(TrackGroup mainEffect) {
        if (mainEffect != null) {
            this.mainEffect.copyFrom(mainEffect);
        } else {
            this.mainEffect = new TrackGroup();
        }
    }

    public void setAdjustEffect(TrackGroup adjustEffect) {
        if (adjustEffect != null) {
            this.adjustEffect.copyFrom(adjustEffect);
        } else {
            this.adjustEffect = new TrackGroup();
        }
    }

    public void setStickerEffect(TrackGroup stickerEffect) {
        if (stickerEffect != null) {
            this.stickerEffect.copyFrom(stickerEffect);
        } else {
            this.stickerEffect = new TrackGroup();
        }
    }


    /**
     * A non-null group is stored itself rather than copied into the current one, so later changes
     * made through the caller's reference show up in this clip.
     */
    public void setBackgroundEffect(TrackGroup backgroundEffect) {
        if (backgroundEffect != null) {
            this.backgroundEffect = backgroundEffect;
        } else {
            this.backgroundEffect = new TrackGroup();
        }
    }


    public void setFilterEffect(TrackGroup filterEffect) {
        if (filterEffect != null) {
            this.filterEffect.copyFrom(filterEffect);
        } else {
            this.filterEffect = new TrackGroup();
        }
    }

    public void setTransitionEffect(TrackGroup transitionEffect) {
        if (transitionEffect != null) {
            this.transitionEffect.copyFrom(transitionEffect);
        } else {
            this.transitionEffect = new TrackGroup();
        }
    }

    public TrackGroup getMainEffect() {
        return mainEffect;
    }

    public TrackGroup getBackgroundEffect() {
        return backgroundEffect;
    }

    public TrackGroup getAdjustEffect() {
        return adjustEffect;
    }

    public TrackGroup getFilterEffect() {
        return filterEffect;
    }

    public TrackGroup getTransitionEffect() {
        return transitionEffect;
    }

    public TrackGroup getStickerEffect() {
        return stickerEffect;
    }

    public ArrayList<ClipKeyFrameModel> getMaskEffects() {
        return maskEffects;
    }

    public void setMaskEffects(ArrayList<ClipKeyFrameModel> maskEffects) {
        this.maskEffects = maskEffects;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public QPoint[] getPoints() {
        return points;
    }

    public void setPoints(QPoint[] points) {
        this.points = points;
    }

    public void setCurveSpeed(CurveSpeedType curveSpeed) {
        this.curveSpeed = curveSpeed;
    }

    public CurveSpeedType getCurveSpeed() {
        return curveSpeed;
    }

    /**
     * Drops the speed curve: no curve type and no curve points.
     */
    public void resetCurveSpeed() {
        this.curveSpeed = CurveSpeedType.SPEED_NONE;
        this.points = null;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Returns a new array with one entry per thirdParams segment, holding its posY in the same
     * order, or null when thirdParams is null; for example segments with posY 3, 0 and 7 give {3,
     * 0, 7}.
     */
    public int[] getTrackValues() {
        if (thirdParams == null) {
            return null;
        }
        int trackValues[] = new int[thirdParams.length];
        for (int i = 0; i < thirdParams.length; i++) {
            trackValues[i] = thirdParams[i].posY;
        }
        return trackValues;
    }

    /**
     * Wraps this clip itself, not a copy, in a new mutable single-element list.
     */
    public List<ClipModelV2> toSingleList() {
        List<ClipModelV2> listClip = new ArrayList<>();
        listClip.add(this);
        return listClip;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Overwrites this clip with the state of the given clip, which must not be null. Primitives
     * and strings are assigned. bounds, the three segment arrays, the mask and sub-plugin lists
     * and size get fresh copies. keyframeSet and the effect groups are filled in place through
     * their own copyFrom. clipRect, transformInfo, rawCropRect, attributes and points end up as
     * the same objects as in the source.
     */
    public void copyFrom(ClipModelV2 clip) {
        this.filePath = clip.filePath;
        this.extraInfo = clip.extraInfo;
        this.trimStart = clip.trimStart;
        this.trimEnd = clip.trimEnd;
        this.srcStart = clip.srcStart;
        this.srcLength = clip.srcLength;
        this.video = clip.video;
        this.reversed = clip.reversed;
        this.reversePath = clip.reversePath;
        this.originalPath = clip.originalPath;
        this.hasCameraTrack = clip.hasCameraTrack;
        this.cameraTrackActive = clip.cameraTrackActive;
        this.imageDuration = clip.imageDuration;
        this.clipFlags = clip.clipFlags;
        this.clipId = clip.clipId;
        this.clearRange = clip.clearRange;
        this.sceneClip = clip.sceneClip;
        this.cropPath = clip.cropPath;
        this.timelineStart = clip.timelineStart;
        this.timelineLength = clip.timelineLength;
        this.trackIndex = clip.trackIndex;
        this.uniqueId = clip.uniqueId;

        this.startTime = clip.startTime;
        this.clipType = clip.clipType;
        this.looped = clip.looped;

        this.selected = clip.selected;

        this.volume = clip.volume;
        this.fadeInDuration = clip.fadeInDuration;
        this.fadeOutDuration = clip.fadeOutDuration;
        this.removeNoise = clip.removeNoise;
        this.soundTone = clip.soundTone;
        this.keepTone = clip.keepTone;
        this.hidden = clip.hidden;
        this.opacity = clip.opacity;
        this.alpha = clip.alpha;
        this.enabled = clip.enabled;
        this.speedFactor = clip.speedFactor;

        this.themeMode = clip.themeMode;
        this.extraInfo2 = clip.extraInfo2;
        this.rotation = clip.rotation;
        this.visible = clip.visible;
        this.mirrored = clip.mirrored;
        this.translateX = clip.translateX;
        this.translateY = clip.translateY;
        this.fitScreen = clip.fitScreen;
        // A new RectF, so later edits to either clip's bounds do not reach the other.
        if (clip.bounds != null) {
            this.bounds = new RectF(clip.bounds);
        } else {
            this.bounds = null;
        }
        // The arrays are assigned directly rather than through setParams and setFirstParams, so no
        // posY syncing happens here. If a segment clone throws, the error is printed and the
        // arrays not yet reached keep their previous values. For example, a failure inside params
        // leaves firstParams already replaced but params and thirdParams unchanged.
        try {
            if (clip.firstParams != null) {
                EffectSegment[] firstParamsCopy = new EffectSegment[clip.firstParams.length];
                for (int i = 0; i < firstParamsCopy.length; i++) {
                    firstParamsCopy[i] = (EffectSegment) clip.firstParams[i].clone();
                }

                this.firstParams = firstParamsCopy;
            } else {
                this.firstParams = null;
            }

            if (clip.params != null) {
                EffectSegment[] paramsCopy = new EffectSegment[clip.params.length];
                for (int i = 0; i < paramsCopy.length; i++) {
                    paramsCopy[i] = (EffectSegment) clip.params[i].clone();
                }

                this.params = paramsCopy;
            } else {
                this.params = null;
            }

            if (clip.thirdParams != null) {
                EffectSegment[] thirdParamsCopy = new EffectSegment[clip.thirdParams.length];
                for (int i = 0; i < thirdParamsCopy.length; i++) {
                    thirdParamsCopy[i] = (EffectSegment) clip.thirdParams[i].clone();
                }

                this.thirdParams = thirdParamsCopy;
            } else {
                this.thirdParams = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Each group is copied into the object this clip already owns, so references handed out by
        // the getters keep pointing at the current data.
        this.keyframeSet.copyFrom(clip.keyframeSet);
        this.adjustEffect.copyFrom(clip.adjustEffect);
        this.mainEffect.copyFrom(clip.mainEffect);
        this.filterEffect.copyFrom(clip.filterEffect);
        this.backgroundEffect.copyFrom(clip.backgroundEffect);
        this.stickerEffect.copyFrom(clip.stickerEffect);
        this.transitionEffect.copyFrom(clip.transitionEffect);


        // An existing maskInfo is reused and filled through save, and one is created only if this
        // clip had none; a source without mask info clears it to null.
        if (clip.maskInfo != null) {
            if (this.maskInfo == null) {
                this.maskInfo = new EffectMaskInfo();
            }
            this.maskInfo.save(clip.maskInfo);
        } else {
            this.maskInfo = null;
        }

        // Same reuse-or-create rule as maskInfo, applied to the chroma settings.
        if (clip.chromaInfo != null) {
            if (this.chromaInfo == null) {
                this.chromaInfo = new ClipChromaInfo();
            }
            this.chromaInfo.save(clip.chromaInfo);
        } else {
            this.chromaInfo = null;
        }

        this.size = new VeMSize(clip.size.width, clip.size.height);

        // A clone that throws ends the loop silently. The new list then holds only the clones made
        // so far, and it still replaces the old list.
        if (clip.maskEffects != null) {
            ArrayList<ClipKeyFrameModel> maskEffects = new ArrayList<>();
            try {
                for (ClipKeyFrameModel model : clip.maskEffects) {
                    ClipKeyFrameModel clone = (ClipKeyFrameModel) model.clone();
                    maskEffects.add(clone);
                }
            } catch (Throwable e) {
            }
            this.maskEffects = maskEffects;
        } else {
            this.maskEffects = null;
        }

        // Same rule as the mask list: a failing clone stops the loop and the partial list replaces
        // the old one.
        if (clip.subPlugins != null) {
            List<SubPluginInfo> subPlugins = new ArrayList<>();
            try {
                for (SubPluginInfo model : clip.subPlugins) {
                    SubPluginInfo clone = model.clone();
                    subPlugins.add(clone);
                }
            } catch (Exception e) {

            }
            this.subPlugins = subPlugins;
        } else {
            this.subPlugins = null;
        }


        // Both branches amount to assigning the source's value, so the QRect itself is shared, not
        // copied. The same holds for transformInfo, cropType, rawCropRect and coverPath below.
        if (clip.clipRect != null) {
            this.clipRect = clip.clipRect;
        } else {
            this.clipRect = null;
        }

        if (clip.transformInfo != null) {
            this.transformInfo = clip.transformInfo;
        } else {
            this.transformInfo = null;
        }

        if (clip.cropType != null) {
            this.cropType = clip.cropType;
        } else {
            this.cropType = null;
        }

        if (clip.rawCropRect != null) {
            this.rawCropRect = clip.rawCropRect;
        } else {
            this.rawCropRect = null;
        }

        if (clip.coverPath != null) {
            this.coverPath = clip.coverPath;
        } else {
            this.coverPath = null;
        }
        // attributes and points are shared with the source; curveSpeed is an enum value and the
        // strings are immutable.
        this.attributes = clip.attributes;
        this.curveSpeed = clip.curveSpeed;
        this.points = clip.points;
        this.title = clip.title;
        this.description = clip.description;
        this.tag = clip.tag;
        this.param11 = clip.param11;
        this.flipped = clip.flipped;
        this.lockedAspect = clip.lockedAspect;
    }

    /**
     * Starts from Object.clone, which copies every field as is. It then replaces keyframeSet, the
     * effect groups, mask and chroma info, size, the mask and sub-plugin lists, bounds and the
     * three segment arrays with copies. attributes, points, clipRect, transformInfo and
     * rawCropRect stay shared with this clip. Exceptions from the element clones are not caught
     * here and reach the caller.
     */
    @Override
    @NonNull
    public ClipModelV2 clone() throws CloneNotSupportedException {

        ClipModelV2 clip = (ClipModelV2) super.clone();
        clip.keyframeSet = this.keyframeSet.clone();
        clip.mainEffect = this.mainEffect.clone();
        clip.adjustEffect = this.adjustEffect.clone();
        clip.filterEffect = this.filterEffect.clone();
        clip.backgroundEffect = this.backgroundEffect.clone();
        clip.stickerEffect = this.stickerEffect.clone();
        clip.transitionEffect = this.transitionEffect.clone();

        if (this.attributes != null) {
            clip.attributes = this.attributes;
        }

        if (this.maskInfo != null) {
            clip.maskInfo = this.maskInfo.clone();
        }

        if (this.chromaInfo != null) {
            clip.chromaInfo = this.chromaInfo.clone();
        }

        // The clone always gets its own VeMSize, built from width and height.
        clip.size = new VeMSize(this.size.width, this.size.height);
        if (maskEffects != null) {
            ArrayList<ClipKeyFrameModel> list = new ArrayList<>();
            for (ClipKeyFrameModel clipKeyFrameModel : maskEffects) {
                list.add((ClipKeyFrameModel) clipKeyFrameModel.clone());
            }
            clip.setMaskEffects(list);
        }

        // Each entry is replaced by its own clone in a new list, so adding or removing plugins on
        // one clip does not change the other's list.
        if (this.subPlugins != null) {
            List<SubPluginInfo> list = new ArrayList<>();
            for (SubPluginInfo info : this.subPlugins) {
                list.add(info.clone());
            }
            clip.subPlugins = list;
        }

        if (this.bounds != null) {
            clip.bounds = new RectF(this.bounds);
        }

        // firstParams is set first and params second, both through their setters. The setParams
        // call then copies posY of params segments 0 and 2 into the cloned firstParams, so the
        // clone ends with those two values matching params.
        if (this.firstParams != null) {
            EffectSegment params[] = new EffectSegment[firstParams.length];
            for (int i = 0; i < params.length; i++) {
                params[i] = (EffectSegment) firstParams[i].clone();
            }
            clip.setFirstParams(params);
        }

        if (this.params != null) {
            EffectSegment params[] = new EffectSegment[this.params.length];
            for (int i = 0; i < params.length; i++) {
                params[i] = (EffectSegment) this.params[i].clone();
            }
            clip.setParams(params);
        }

        if (this.thirdParams != null) {
            EffectSegment params[] = new EffectSegment[this.thirdParams.length];
            for (int i = 0; i < params.length; i++) {
                // A null entry stays null in the copy instead of being cloned.
                if (this.thirdParams[i] != null) {
                    params[i] = (EffectSegment) this.thirdParams[i].clone();
                }
            }
            clip.setThirdParams(params);
        }

        if (this.clipRect != null) {
            clip.clipRect = this.clipRect;
        }

        if (this.transformInfo != null) {
            clip.transformInfo = this.transformInfo;
        }

        if (this.cropType != null) {
            clip.cropType = this.cropType;
        }

        if (this.rawCropRect != null) {
            clip.rawCropRect = this.rawCropRect;
        }

        if (this.coverPath != null) {
            clip.coverPath = this.coverPath;
        }
        clip.points = this.points;
        clip.curveSpeed = this.curveSpeed;
        return clip;
    }

    /**
     * Returns null for a null list. If a clip's clone throws, the loop stops and the trace is
     * printed; the list built so far, without that clip and any after it, is returned.
     */
    public static List<ClipModelV2> cloneList(List<ClipModelV2> src) {
        if (src == null) {
            return null;
        }
        List<ClipModelV2> dst = new ArrayList<>();
        try {
            for (ClipModelV2 clipModel : src) {
                dst.add(clipModel.clone());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return dst;
    }

    /**
     * Copies every clip except the end-film image. The path is tested for null first so that
     * isEndFilmClip is only called with a path, and clips with no path are kept. A failing clone
     * ends the loop silently and the partial list is returned.
     */
    public static List<ClipModelV2> cloneExcludingEndFilm(List<ClipModelV2> src) {
        if (src == null) {
            return null;
        }
        List<ClipModelV2> dst = new ArrayList<>();
        try {
            for (ClipModelV2 clipModel : src) {
                if (clipModel.getFilePath() == null || !clipModel.isEndFilmClip()) {
                    dst.add(clipModel.clone());
                }
            }
        } catch (Throwable throwable) {
        }
        return dst;
    }

    /**
     * Reports true when the sizes differ, or when a src clip shares its unique id with a dest clip
     * but has a different alpha, compared as exact floats. Either list being null gives false, and
     * a src id with no match in dest is not counted as a change. For example, src [A alpha 1.0, B
     * alpha 1.0] and dest [B alpha 1.0, A alpha 0.5] return true when the pair for A is checked.
     */
    public static boolean isClipListChanged(List<ClipModelV2> src, List<ClipModelV2> dest) {
        if (src == null || dest == null) {
            return false;
        }
        int srcCount = src.size();
        int destCount = dest.size();
        if (srcCount != destCount) {
            return true;
        }

        // For example, src [A, B] and dest [B, A] with equal alphas return false, so a pure
        // reorder is not reported. Falling out of the loops means no matched pair differs in
        // alpha.
        for (int i = 0; i < srcCount; i++) {
            ClipModelV2 clipModelSrc = src.get(i);
            // A null clip or an empty id met before a pair with different alphas ends the check
            // with false, whatever the rest of the lists hold.
            if (clipModelSrc == null || TextUtils.isEmpty(clipModelSrc.getUniqueId())) {
                return false;
            }
            for (int j = 0; j < destCount; j++) {
                ClipModelV2 clipModelDest = dest.get(j);
                if (clipModelDest == null || TextUtils.isEmpty(clipModelDest.getUniqueId())) {
                    return false;
                }
                if (clipModelSrc.getUniqueId().equals(clipModelDest.getUniqueId())) {
                    // a matching pair with a different alpha counts as changed
                    if (clipModelSrc.getAlpha() != clipModelDest.getAlpha()) {
                        return true;
                    }
                    // Only the first dest clip with that id is compared; later dest clips with the
                    // same id are not looked at.
                    break;
                }
            }
        }

        return false;
    }

    /**
     * True when the sticker group has a key other than one fixed built-in asset path; an empty or
     * null key gives false.
     */
    public boolean hasCustomSticker() {
        return !TextUtils.isEmpty(stickerEffect.key) && !TextUtils.equals(stickerEffect.key, "assets_android://jallarix/imageeffect/0x0400000000000000.xyt");
    }

    /**
     * Scans subPlugins in list order and returns the first non-null entry whose path is in the
     * fixed set for the requested type: one path for opacity, four for transform, four for mask,
     * and a plain name for volume. Returns null when the list is null or nothing matches.
     */
    public SubPluginInfo findSubPlugin(SubPluginType subPluginType) {
        if (subPlugins == null) {
            return null;
        }
        if (subPluginType == SubPluginType.TYPE_CLIP_OPACITY) {
            for (SubPluginInfo info : subPlugins) {
                if (info == null) {
                    continue;
                }
                if ("assets_android://jallarix/filter/0x4B00000000080019.xyt".equals(info.subPluginPath)) {
                    return info;
                }
            }
        } else if (subPluginType == SubPluginType.TYPE_CLIP_TRANSFORM) {
            for (SubPluginInfo info : subPlugins) {
                if (info == null) {
                    continue;
                }
                if ("assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt".equals(info.subPluginPath)) {
                    return info;
                }
            }
        } else if (subPluginType == SubPluginType.TYPE_CLIP_MASK) {
            for (SubPluginInfo info : subPlugins) {
                if (info == null) {
                    continue;
                }
                if ("assets_android://jallarix/mask/0x4B00000000040001.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040002.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040003.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040004.xyt".equals(info.subPluginPath)) {
                    return info;
                }
            }
        } else if (subPluginType == SubPluginType.TYPE_CLIP_VOLUNE) {

            for (SubPluginInfo info : subPlugins) {
                if (info == null) {
                    continue;
                }
                if ("EFFECT_MUSIC_TEMPLATE".equals(info.subPluginPath)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Maps a plugin's path back to a type with the same path sets as findSubPlugin, checked in the
     * order opacity, transform, mask. Any other path, the volume name included, falls back to
     * TYPE_CLIP_OPACITY, so TYPE_CLIP_VOLUNE is never returned. info must not be null.
     */
    public SubPluginType getSubPluginType(SubPluginInfo info) {
        if ("assets_android://jallarix/filter/0x4B00000000080019.xyt".equals(info.subPluginPath)) {
            return SubPluginType.TYPE_CLIP_OPACITY;
        } else if ("assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt".equals(info.subPluginPath) || "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt".equals(info.subPluginPath)) {
            return SubPluginType.TYPE_CLIP_TRANSFORM;
        } else if ("assets_android://jallarix/mask/0x4B00000000040001.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040002.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040003.xyt".equals(info.subPluginPath) || "assets_android://jallarix/mask/0x4B00000000040004.xyt".equals(info.subPluginPath)) {
            return SubPluginType.TYPE_CLIP_MASK;
        }
        return SubPluginType.TYPE_CLIP_OPACITY;
    }

    /**
     * True as soon as any non-null attribute item of any non-null plugin has at least one key
     * attribute; a null or empty subPlugins list gives false.
     */
    public boolean hasKeyAttributes() {

        if (subPlugins == null || subPlugins.size() <= 0) {
            return false;
        }
        for (SubPluginInfo info : subPlugins) {

            if (info == null) {
                continue;
            }

            List<SubPluginAttriItem> attriItems = info.getAttributeList();
            if (attriItems != null && attriItems.size() > 0) {
                for (SubPluginAttriItem item : attriItems) {
                    if (item == null) {
                        continue;
                    }
                    List<KeyAttributeInfo> keys = item.keyAttriList;
                    if (keys != null && keys.size() > 0) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Empties the key-attribute list of every attribute item in place and keeps the plugins and
     * items themselves. It reads subPlugins and each item's keyAttriList directly, so both need to
     * be non-null before it is called.
     */
    public void clearSubPluginKeyAttributes() {

        for (SubPluginInfo info : subPlugins) {

            if (info == null) {
                continue;
            }

            List<SubPluginAttriItem> attriItems = info.getAttributeList();
            if (attriItems != null && attriItems.size() > 0) {
                for (SubPluginAttriItem item : attriItems) {
                    if (item == null) {
                        continue;
                    }
                    List<KeyAttributeInfo> keys = item.keyAttriList;
                    keys.clear();
                }
            }
        }

    }

    /**
     * Loads the position from params into the given object, which the call changes, then tests its
     * z angle. It is true from 0 up to but not including 90, and from 180 up to but not including
     * 270. For example, 45 and 200 give true, while 90, 300 and negative angles give false. A null
     * argument gives true without reading anything.
     */
    public boolean isNonAxisAligned(EffectPosInfo pos) {
        if (pos == null) {
            return true;
        }
        pos.readClip(getParams());

        float degree = pos.getZDegree();
        return (degree >= 0 && degree < 90)
                || (degree >= 180 && degree < 270);
    }

    /**
     * Reads params into a new position object; isNonAxisAligned then reads params into it a second
     * time before testing the angle.
     */
    public boolean isRotatedPosition() {
        EffectPosInfo mPosInfo = new EffectPosInfo();
        mPosInfo.readClip(getParams());
        return isNonAxisAligned(mPosInfo);
    }

    /**
     * Exact float checks of width, height and centre against fixed values, with any angle
     * accepted; isDefaultPositionNoRotation runs the same test and also requires a zero angle.
     */
    public boolean isDefaultPosition() {
        EffectPosInfo mPosInfo = new EffectPosInfo();
        mPosInfo.readClip(getParams());
        return mPosInfo.getWidth() == 10000.0F
                && mPosInfo.getHeight() == 10000.0F
                && mPosInfo.getCenterX() == 5000.0F
                && mPosInfo.getCenterY() == 5000.0F;
    }


    public boolean isDefaultPositionNoRotation() {
        EffectPosInfo mPosInfo = new EffectPosInfo();
        mPosInfo.readClip(getParams());
        return mPosInfo.getWidth() == 10000.0F
                && mPosInfo.getHeight() == 10000.0F
                && mPosInfo.getCenterX() == 5000.0F
                && mPosInfo.getCenterY() == 5000.0F
                && mPosInfo.getZDegree() == 0;
    }

    /**
     * Returns posY of segment 5 only outside theme mode and with at least six segments, otherwise
     * 0. In theme mode getColors reads segment 5 as the red part of the first colour instead.
     */
    public int getParam5() {
        if (!themeMode && params != null && params.length >= 6) {
            return params[5].posY;
        }

        return 0;
    }

    /**
     * Returns posY of segment 11 when there are at least twelve segments, otherwise 0. Unlike
     * getParam5 it ignores theme mode, and being final it cannot be overridden.
     */
    public final int getParam11() {
        if (params != null && params.length >= 12) {
            return params[11].posY;
        }

        return 0;
    }

    /**
     * Picks the flag segment by array length. More than 12 segments reads index 12, more than 7
     * reads index 7, and fewer gives false. For example, a 10-segment array tests params[7].posY >
     * 0 and a 13-segment array tests params[12].posY > 0.
     */
    public boolean hasEffectFlag() {
        if (params == null) {
            return false;
        }
        if (params.length > 12) {
            return params[12].posY > 0;
        } else if (params.length > 7) {
            return params[7].posY > 0;
        }
        return false;
    }

    /**
     * Gathers the derived values into a BackgroundInfo. Each getter called here applies its own
     * length and theme-mode checks, so short or null params still give default values.
     */
    public BackgroundInfo buildInfo() {
        return new BackgroundInfo(themeMode, getColors(), getParam11(),
                getParam5(), hasEffectFlag(), extraInfo2);
    }

    /**
     * In theme mode, params[5..] hold RGB triples read from posY. A length of 8 or 9 gives one
     * colour from 5-7. A length of 10 to 16 gives two, from 5-7 then 8-10. At 17 or more,
     * params[16] picks the count: 1 gives one colour, 2 gives two, and anything else gives three,
     * with 13-15 placed between the other two. Outside theme mode, or with fewer than 8 segments,
     * the result is {0, 0}.
     */
    @ColorInt
    public int[] getColors() {
        if (themeMode && params != null && params.length >= 8) {
            if (params.length < 10) {
                return new int[]{Color.rgb(params[5].posY, params[6].posY, params[7].posY)};
            } else if (params.length < 17) {
                return new int[]{
                        Color.rgb(params[5].posY, params[6].posY, params[7].posY),
                        Color.rgb(params[8].posY, params[9].posY, params[10].posY)
                };
            } else {
                // For example, 17 segments with params[16].posY equal to 0 fall to the
                // three-colour branch, which gives colours from 5-7, 13-15 and 8-10 in that order.
                final int index16Value = params[16].posY;
                if (index16Value == 1) {
                    return new int[]{Color.rgb(params[5].posY, params[6].posY, params[7].posY)};
                } else if (index16Value == 2) {
                    return new int[]{
                            Color.rgb(params[5].posY, params[6].posY, params[7].posY),
                            Color.rgb(params[8].posY, params[9].posY, params[10].posY)};
                } else {
                    return new int[]{
                            Color.rgb(params[5].posY, params[6].posY, params[7].posY),
                            Color.rgb(params[13].posY, params[14].posY, params[15].posY),
                            Color.rgb(params[8].posY, params[9].posY, params[10].posY)
                    };
                }
            }
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * True when either the main or the sticker group has a key that is non-empty and differs from
     * the built-in asset path also used by hasCustomSticker; the other groups are not checked.
     */
    public boolean hasNonDefaultEffect() {
        return (!TextUtils.isEmpty(mainEffect.key) && !TextUtils.equals(mainEffect.key, "assets_android://jallarix/imageeffect/0x0400000000000000.xyt"))
                || (!TextUtils.isEmpty(stickerEffect.key) && !TextUtils.equals(stickerEffect.key, "assets_android://jallarix/imageeffect/0x0400000000000000.xyt"));
    }

    /**
     * Subtracts half the keyframe in point, using integer division, from the timeline length; for
     * example length 3000 with in point 501 gives 3000 - 250 = 2750. The null branch is reached
     * only if keyframeSet was set to null directly, since setKeyframeSet never stores null.
     */
    public int getAdjustedLength() {
        if (keyframeSet != null) {
            return timelineLength - keyframeSet.getInPoint() / 2;
        }
        return timelineLength;
    }


    public static final String THEME_START_TAG = "THEME_START";
    public static final String THEME_END_TAG = "THEME_END";
    public static final String BLACK_TAG = "BLACK";
}
