/*
 * Holds the editable state of one timeline effect as public mutable fields: source and destination
 * ranges, layer, opacity, volumes, audio, transform, key frames and sub-plugin data. The
 * constructor fills most nested objects, so they start empty rather than null. Four comparisons
 * coexist, each over its own field set: isDifferent checks two lists by id, path and destination
 * range; isDataEquals covers the widest set; equals and hashCode use a narrower one; compareTo
 * orders by destination start only. clone deep-copies nested objects, while copyFrom shares most
 * references with its source.
 */
package com.dordeno.mobile.engine.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.KitEffectAttribute;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectTrackInfo;
import com.dordeno.mobile.engine.model.effect.PipMixInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextAnimInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;

import java.util.ArrayList;
import java.util.List;

import app.effect4.IdGenerator;

import editmodel.ClipParams;

import app.clip.TrackGroup;

import jallarix.engine.base.QTransformInfo;
import jallarix.utils.QRect;

import app.effect.model.KeyFrameRange;
import app.effect.model.Coordinate;

/**
 * Sorting with compareTo ties effects that share a destination start, so a stable sort keeps their
 * input order among them.
 */
public class EffectDataModel implements Comparable<EffectDataModel>, Cloneable {
    public static final int MODE_NONE = 0x0;
    public static final int MODE_FORWARD = 0x1;
    public static final int MODE_BACKWARD = 0x2;

    /**
     * 唯一ID
     */
    public String uniqueId;
    /**
     * 创建时间
     */
    public long createTime = 0;

    /**
     * 分组id
     */
    public int groupId = 0;
    /**
     * 特效资源路径
     */
    public String effectPath = "";
    /**
     * 原始范围
     */
    public VeRange srcVeRange = null;
    /**
     * 目标范围
     */
    public VeRange destVeRange = null;
    /**
     * 原始目标范围
     */
    public VeRange rawDestVeRange = null;
    /**
     * Checked by isDataEquals but not by equals or hashCode.
     */
    public int fileType = 0;
    /**
     * 层级id
     */
    public float effectLayerId = 0;
    /**
     * Has no initializer, so it starts false; only isDataEquals compares it.
     */
    public boolean isEnabled;
    /**
     * 透明度
     */
    public float alpha = 1.0f;
    public boolean isHadAudio = false;
    public boolean isVipMusic = false;
    /**
     * Starts at 100 and is the one volume that isDataEquals, equals and hashCode all compare;
     * videoVolume and mainAudioVolume are copied but compared nowhere.
     */
    public int audioVolume = 100;
    public int videoVolume = 100;
    /**
     * 音频信息
     */
    public EffectAudioInfo audioInfo;
    /**
     * Left null by the constructor. isDataEquals compares it through its own isDataEquals, and
     * equals compares it through equals.
     */
    public ScaleRotateViewState scaleRotateViewState;
    /**
     * 马赛克信息
     */
    public Coordinate mosaicInfo;
    /**
     * Null until set; isDataEquals compares it through equalsParams.
     */
    public ClipParams extraInfo;
    public KitEffectAttribute effectAttribute;

    /**
     * The constructor creates one, and toString calls its toString directly, so it must be
     * non-null whenever the model is printed.
     */
    public PipMixInfo pipMixInfo;
    public TextAnimInfo textAnimInfo;
    public String extraTag;
    public int sourceIndex;
    /**
     * Set to null explicitly, unlike the neighbouring info objects that get fresh instances; clone
     * copies it only when present.
     */
    public EffectMaskInfo maskInfo;
    /**
     * isPrimaryTrack and isSecondaryTrack call isTrack on it without a null check, so it must stay
     * non-null for them.
     */
    public EffectTrackInfo trackInfo;
    public int mainAudioVolume = 100;
    /**
     * Both curve groups get fresh instances in the constructor and in clone, but copyFrom shares
     * them with its source.
     */
    public TrackGroup curveInfo;
    public TrackGroup curveInfoAlt;
    /**
     * isDataEquals reads size() on both sides without a null check, so both lists must be non-null
     * there.
     */
    public List<KeyFrameRange> keyFrames;
    /**
     * Deep-copied by clone but shared by copyFrom.
     */
    public MusicPointModel musicPoints;
    /**
     * 存放插件附加数据
     */
    public List<SubPluginInfo> subPlugins;

