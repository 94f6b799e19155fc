/*
 * Reads an engine effect's scale, position and rotation key-frame channels, merges them by
 * timestamp into sorted per-kind lists, and then merges those lists into KeyFrameRange entries.
 * Other helpers add paint and shift sub-items, detect the dummy audio source and rebuild a root
 * effect's main and overlay sub-items from a TrackGroup. The methods share no state;
 * buildKeyFrames calls the three per-kind builders itself, and the rest are standalone. Integer
 * results are 0 on success; otherwise they are engine codes passed up, or the local codes 2 and 4
 * (and -1 in setExternalSourcePath).
 */
package app.effect4;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import app.clip.TrackGroup;
import app.effect.model.KeyFrameRange;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media.ShaderUniforms;
import app.media3.MediaFileUtils;
import app.media3.RectUtil;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyScaleInfo;
import jallarix.basedef.QPointFloat;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QRect;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over engine effects: building key-frame lists from an effect, dummy audio
 * checks, paint effects and sub-plugin infos.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectKeyFrameBuildUtils {
    /**
     * True when the storyboard effect fetched with arguments 1 and 0 has a media source ending in
     * the dummy audio path; a missing effect yields an empty path and so false.
     */
    public static boolean isStoryboardDummy(QStoryboard stb) {
        return isDummyAudio(EffectModelBuildUtils.getStoryboardEffect(stb, 1, 0));
    }

    /**
     * The count check comes first, so the dummy lookup runs only when at least one effect of type
     * 1 exists; a storyboard whose only audio is the dummy file reports false.
     */
    public static boolean hasRealAudio(QStoryboard stb) {
        return EffectValueUtils.getStoryboardEffectCount(stb, 1) > 0 && !isStoryboardDummy(stb);
    }

    /**
     * Matches on the path suffix only, so any directory prefix before engine/ini/dummy.mp3 still
     * counts as the dummy track; an empty or null source is false.
     */
    public static boolean isDummyAudio(QEffect audioEffect) {
        String source = getMediaSourcePath(audioEffect);
        return !TextUtils.isEmpty(source) && source.endsWith("engine/ini/dummy.mp3");
    }

    /**
     * Unlike isDummyAudio, the suffix is whatever MediaFileUtils.getFileName returns for the dummy
     * path, so the test depends on that helper's output rather than on the full relative path.
     */
    public static boolean isDummyAudioEncoded(QEffect audioEffect) {
        String source = getMediaSourcePath(audioEffect);
        return !TextUtils.isEmpty(source) && source.endsWith(MediaFileUtils.getFileName("engine/ini/dummy.mp3"));
    }

    /**
     * Reads the QMediaSource stored under property 4111 and returns its source cast to String; a
     * null effect or missing media source gives an empty string rather than null.
     */
    public static String getMediaSourcePath(QEffect effect) {
        if (effect != null) {
            QMediaSource mediaSource = (QMediaSource) effect.getProperty(4111);
            if (mediaSource != null) {
                return (String) mediaSource.getSource();
            }
        }
        return "";
    }

    /**
     * Only a Boolean stored under property 4338 is honoured; a missing or differently typed value
     * reads as false. The effect must be non-null, since it is not checked.
     */
    public static boolean isFlagSet2(QEffect effect) {
        Object property = effect.getProperty(4338);
        if (property instanceof Boolean) {
            return (boolean) property;
        }
        return false;
    }

    /**
     * Sets property 4366 to isEnable and, only when enabling, also sets property 4367 to source. A
     * null effect or a failed 4366 write both map to 2; disabling returns 0 without touching 4367;
     * enabling returns the 4367 write's own code.
     */
    public static int setFlagWithSource(QEffect rootEffect, boolean isEnable, String source) {
        if (rootEffect == null) {
            return 2;
        }
        int ret = rootEffect.setProperty(4366, isEnable);
        if (ret != 0) {
            return 2;
        }
        if (!isEnable) {
            return ret;
        }
        ret = rootEffect.setProperty(4367, source);
        return ret;
    }

    /**
     * Compares group data 1 (scope) and group data 2 (data) against EffectUtils.counter and
     * EffectUtils.currentMode. Returns 3 for scope==counter and data==currentMode, 2 for the
     * swapped pairing, and 1 when either group data is missing or neither pairing matches. If
     * counter and currentMode are equal, the first test wins, so 3 is returned.
     */
    public static int getGroupMode(QEffect subItem) {
        QEffect.QEffectGroupData data = subItem.getEffectGroupData(2);
        QEffect.QEffectGroupData scope = subItem.getEffectGroupData(1);
        if (scope != null && data != null) {
            if (scope.mValue == EffectUtils.counter && data.mValue == EffectUtils.currentMode) {
                return 3;
            }
            if (scope.mValue == EffectUtils.currentMode && data.mValue == EffectUtils.counter) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Converts the pixel point to stream-relative coordinates by running each axis through
     * RectUtil.scaleFloatInverse with the stream width or height and factor 1, then appends it to
     * the effect's layer line. streamSize is not null-checked and must be supplied.
     */
    public static int appendLayerPoint(QEffect rootEffect, Point point, VeMSize streamSize) {
        if (rootEffect == null || point == null) {
            return 2;
        }
        QPointFloat pointFloat = new QPointFloat(RectUtil.scaleFloatInverse(point.x, streamSize.width, 1), RectUtil.scaleFloatInverse(point.y, streamSize.height, 1));
        return rootEffect.appendLayerLinePoint(pointFloat);
    }

    /**
     * Only a QBoxEffect can host the paint sub-item; any other root, including null, returns 2.
     */
    public static int addPaintEffect(QEffect rootEffect, int easFileId, VeMSize streamSize) {
        if (!(rootEffect instanceof QBoxEffect)) {
            return 2;
        }
        // The sub-item is configured with type 1, subtype 53 and the fixed paint template before
        // insertion; a failure here returns before the root is modified.
        QEffect subItem = new QEffect();
        String xytPath = "assets_android://jallarix/paint/0x0400700000000321.xyt";
        int ret = EffectUtils.addSubItemEffectWithDefaults(subItem, 1, 53, xytPath);
        if (ret != 0) {
            return ret;
        }
        // Each later failure deletes the sub-item from the root and destroys it, so a failed call
        // leaves no partly configured paint layer behind.
        ret = ((QBoxEffect) rootEffect).insertEffect(subItem, easFileId);
        if (ret != 0) {
            rootEffect.deleteEffect(subItem);
            subItem.destory();
            return ret;
        }
        // After insertion the working reference is replaced by the instance the box effect holds,
        // looked up by the uuid that EffectTransformUtils.getTextProperty reads from the local
        // object, so the range and template writes reach the inserted item.
        subItem = ((QBoxEffect) rootEffect).getEffectByUuid(EffectTransformUtils.getTextProperty(subItem));
        // The range VeRange(0, -1) is the same open-ended start-at-zero range used for the
        // external sources elsewhere in this class.
        ret = EffectTransformUtils.setEffectRange(subItem, new VeRange(0, -1));
        if (ret != 0) {
            rootEffect.deleteEffect(subItem);
            subItem.destory();
            return ret;
        }
        ret = subItem.setProperty(4103, xytPath);
        if (ret != 0) {
            rootEffect.deleteEffect(subItem);
            subItem.destory();
        }
        return ret;
    }

    /**
     * Finds the first free subtype in 1001..2000 and returns 4 when the search result exceeds
     * 2000. It reuses an existing sub-item at layer 1.0 for that subtype, or creates one, and then
     * stores the X and Y shift key-frame lists on it.
     */
    public static int applyShiftKeyFrames(QEffect rootEffect, boolean isX, boolean isXReverse, boolean isYReverse, QRange range, boolean isMp4, CameraTrackUserDataModel cameraTrackUserDataModel, List<KeyAttributeInfo> xShiftKeyFrameList, List<KeyAttributeInfo> yShiftKeyFrameList) {
        if (rootEffect == null) {
            return 2;
        }
        int subType = EffectPositionUtils.nextFreeSubType(rootEffect, 1001, 2000);
        if (subType > 2000) {
            return 4;
        }
        float layerIndex = EffectConstants.VALUE_1_0;
        QEffect subItem = rootEffect.getSubItemEffect(subType, layerIndex);
        // When no sub-item exists, a source is registered with layer 1.0, frame type 1 and effect
        // mode 1. Its template depends only on isYReverse, and the sub-item is then fetched again.
        // If it is still missing, 4 is returned.
        if (subItem == null) {
            QEffect.QEffectSubItemSource stickerSubItemSource = new QEffect.QEffectSubItemSource();
            stickerSubItemSource.m_fLayerID = layerIndex;
            stickerSubItemSource.m_nEffctSubType = subType;
            stickerSubItemSource.m_nFrameType = 1;
            stickerSubItemSource.m_mediaSource = new QMediaSource(0, false, isYReverse ? "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt" : "assets_android://jallarix/imageeffect/0x4B00000000001255.xyt");
            stickerSubItemSource.m_nEffectMode = 1;
            rootEffect.setSubItemSource(stickerSubItemSource);
            subItem = rootEffect.getSubItemEffect(subType, stickerSubItemSource.m_fLayerID);
        }
        if (subItem == null) {
            return 4;
        } else {
            // The writes of property 4129 (id 8, value 0) and of property 4362 ignore their return
            // codes; only the range write and the two key-frame saves affect the result.
            QStyle.QEffectPropertyData propertyData = new QStyle.QEffectPropertyData();
            propertyData.mID = 8;
            propertyData.mValue = 0;
            subItem.setProperty(4129, propertyData);

            int ret = 0;
            // A null range leaves the sub-item's current range untouched; a failed range write
            // returns at once, before any key frames are saved.
            if (range != null) {
                ret = subItem.setProperty(4098, range);
                if (ret != 0) {
                    return ret;
                }
            }
            subItem.setProperty(4362, isMp4);
            // Scale key frames are derived only when camera-track data is present, using its
            // trackOriginSize together with the isX and isXReverse flags and both shift lists.
            if (cameraTrackUserDataModel != null) {
                EffectPropertyUtils.applyScaleKeyFrames(subItem, xShiftKeyFrameList, yShiftKeyFrameList, cameraTrackUserDataModel.trackOriginSize, isX, isXReverse);
            }
            // The two save codes are OR-ed, so any failure makes the result non-zero, but the
            // value may match neither code: for example 2 | 4 gives 6.
            ret |= EffectKeyFrameUtils.saveKeyframeList(subItem, "u_shiftX", xShiftKeyFrameList);
            ret |= EffectKeyFrameUtils.saveKeyframeList(subItem, "u_shiftY", yShiftKeyFrameList);
            return ret;
        }
    }

    /**
     * Builds a plugin info named EFFECT_MUSIC_TEMPLATE with a single attribute, id 1, named by
     * ShaderUniforms' audio-gain uniform.
     */
    public static SubPluginInfo createMusicInfo() {
        SubPluginInfo subPluginInfo = new SubPluginInfo("EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem audioGain = new SubPluginAttriItem();
        audioGain.name = ShaderUniforms.INSTANCE.getAudioGain();
        audioGain.id = 1;
        subPluginInfo.attributeList.add(audioGain);
        return subPluginInfo;
    }

    /**
     * An empty or null id returns null. Otherwise the info always carries the id; its attribute
     * list is replaced with the property list for the template's ttidLong only when XytManager
     * knows the id.
     */
    public static SubPluginInfo createSubPluginInfo(String ttidHex) {
        if (TextUtils.isEmpty(ttidHex)) {
            return null;
        } else {
            SubPluginInfo subPluginInfo = new SubPluginInfo(ttidHex);
            XytInfo xytInfo = XytManager.getXytInfo(ttidHex);
            if (xytInfo != null) {
                subPluginInfo.attributeList = EffectAudioUtils.getEffectPropertyList(xytInfo.ttidLong);
            }
            return subPluginInfo;
        }
    }

    /**
     * Attaches the string as external source slot 0 over the range 0..-1; a null sub-item returns
     * -1, not the 2 used by the other helpers here.
     */
    public static int setExternalSourcePath(QEffect subItem, String source) {
        if (subItem == null) {
            return -1;
        } else {
            QEffect.QEffectExternalSource sourceData = new QEffect.QEffectExternalSource();
            sourceData.mDataRange = new QRange(0, -1);
            sourceData.mSource = new QMediaSource(0, false, source);
            int nResult = subItem.setExternalSource(0, sourceData);
            return nResult;
        }
    }

    /**
     * Applies the key-frame transform value to the sub-item's raw rect from property 4208 via
     * EffectLookupUtils.getKeyFrameRect and copies the outcome into an android Rect. A missing
     * value, sub-item, raw rect or computed rect each yields null.
     */
    public static Rect getTransformRect(QEffect subItem, QKeyFrameTransformData.Value value) {
        if (value != null && subItem != null) {
            QRect rawRect = (QRect) subItem.getProperty(4208);
            if (rawRect == null) {
                return null;
            } else {
                QRect rect = EffectLookupUtils.getKeyFrameRect(value, rawRect);
                return rect != null ? new Rect(rect.left, rect.top, rect.right, rect.bottom) : null;
            }
        } else {
            return null;
        }
    }

    /**
     * Merges the center X, Y and Z channels (3, 4, 5) into one KeyPosInfo per timestamp. An axis
     * with no key frame at a timestamp keeps the cached center value, so cachePosInfo must be
     * non-null whenever any channel has values.
     */
    public static List<KeyPosInfo> buildPosKeyFrames(QEffect effect, EffectPosInfo cachePosInfo, VeMSize layoutSize) {
        Map<Integer, KeyPosInfo> temp = new HashMap<>();
        KeyPosInfo posInfo = null;
        QKeyFrameCommonData keyCenterX = effect.getKeyFrameCommonData(3);
        if (keyCenterX != null && keyCenterX.values != null) {
            for (QKeyFrameCommonData.Value value : keyCenterX.values) {
                posInfo = temp.get(value.ts);
                if (posInfo == null) {
                    posInfo = new KeyPosInfo(value.ts, cachePosInfo.getCenterX(), cachePosInfo.getCenterY(), cachePosInfo.getCenterZ());
                    temp.put(value.ts, posInfo);
                }
                // X goes through ratioValue with the layout width and factor 1, then
                // scaleFloatInverse with the width and factor 10000; the offset is converted the
                // same way. Y below uses the height, and Z uses the width with factor 1 for both
                // steps.
                posInfo.center.x = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.floatValue, layoutSize.width, 1), layoutSize.width, 10000);
                // isCurvePath is overwritten by each channel, so for a timestamp present in
                // several channels the last one processed (Z, then Y, then X in reverse priority)
                // decides; method 3 marks a curved path.
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.x = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.width, 1), layoutSize.width, 10000);
                EffectTransformUtils.applyEasingInfo(posInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyCenterY = effect.getKeyFrameCommonData(4);
        if (keyCenterY != null && keyCenterY.values != null) {
            for (QKeyFrameCommonData.Value value : keyCenterY.values) {
                posInfo = temp.get(value.ts);
                if (posInfo == null) {
                    posInfo = new KeyPosInfo(value.ts, cachePosInfo.getCenterX(), cachePosInfo.getCenterY(), cachePosInfo.getCenterZ());
                    temp.put(value.ts, posInfo);
                }
                posInfo.center.y = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.floatValue, layoutSize.height, 1), layoutSize.height, 10000);
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.y = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.height, 1), layoutSize.height, 10000);
                EffectTransformUtils.applyEasingInfo(posInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyCenterZ = effect.getKeyFrameCommonData(5);
        if (keyCenterZ != null && keyCenterZ.values != null) {
            for (QKeyFrameCommonData.Value value : keyCenterZ.values) {
                posInfo = temp.get(value.ts);
                if (posInfo == null) {
                    posInfo = new KeyPosInfo(value.ts, cachePosInfo.getCenterX(), cachePosInfo.getCenterY(), cachePosInfo.getCenterZ());
                    temp.put(value.ts, posInfo);
                }
                posInfo.center.z = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.floatValue, layoutSize.width, 1), layoutSize.width, 1);
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.z = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.width, 1), layoutSize.width, 1);
                EffectTransformUtils.applyEasingInfo(posInfo, value.easingInfo);
            }
        }

        // The map removes duplicate timestamps across channels; sorting relies on KeyPosInfo's
        // natural ordering, because HashMap iteration order is arbitrary.
        List<KeyPosInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Same merge as buildPosKeyFrames over channels 6, 7 and 8, but values and offsets are copied
     * without conversion. Axes without a key frame at a timestamp take the cached X, Y or Z
     * degree.
     */
    public static List<KeyRotationInfo> buildRotationKeyFrames(QEffect effect, EffectPosInfo cachePosInfo) {
        Map<Integer, KeyRotationInfo> temp = new HashMap<>();
        KeyRotationInfo rotationInfo = null;
        QKeyFrameCommonData keyRotationX = effect.getKeyFrameCommonData(6);
        if (keyRotationX != null && keyRotationX.values != null) {
            for (QKeyFrameCommonData.Value value : keyRotationX.values) {
                rotationInfo = temp.get(value.ts);
                if (rotationInfo == null) {
                    rotationInfo = new KeyRotationInfo(value.ts, cachePosInfo.getXDegree(), cachePosInfo.getYDegree(), cachePosInfo.getZDegree());
                    temp.put(value.ts, rotationInfo);
                }
                rotationInfo.rotation.x = value.floatValue;
                rotationInfo.isCurvePath = value.method == 3;
                rotationInfo.baseOffset.x = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(rotationInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyRotationY = effect.getKeyFrameCommonData(7);
        if (keyRotationY != null && keyRotationY.values != null) {
            for (QKeyFrameCommonData.Value value : keyRotationY.values) {
                rotationInfo = temp.get(value.ts);
                if (rotationInfo == null) {
                    rotationInfo = new KeyRotationInfo(value.ts, cachePosInfo.getXDegree(), cachePosInfo.getYDegree(), cachePosInfo.getZDegree());
                    temp.put(value.ts, rotationInfo);
                }
                rotationInfo.rotation.y = value.floatValue;
                rotationInfo.isCurvePath = value.method == 3;
                rotationInfo.baseOffset.y = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(rotationInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyRotationZ = effect.getKeyFrameCommonData(8);
        if (keyRotationZ != null && keyRotationZ.values != null) {
            for (QKeyFrameCommonData.Value value : keyRotationZ.values) {
                rotationInfo = temp.get(value.ts);
                if (rotationInfo == null) {
                    rotationInfo = new KeyRotationInfo(value.ts, cachePosInfo.getXDegree(), cachePosInfo.getYDegree(), cachePosInfo.getZDegree());
                    temp.put(value.ts, rotationInfo);
                }
                rotationInfo.rotation.z = value.floatValue;
                rotationInfo.isCurvePath = value.method == 3;
                rotationInfo.baseOffset.z = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(rotationInfo, value.easingInfo);
            }
        }

        List<KeyRotationInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Merges scale channels 0, 1 and 2 by timestamp; an axis missing at a timestamp defaults to 1.
     * Unlike the other builders, no cached state is needed.
     */
    public static List<KeyScaleInfo> buildScaleKeyFrames(QEffect effect) {
        Map<Integer, KeyScaleInfo> temp = new HashMap<>();
        KeyScaleInfo scaleInfo = null;
        QKeyFrameCommonData keyScaleX = effect.getKeyFrameCommonData(0);
        if (keyScaleX != null && keyScaleX.values != null) {
            for (QKeyFrameCommonData.Value value : keyScaleX.values) {
                scaleInfo = temp.get(value.ts);
                if (scaleInfo == null) {
                    scaleInfo = new KeyScaleInfo(value.ts, 1, 1, 1);
                    temp.put(value.ts, scaleInfo);
                }
                scaleInfo.scale.x = value.floatValue;
                scaleInfo.isCurvePath = value.method == 3;
                scaleInfo.baseOffset.x = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(scaleInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyScaleY = effect.getKeyFrameCommonData(1);
        if (keyScaleY != null && keyScaleY.values != null) {
            for (QKeyFrameCommonData.Value value : keyScaleY.values) {
                scaleInfo = temp.get(value.ts);
                if (scaleInfo == null) {
                    scaleInfo = new KeyScaleInfo(value.ts, 1, 1, 1);
                    temp.put(value.ts, scaleInfo);
                }
                scaleInfo.scale.y = value.floatValue;
                scaleInfo.isCurvePath = value.method == 3;
                scaleInfo.baseOffset.y = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(scaleInfo, value.easingInfo);
            }
        }

        QKeyFrameCommonData keyScaleZ = effect.getKeyFrameCommonData(2);
        if (keyScaleZ != null && keyScaleZ.values != null) {
            for (QKeyFrameCommonData.Value value : keyScaleZ.values) {
                scaleInfo = temp.get(value.ts);
                if (scaleInfo == null) {
                    scaleInfo = new KeyScaleInfo(value.ts, 1, 1, 1);
                    temp.put(value.ts, scaleInfo);
                }
                scaleInfo.scale.z = value.floatValue;
                scaleInfo.isCurvePath = value.method == 3;
                scaleInfo.baseOffset.z = value.offsetValue;
                EffectTransformUtils.applyEasingInfo(scaleInfo, value.easingInfo);
            }
        }

        List<KeyScaleInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Copies the effect data model's opacity plugin attributes onto sub-item 15 and its mask
     * plugin attributes onto sub-item 4, both at layer 0. Each step runs only when both the
     * sub-item and the matching plugin exist, so either half may be skipped independently.
     */
    public static void applyOpacityAndMask(EffectDataModel effectDataModel, QEffect effect) {
        SubPluginInfo subPluginInfo = null;
        QEffect efOpacity = EffectValueUtils.getSubItemEffect(effect, 15, 0f);
        subPluginInfo = effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY);
        if (null != efOpacity &&
                subPluginInfo != null) {
            EffectKeyFrameInsertUtils.applySubPluginAttributes(efOpacity, subPluginInfo);
        }

        //蒙层
        QEffect efMask = EffectValueUtils.getSubItemEffect(effect, 4, 0f);
        // The variable is reused, so the mask lookup must replace the opacity plugin before the
        // check below.
        subPluginInfo = effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_MASK);
        if (null != efMask &&
                subPluginInfo != null) {
            EffectKeyFrameInsertUtils.applySubPluginAttributes(efMask, subPluginInfo);
        }
    }

    /**
     * Merges the position, rotation and scale lists into one KeyFrameRange per relativeTime,
     * setting whichever kinds exist at that time. A time with only a rotation key gets a range
     * with just the rotation set.
     */
    public static List<KeyFrameRange> buildKeyFrames(int frameIndex, QEffect effect, EffectPosInfo cachePosInfo, VeMSize layoutSize) {
        List<KeyFrameRange> result = new ArrayList<>();
        Map<Integer, KeyFrameRange> temp = new HashMap<>();

        List<KeyPosInfo> posList = buildPosKeyFrames(effect, cachePosInfo, layoutSize);
        List<KeyRotationInfo> rotationList = buildRotationKeyFrames(effect, cachePosInfo);
        List<KeyScaleInfo> scaleList = buildScaleKeyFrames(effect);

        for (KeyPosInfo info : posList) {
            if (info == null) {
                continue;
            }
            if (temp.get(info.relativeTime) == null) {
                KeyFrameRange range = new KeyFrameRange();
                range.setPosition(info);
                temp.put(info.relativeTime, range);
            } else {
                temp.get(info.relativeTime).setPosition(info);
            }
        }

        for (KeyRotationInfo info : rotationList) {
            if (info == null) {
                continue;
            }
            if (temp.get(info.relativeTime) == null) {
                KeyFrameRange range = new KeyFrameRange();
                range.setRotation(info);
                temp.put(info.relativeTime, range);
            } else {
                temp.get(info.relativeTime).setRotation(info);
            }
        }

        for (KeyScaleInfo info : scaleList) {
            if (info == null) {
                continue;
            }
            if (temp.get(info.relativeTime) == null) {
                KeyFrameRange range = new KeyFrameRange();
                range.setScale(info);
                temp.put(info.relativeTime, range);
            } else {
                temp.get(info.relativeTime).setScale(info);
            }
        }
        // Each range gets an absolute time of frameIndex plus its relative time: frameIndex 100
        // and key 40 give curTime 140. The list follows HashMap iteration order and is not sorted
        // here.
        for (Map.Entry<Integer, KeyFrameRange> detailRangeEntry : temp.entrySet()) {
            int key = detailRangeEntry.getKey();
            KeyFrameRange value = detailRangeEntry.getValue();
            value.curTime = frameIndex + key;
            value.setRelativeTime(key);
            result.add(value);
        }
        return result;
    }

    /**
     * Rebuilds the root effect's sub-item groupId from the track group and, when groupId is 1000,
     * restores the overlay sub-item 2 that this process removes. A null root returns 2; a null
     * group or empty key just removes sub-item groupId.
     */
    public static int applyEffectData(QEffect rootEffect, TrackGroup trackGroup, int groupId) {
        if (rootEffect == null) {
            return 2;
        }
        if (trackGroup == null || TextUtils.isEmpty(trackGroup.key)) {
            return EffectPositionUtils.destroySubItemIfExists(rootEffect, groupId);
        }
        int result = EffectLookupUtils.ensureSubItemEffect(rootEffect);
        if (result != 0) {
            return result;
        }
        // remember the main track key and the current overlay settings
        QEffect mainSubItem = rootEffect.getSubItemEffect(1000, 0f);
        String mainTrackKey = EffectKeyFrameInsertUtils.getEffectResourcePath(mainSubItem);
        QEffect overlaySubItem = rootEffect.getSubItemEffect(2, 0f);
        String oldOverlayPath = EffectKeyFrameInsertUtils.getEffectResourcePath(overlaySubItem);
        String oldOverlayText = EffectAudioUtils.getExternalSourcePath(overlaySubItem);
        QEffect.QEffectGroupData oldOverlayLoop = EffectValueUtils.getGroupData(overlaySubItem, 2);
        QEffect.QEffectGroupData oldOverlayClone = EffectValueUtils.getGroupData(overlaySubItem, 1);
        // Nothing is rebuilt when the main group already uses this key and the title is empty or
        // equals that key; the earlier success code is returned.
        if (groupId == 1000 && trackGroup.key.equals(mainTrackKey) && (TextUtils.isEmpty(trackGroup.getTitle()) || trackGroup.getTitle().equals(mainTrackKey))) {
            return result;
        }
        // The overlay is removed for every groupId, but it is recreated further down only when
        // groupId is 1000.
        result = EffectPositionUtils.destroySubItemIfExists(rootEffect, 2);
        if (result != 0) {
            return result;
        }

        // The new media is added under groupId; its title, when present, becomes external source
        // slot 0 of that sub-item over the range 0..-1.
        result = EffectUtils.addSubItemMedia(rootEffect, trackGroup.key, groupId);
        if (result != 0) {
            return result;
        }

        //title
        String title = trackGroup.getTitle();
        if (!TextUtils.isEmpty(title)) {
            QEffect.QEffectExternalSource externalSource = new QEffect.QEffectExternalSource();
            externalSource.mDataRange = new QRange(0, -1);
            externalSource.mSource = new QMediaSource(0, false, title);
            result = rootEffect.getSubItemEffect(groupId, 0f).setExternalSource(0, externalSource);
            if (result != 0) {
                return result;
            }
        }

        // When groupId is not 1000 or no old overlay path was captured, this opacity result is the
        // method's return value.
        result = EffectPositionUtils.setSubItemOpacityAt(rootEffect, trackGroup, groupId);
        if (groupId == 1000 && !TextUtils.isEmpty(oldOverlayPath)) {
            // The overlay is re-added from the saved path with the track group's opacity; the
            // saved text and the group data entries are then written back, each one only when it
            // was captured.
            result = EffectUtils.addSubItemMedia(rootEffect, oldOverlayPath, 2);
            if (result != 0) {
                return result;
            }
            result = EffectPositionUtils.setSubItemOpacityAt(rootEffect, trackGroup, 2);
            if (result != 0) {
                return result;
            }
            overlaySubItem = rootEffect.getSubItemEffect(2, 0f);
            if (!TextUtils.isEmpty(oldOverlayText)) {
                QEffect.QEffectExternalSource externalSource = new QEffect.QEffectExternalSource();
                externalSource.mDataRange = new QRange(0, -1);
                externalSource.mSource = new QMediaSource(0, false, oldOverlayText);
                result = overlaySubItem.setExternalSource(0, externalSource);
                if (result != 0) {
                    return result;
                }
            }

            if (overlaySubItem != null) {
                // loop
                if (oldOverlayLoop != null) {
                    result = EffectValueUtils.setGroupData(overlaySubItem, oldOverlayLoop);
                    if (result != 0) {
                        return result;
                    }
                }
                // clone
                if (oldOverlayClone != null) {
                    result = EffectValueUtils.setGroupData(overlaySubItem, oldOverlayClone);
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }
        return result;
    }
}