    /**
     * Null until set. clone copies its scale, shift, angle and anchor values one by one into a new
     * instance.
     */
    public QTransformInfo transformInfo;
    public QRect effectRect;
    /**
     * The constructor sets 1.0f; without it the field default of 0 would apply.
     */
    public float speed;
    public boolean keepTone;
    public boolean isMute;
    public boolean isLooping;
    /**
     * copyFrom does not carry this over, and no comparison reads it.
     */
    public float volumeFade = 0;
    public boolean isSilent;
    public boolean isFlipped;
    public boolean isLocked;
    public boolean isPreserved;
    /** Whether the effect holds sub items (types 1001..2000), and whether one of them is on. */
    public boolean hasSubItem;
    public boolean subItemEnabled;

    /**
     * The constructor sets an empty string; copyFrom carries it, but no comparison looks at it.
     */
    public String note;
    public int sortOrder;

    /**
     * Gives most reference fields empty instances so callers can use them directly. The ranges,
     * audio info, scale state, mosaic, extra info, mask, transform and rect stay null.
     */
    public EffectDataModel() {
        speed = 1.0f;
        keepTone = true;
        isMute = false;
        isLooping = false;
        volumeFade = 0;
        note = "";
        sortOrder = 0;
        keyFrames = new ArrayList<>();
        effectAttribute = new KitEffectAttribute();
        pipMixInfo = new PipMixInfo();
        textAnimInfo = new TextAnimInfo();
        maskInfo = null;
        trackInfo = new EffectTrackInfo();
        curveInfo = new TrackGroup();
        curveInfoAlt = new TrackGroup();
        mainAudioVolume = 100;
        musicPoints = new MusicPointModel();
        subPlugins = new ArrayList<>();
    }

    /**
     * 比较2个list的uuid\文件路径\destVeRange是否有变化
     * true为有区别 否则 为false
     */
    public static boolean isDifferent(List<EffectDataModel> listA, List<EffectDataModel> listB) {
        // A missing list is reported as no change rather than a change.
        if (listA == null || listB == null) {
            return false;
        }
        int sizeA = listA.size();
        int sizeB = listB.size();
        // Different sizes count as a change without looking at the entries.
        if (sizeA != sizeB) {
            return true;
        }

        // Entries are paired by uniqueId, not by index, so the same effects in a different order
        // are not a difference. This is a nested scan: 50 entries per list means up to 2,500
        // pairings. An id in listA with no match in listB is a difference.
        for (int i = 0; i < sizeA; i++) {
            EffectDataModel effectDataModelA = listA.get(i);
            // An entry missing its id, path or destination range ends the whole scan with false,
            // the same answer as for matching lists.
            if (effectDataModelA == null
                    || TextUtils.isEmpty(effectDataModelA.getUniqueId())
                    || TextUtils.isEmpty(effectDataModelA.getEffectPath())
                    || effectDataModelA.getDestVeRange() == null) {
                return false;
            }

            boolean paired = false;
            // The inner loop runs over all of listB even after a match, so every B entry passes
            // the same validity check.
            for (int j = 0; j < sizeB; j++) {
                EffectDataModel effectDataModelB = listB.get(j);
                if (effectDataModelB == null
                        || TextUtils.isEmpty(effectDataModelB.getUniqueId())
                        || TextUtils.isEmpty(effectDataModelB.getEffectPath())
                        || effectDataModelB.getDestVeRange() == null) {
                    return false;
                }

                // Entries pair only on equal ids. Example: A has id x at position 0 with length
                // 500, B has id x at 0 with length 600; path and position match, so the length
                // check returns true.
                if (effectDataModelA.getUniqueId().equals(effectDataModelB.getUniqueId())) {
                    paired = true;
                    if (!effectDataModelA.getEffectPath().equals(effectDataModelB.getEffectPath())) {
                        return true;
                    }

                    if (effectDataModelA.getDestVeRange().getPosition() != effectDataModelB.getDestVeRange().getPosition()) {
                        return true;
                    }
                    if (effectDataModelA.getDestVeRange().getLength() != effectDataModelB.getDestVeRange().getLength()) {
                        return true;
                    }
                }
            }
            // No B entry shares A's id, so with equal sizes the id sets differ, as when one effect
            // was replaced by another.
            if (!paired) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deep-copies each entry with clone. A failure, including a null element, ends the loop
     * silently and returns the entries copied so far, so the result can be shorter than src.
     */
    public static List<EffectDataModel> cloneList(List<EffectDataModel> src) {
        if (src == null) {
            return null;
        }
        List<EffectDataModel> list = new ArrayList<>();
        try {
            for (EffectDataModel effectDataModel : src) {
                list.add(effectDataModel.clone());
            }
        } catch (Throwable ignored) {
        }
        return list;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Sets createTime from IdGenerator.parseEffectId on every call. Writing the public field
     * directly skips this and leaves createTime unchanged.
     */
    public void setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
        createTime = IdGenerator.parseEffectId(uniqueId);
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the first non-null sub-plugin whose path matches one of the fixed values tied to the
     * requested type: two paths for opacity, four for mask and one literal name for music volume.
     * Returns null for a null or empty list, or when nothing matches.
     */
    public SubPluginInfo findSubPlugin(SubPluginType type) {
        if (subPlugins != null && subPlugins.size() > 0) {
            if (type == SubPluginType.TYPE_EFFECT_OPACITY) {
                for (SubPluginInfo pluginInfo : subPlugins) {
                    if (pluginInfo == null) {
                        continue;
                    }
                    if ("assets_android://jallarix/collage/0x4B000000000F000B.xyt".equals(pluginInfo.subPluginPath)
                            || "assets_android://jallarix/mixmodel/0x4B000000000F000B.xyt".equals(pluginInfo.subPluginPath)) {
                        return pluginInfo;
                    }
                }
            } else if (type == SubPluginType.TYPE_EFFECT_MASK) {
                for (SubPluginInfo pluginInfo : subPlugins) {
                    if (pluginInfo == null) {
                        continue;
                    }
                    if ("assets_android://jallarix/mask/0x4B00000000040001.xyt".equals(pluginInfo.subPluginPath)
                            || "assets_android://jallarix/mask/0x4B00000000040002.xyt".equals(pluginInfo.subPluginPath)
                            || "assets_android://jallarix/mask/0x4B00000000040003.xyt".equals(pluginInfo.subPluginPath)
                            || "assets_android://jallarix/mask/0x4B00000000040004.xyt".equals(pluginInfo.subPluginPath)) {
                        return pluginInfo;
                    }
                }
            } else if (type == SubPluginType.TYPE_MUSIC_VOLUME) {
                for (SubPluginInfo pluginInfo : subPlugins) {
                    if (pluginInfo == null) {
                        continue;
                    }
                    if ("EFFECT_MUSIC_TEMPLATE".equals(pluginInfo.subPluginPath)) {
                        return pluginInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps a plugin's path back to its type using the same table as findSubPlugin. Any
     * unrecognised path falls back to TYPE_EFFECT_OPACITY, so callers that must spot unknown paths
     * have to test the path themselves. pluginInfo must be non-null.
     */
    public SubPluginType getSubPluginType(SubPluginInfo pluginInfo) {
        if ("assets_android://jallarix/collage/0x4B000000000F000B.xyt".equals(pluginInfo.subPluginPath)
                || "assets_android://jallarix/mixmodel/0x4B000000000F000B.xyt".equals(pluginInfo.subPluginPath)) {
            return SubPluginType.TYPE_EFFECT_OPACITY;
        } else if ("assets_android://jallarix/mask/0x4B00000000040001.xyt".equals(pluginInfo.subPluginPath)
                || "assets_android://jallarix/mask/0x4B00000000040002.xyt".equals(pluginInfo.subPluginPath)
                || "assets_android://jallarix/mask/0x4B00000000040003.xyt".equals(pluginInfo.subPluginPath)
                || "assets_android://jallarix/mask/0x4B00000000040004.xyt".equals(pluginInfo.subPluginPath)) {
            return SubPluginType.TYPE_EFFECT_MASK;
        } else if ("EFFECT_MUSIC_TEMPLATE".equals(pluginInfo.subPluginPath)) {
            return SubPluginType.TYPE_MUSIC_VOLUME;
        }
        return SubPluginType.TYPE_EFFECT_OPACITY;
    }

    /**
     * True when the effect has its own key-frame ranges, or when any sub-plugin attribute holds at
     * least one key attribute. Null plugins, lists and items are skipped.
     */
    public boolean hasKeyFrames() {
        if (keyFrames != null && keyFrames.size() > 0) {
            return true;
        }

        if (subPlugins != null && subPlugins.size() > 0) {
            for (SubPluginInfo info : subPlugins) {
                if (info == null) {
                    continue;
                }

                List<SubPluginAttriItem> subPluginAttriItems = info.getAttributeList();
                if (subPluginAttriItems == null || subPluginAttriItems.size() <= 0) {
                    continue;
                }

                for (SubPluginAttriItem item : subPluginAttriItems) {
                    if (item == null) {
                        continue;
                    }

                    if (item.keyAttriList != null && item.keyAttriList.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 数据是否相同
     */
    public boolean isDataEquals(EffectDataModel other) {
        // Field by field, returning false at the first mismatch. Floats use != here, so NaN never
        // matches itself and 0.0 matches -0.0; equals instead uses Float.compare for the layer.
        if (other == null) {
            return false;
        }

        if (groupId != other.groupId
                || !TextUtils.equals(uniqueId, other.uniqueId)
                || !TextUtils.equals(effectPath, other.effectPath)
                || effectLayerId != other.effectLayerId
                || alpha != other.alpha
                || audioVolume != other.audioVolume
                || fileType != other.fileType
                || isEnabled != other.isEnabled
                || speed != other.speed
                || keepTone != other.keepTone
                || isMute != other.isMute) {
            return false;
        }

        // Each null-safe pair treats both-null as equal and one-null as different; otherwise the
        // nested type's own comparison decides.
        if (srcVeRange != null ? !srcVeRange.equals(other.srcVeRange) : other.srcVeRange != null) {
            return false;
        }

        if (destVeRange != null ? !destVeRange.equals(other.destVeRange) : other.destVeRange != null) {
            return false;
        }

        if (rawDestVeRange != null ? !rawDestVeRange.equals(other.rawDestVeRange) : other.rawDestVeRange != null) {
            return false;
        }

        if (audioInfo != null ? !audioInfo.isDataEquals(other.audioInfo) : other.audioInfo != null) {
            return false;
        }

        if (mosaicInfo != null ? !mosaicInfo.isSameAs(other.mosaicInfo) : other.mosaicInfo != null) {
            return false;
        }

        if (extraInfo != null ? !extraInfo.equalsParams(other.extraInfo) : other.extraInfo != null) {
            return false;
        }

        if (scaleRotateViewState != null ? !scaleRotateViewState.isDataEquals(other.scaleRotateViewState) : other.scaleRotateViewState != null) {
            return false;
        }

        if (pipMixInfo != null ? !pipMixInfo.isCompatibleWith(other.pipMixInfo) : other.pipMixInfo != null) {
            return false;
        }

        if (textAnimInfo != null ? !textAnimInfo.isDataEquals(other.textAnimInfo) : other.textAnimInfo != null) {
            return false;
        }

        if (effectRect != null ? !effectRect.equals(other.effectRect) : other.effectRect != null) {
            return false;
        }

        if (transformInfo != null ? !transformInfo.equals(other.transformInfo) : other.transformInfo != null) {
            return false;
        }

        // Key frames must match in count and in order, so the same ranges listed in another order
        // count as different.
        if (keyFrames.size() != other.keyFrames.size()) {
            return false;
        }

        // Any exception from an element comparison, such as one from a null element, is treated as
        // unequal.
        try {
            for (int i = 0, size = keyFrames.size(); i < size; i++) {
                if (!keyFrames.get(i).isSameAs(other.keyFrames.get(i))) {
                    return false;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }

        return true;
    }

    public ClipParams getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ClipParams extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMosaicInfo(Coordinate mosaicInfo) {
        this.mosaicInfo = mosaicInfo;
    }

    public KitEffectAttribute getEffectAttribute() {
        return effectAttribute;
    }

    /**
     * Reads the flag from effectAttribute; with no attribute the effect counts as not reversed.
     */
    public boolean isReverse() {
        if (effectAttribute != null) {
            return effectAttribute.isReverse();
        }
        return false;
    }

    /**
     * The return value tells whether the flag was stored; it is false only when effectAttribute is
     * null.
     */
    public boolean setReverse(boolean bReverse) {
        if (effectAttribute != null) {
            effectAttribute.setReverse(bReverse);
            return true;
        }
        return false;
    }

    public PipMixInfo getPipMixInfo() {
        return pipMixInfo;
    }

    /**
     * Mostly shallow: ranges, key frames, attribute, audio, curves and the other nested objects
     * are shared with other, so later edits to them show in both. other must be non-null.
     * volumeFade, isLocked, hasSubItem and subItemEnabled keep their current values.
     */
    public void copyFrom(EffectDataModel other) {
        uniqueId = other.uniqueId;
        createTime = other.createTime;
        groupId = other.groupId;
        effectPath = other.effectPath;
        srcVeRange = other.srcVeRange;
        destVeRange = other.destVeRange;
        rawDestVeRange = other.rawDestVeRange;
        fileType = other.fileType;
        effectLayerId = other.effectLayerId;
        isEnabled = other.isEnabled;
        alpha = other.alpha;
        isHadAudio = other.isHadAudio;
        isVipMusic = other.isVipMusic;
        audioVolume = other.audioVolume;
        videoVolume = other.videoVolume;
        audioInfo = other.audioInfo;
        scaleRotateViewState = other.scaleRotateViewState;
        mosaicInfo = other.mosaicInfo;
        keyFrames = other.keyFrames;
        extraInfo = other.extraInfo;
        effectAttribute = other.effectAttribute;
        mainAudioVolume = other.mainAudioVolume;
        pipMixInfo = other.pipMixInfo;
        textAnimInfo = other.textAnimInfo;
        extraTag = other.extraTag;
        sourceIndex = other.sourceIndex;
        maskInfo = other.maskInfo;
        trackInfo = other.trackInfo;
        curveInfo = other.curveInfo;
        curveInfoAlt = other.curveInfoAlt;
        // subPlugins alone is rebuilt from clones. An exception, including one from a null
        // element, stops the loop and keeps the clones made so far.
        if(other.subPlugins != null){
            List<SubPluginInfo> subPluginInfos = new ArrayList<>();
            try {
                for (SubPluginInfo item : other.subPlugins) {
                    subPluginInfos.add(item.clone());
                }
            } catch (Exception ignored) {
            }
            subPlugins = subPluginInfos;
        }else{
            subPlugins = null;
        }

        effectRect = other.effectRect;

        transformInfo = other.transformInfo;

        speed = other.speed;
        keepTone = other.keepTone;
        isMute = other.isMute;
        isLooping = other.isLooping;

        musicPoints = other.musicPoints;

        isSilent = other.isSilent;
        isFlipped = other.isFlipped;
        note = other.note;
        sortOrder = other.sortOrder;
        isPreserved = other.isPreserved;
    }

    /**
     * Replaces only keyFrames and subPlugins with element-wise clones of other's lists and leaves
     * every other field alone. A null source list leaves this object's list unchanged. An element
     * whose clone throws CloneNotSupportedException is dropped and the loop goes on.
     */
    public void cloneDataFrom(EffectDataModel other) {
        if (other == null) {
            return;
        }
        if (other.keyFrames != null) {
            List<KeyFrameRange> keyFrameRangeList = new ArrayList<>();
            for (KeyFrameRange keyFrameRange : other.keyFrames) {
                try {
                    keyFrameRangeList.add((KeyFrameRange) keyFrameRange.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            keyFrames = keyFrameRangeList;
        }

        if (other.subPlugins != null) {
            List<SubPluginInfo> subPluginInfos = new ArrayList<>();
            for (SubPluginInfo item : other.subPlugins) {
                try {
                    subPluginInfos.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            subPlugins = subPluginInfos;
        }
    }

    /**
     * Clears lists in place instead of replacing them, so any object sharing them, for example
     * after copyFrom, also loses its key frames.
     */
    public void clearKeyFrames() {
        if (keyFrames != null) {
            keyFrames.clear();
        }
        if (subPlugins == null) {
            return;
        }

        for (SubPluginInfo info : subPlugins) {
            if (info == null) {
                continue;
            }

            List<SubPluginAttriItem> items = info.getAttributeList();
            if (items == null) {
                continue;
            }

            for (SubPluginAttriItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.keyAttriList == null) {
                    continue;
                }
                item.keyAttriList.clear();
            }
        }
    }

    /**
     * The categories that findSubPlugin and getSubPluginType map to fixed plugin paths.
     */
    public enum SubPluginType {
        TYPE_EFFECT_OPACITY, TYPE_EFFECT_MASK, TYPE_MUSIC_VOLUME
    }

    /**
     * Uses a narrower field set than isDataEquals. uniqueId, srcVeRange, alpha, speed and key
     * frames are ignored, so two effects with different ids can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof EffectDataModel))
            return false;
        EffectDataModel other = (EffectDataModel) obj;
        if (groupId != other.groupId) {
            return false;
        } else if (Float.compare(other.effectLayerId, effectLayerId) != 0) {
            return false;
        } else if (audioVolume != other.audioVolume) {
            return false;
        } else if (isMute != other.isMute) {
            return false;
        } else if (isLooping != other.isLooping) {
            return false;
        } else if (destVeRange != null ? !destVeRange.equals(other.destVeRange) : other.destVeRange != null) {
            return false;
        } else if (rawDestVeRange != null ? !rawDestVeRange.equals(other.rawDestVeRange) : other.rawDestVeRange != null) {
            return false;
        } else if (scaleRotateViewState != null ? !scaleRotateViewState.equals(other.scaleRotateViewState) : other.scaleRotateViewState != null) {
            return false;
        } else if (effectPath != null ? !effectPath.equals(other.effectPath) : other.effectPath != null) {
            return false;
        } else if (pipMixInfo != null ? !pipMixInfo.equals(other.pipMixInfo) : other.pipMixInfo != null) {
            return false;
        } else if (textAnimInfo != null ? !textAnimInfo.equals(other.textAnimInfo) : other.textAnimInfo != null) {
            return false;
        } else if (isSilent != other.isSilent) {
            return false;
        } else if (isPreserved != other.isPreserved) {
            return false;
        } else return !(isFlipped != other.isFlipped);
    }

    @NonNull
    @Override
    public EffectDataModel clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly. The steps below give each non-null reference
        // field other than the strings its own copy, so the clone can be edited without touching
        // this object.
        EffectDataModel copy = (EffectDataModel) super.clone();

        if (keyFrames != null) {
            List<KeyFrameRange> tempList = new ArrayList<>();
            for (KeyFrameRange item : keyFrames) {
                // Unlike cloneDataFrom, a CloneNotSupportedException here reaches the caller, and
                // a null element throws.
                tempList.add((KeyFrameRange) item.clone());
            }
            // The cast holds because tempList is created as an ArrayList just above, and
            // setKeyFrames accepts only ArrayList.
            copy.setKeyFrames((ArrayList<KeyFrameRange>) tempList);
        }
        if (srcVeRange != null) {
            // The VeRange copy constructor gives the clone a range object of its own.
            copy.setSrcVeRange(new VeRange(srcVeRange));
        }
        if (destVeRange != null) {
            copy.setDestVeRange(new VeRange(destVeRange));
        }
        if (rawDestVeRange != null) {
            copy.setRawDestVeRange(new VeRange(rawDestVeRange));
        }
        if (audioInfo != null) {
            copy.audioInfo = audioInfo.clone();
        }
        if (mosaicInfo != null) {
            copy.mosaicInfo = (Coordinate) mosaicInfo.clone();
        }
        if (scaleRotateViewState != null) {
            copy.setScaleRotateViewState(scaleRotateViewState.clone());
        }
        if (extraInfo != null) {
            copy.extraInfo = (ClipParams) extraInfo.clone();
        }

        if (effectAttribute != null) {
            copy.effectAttribute = (KitEffectAttribute) effectAttribute.clone();
        }

        if (pipMixInfo != null) {
            copy.pipMixInfo = (PipMixInfo) pipMixInfo.clone();
        }

        if (textAnimInfo != null) {
            copy.textAnimInfo = (TextAnimInfo) textAnimInfo.clone();
        }

        if (maskInfo != null) {
            copy.maskInfo = maskInfo.clone();
        }

        if (trackInfo != null) {
            copy.trackInfo = trackInfo.clone();
        }

        if (curveInfo != null) {
            copy.curveInfo = curveInfo.clone();
        }

        if (curveInfoAlt != null) {
            copy.curveInfoAlt = curveInfoAlt.clone();
        }

        if (subPlugins != null) {
            List<SubPluginInfo> tempList = new ArrayList<>();
            for (SubPluginInfo item : subPlugins) {
                tempList.add(item.clone());
            }
            copy.subPlugins = tempList;
        }

        if (musicPoints != null) {
            copy.musicPoints = musicPoints.clone();
        }
        if (effectRect != null) {
            QRect rect = new QRect(effectRect);
            copy.setEffectRect(rect);
        }

        if (transformInfo != null) {
            // Copied member by member into a new instance: scale, shift, angle and anchor on all
            // three axes.
            QTransformInfo qTransformInfo = new QTransformInfo();
            qTransformInfo.mScaleX = transformInfo.mScaleX;
            qTransformInfo.mScaleY = transformInfo.mScaleY;
            qTransformInfo.mScaleZ = transformInfo.mScaleZ;

            qTransformInfo.mShiftX = transformInfo.mShiftX;
            qTransformInfo.mShiftY = transformInfo.mShiftY;
            qTransformInfo.mShiftZ = transformInfo.mShiftZ;

            qTransformInfo.mAngleX = transformInfo.mAngleX;
            qTransformInfo.mAngleY = transformInfo.mAngleY;
            qTransformInfo.mAngleZ = transformInfo.mAngleZ;

            qTransformInfo.mAnchorX = transformInfo.mAnchorX;
            qTransformInfo.mAnchorY = transformInfo.mAnchorY;
            qTransformInfo.mAnchorZ = transformInfo.mAnchorZ;

            copy.setTransformInfo(qTransformInfo);
        }

        return copy;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, so objects equals accepts hash alike
        // as long as the nested types' hashCode agrees with their equals. Example: groupId 2,
        // audioVolume 100 and everything else null or zero gives 2*31^6 + 100 = 1775007462.
        int result = groupId;
        result = 31 * result + (destVeRange != null ? destVeRange.hashCode() : 0);
        result = 31 * result + (rawDestVeRange != null ? rawDestVeRange.hashCode() : 0);
        result = 31 * result + (scaleRotateViewState != null ? scaleRotateViewState.hashCode() : 0);

        result = 31 * result + (effectPath != null ? effectPath.hashCode() : 0);
        // Both 0.0 and -0.0 map to 0 here. equals already separates them through Float.compare, so
        // this mapping cannot give equal objects different hashes.
        result = 31 * result + (effectLayerId != +0.0f ? Float.floatToIntBits(effectLayerId) : 0);
        result = 31 * result + audioVolume;
        return result;
    }

    @Override
    public int compareTo(EffectDataModel other) {
        // Compares destination start positions only. If either range is null the two compare as 0.
        // Example: positions 300 and 120 give 1, so the first sorts after the second.
        VeRange rangeA = getDestVeRange();
        VeRange rangeB = other.getDestVeRange();
        if (rangeA != null && rangeB != null) {
            if (rangeA.getPosition() > rangeB.getPosition())
                return 1;
            else if (rangeA.getPosition() < rangeB.getPosition())
                return -1;
            else
                return 0;
        }
        return 0;
    }

    @Override
    public String toString() {
        // pipMixInfo and textAnimInfo are dereferenced, so both must be non-null; the other fields
        // simply print as null.
        return "EffectDataModel{" +
                "uniqueId='" + uniqueId + '\'' +
                ", createTime=" + createTime +
                ", groupId=" + groupId +
                ", mEffectPath='" + effectPath + '\'' +
                ", mSrcVeRange=" + srcVeRange +
                ", mDestVeRange=" + destVeRange +
                ", mRawDestVeRange=" + rawDestVeRange +
                ", fileType=" + fileType +
                ", effectLayerId=" + effectLayerId +
                ", alpha=" + alpha +
                ", isHadAudio=" + isHadAudio +
                ", isVipMusic=" + isVipMusic +
                ", audioVolume=" + audioVolume +
                ", mAudioInfo=" + audioInfo +
                ", mScaleRotateViewState=" + scaleRotateViewState +
                ", mMosaicInfo=" + mosaicInfo +
                ", qTransformInfo=" + transformInfo +
                ", qEffectRect=" + effectRect +
                ", keyFrameRanges=" + keyFrames +
                ", mPipMixInfo=" + pipMixInfo.toString() +
                ", mTextAnimInfo=" + textAnimInfo.toString() +
                ", speed=" + speed +
                ", keepTone=" + keepTone +
                ", isMute=" + isMute +
                '}';
    }

    public TrackGroup getCurveInfo() {
        return curveInfo;
    }

    public TrackGroup getCurveInfoAlt() { return curveInfoAlt; }

    public List<SubPluginInfo> getSubPlugins() {
        return subPlugins;
    }

    public List<KeyFrameRange> getKeyFrames() {
        return keyFrames;
    }

    /**
     * Stores the given list itself, not a copy; clone uses this setter to attach its copied list.
     */
    public void setKeyFrames(ArrayList<KeyFrameRange> mKeyFrameRanges) {
        this.keyFrames = mKeyFrameRanges;
    }

    public ScaleRotateViewState getScaleRotateViewState() {
        return scaleRotateViewState;
    }

    public void setScaleRotateViewState(ScaleRotateViewState scaleRotateViewState) {
        this.scaleRotateViewState = scaleRotateViewState;
    }

    public VeRange getSrcVeRange() {
        return srcVeRange;
    }

    public void setSrcVeRange(VeRange srcVeRange) {
        this.srcVeRange = srcVeRange;
    }

    public VeRange getDestVeRange() {
        return destVeRange;
    }

    public void setDestVeRange(VeRange destVeRange) {
        this.destVeRange = destVeRange;
    }

    public VeRange getRawDestVeRange() {
        return rawDestVeRange;
    }

    public void setRawDestVeRange(VeRange rawDestVeRange) {
        this.rawDestVeRange = rawDestVeRange;
    }

    public void setEffectAttribute(KitEffectAttribute effectAttribute) {
        this.effectAttribute = effectAttribute;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    public void setVideoVolume(int videoVolume) {
        this.videoVolume = videoVolume;
    }

    public int getVideoVolume() {
        return videoVolume;
    }

    public boolean isVipMusic() {
        return isVipMusic;
    }

    public void setVipMusic(boolean vipMusic) {
        isVipMusic = vipMusic;
    }

    public void setPipMixInfo(PipMixInfo pipMixInfo1) {
        this.pipMixInfo = pipMixInfo1;
    }

    public float getVolumeFade() {
        return volumeFade;
    }

    public void setVolumeFade(float volumeFade) {
        this.volumeFade = volumeFade;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    public void setFlipped(boolean flipped) {
        isFlipped = flipped;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setHasSubItem(boolean hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public void setSubItemEnabled(boolean subItemEnabled) {
        this.subItemEnabled = subItemEnabled;
    }

    /** An effect shows unless it is fully transparent. */
    public boolean isVisible() {
        // A negative alpha also counts as not visible.
        return alpha > 0;
    }

    public boolean isPreserved() {
        return isPreserved;
    }

    public void setPreserved(boolean preserved) {
        isPreserved = preserved;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTransformInfo(QTransformInfo transformInfo) {
        this.transformInfo = transformInfo;
    }

    public void setEffectRect(QRect effectRect) {
        this.effectRect = effectRect;
    }

    public boolean isPrimaryTrack() {
        // Requires trackInfo and effectAttribute.trackData to be non-null. It differs from
        // isSecondaryTrack only in the track type it compares: 1 here, 2 there.
        return trackInfo.isTrack() && effectAttribute != null && effectAttribute.trackData.getTrackType() == 1;
    }

    public boolean isSecondaryTrack() {
        return trackInfo.isTrack() && effectAttribute != null && effectAttribute.trackData.getTrackType() == 2;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public void setSubPlugins(List<SubPluginInfo> subPlugins) {
        this.subPlugins = subPlugins;
    }

    public void setCurveInfo(TrackGroup curveInfo) {
        this.curveInfo = curveInfo;
    }

    public void setCurveInfoAlt(TrackGroup curveInfoAlt) {
        this.curveInfoAlt = curveInfoAlt;
    }
}
