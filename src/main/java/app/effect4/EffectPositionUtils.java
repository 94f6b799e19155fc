/*
 * Static helpers that read and write an effect's engine state: enabled flag, sub-item slots, text
 * attachments, opacity, overlay, flips, group flags, reverse/range and key frames.
 * Storyboard-level methods first look up an effect by group type and index through sibling
 * helpers, then act on that QEffect. Each key-frame setter sorts the caller's list in place and
 * splits each entry into three single-axis channels. It pushes the channels to the engine in a
 * fixed order and stops at the first nonzero code. Flip flags written by applyPosInfo on
 * properties 4122/4123 are the ones getEffectPosInfo reads back for non-bubble effects.
 */
package app.effect4;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import app.TemplateListenerHelper;
import app.clip.TrackGroup;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media3.FileSystemUtils;
import app.media3.RectUtil;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectOverlayInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAnchorOffset;
import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over engine effects: position info; position, rotation and anchor key-frame
 * lists; sub-item opacity, overlay and clean-up.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectPositionUtils {
    public static boolean isEnabled(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        // Only a Boolean true counts as enabled; a missing property or a value of another type
        // yields false.
        Object property = qEffect.getProperty(4360);
        return (property instanceof Boolean) && ((Boolean) property).booleanValue();
    }

    /**
     * Returns one past the highest sub-type found within [minSubType, maxSubType], or minSubType
     * when none is in range. For example, with range 10..20 and existing 10 and 12 it returns 13.
     * If maxSubType itself is taken the result is maxSubType + 1, outside the range.
     */
    public static int nextFreeSubType(QEffect qEffect, int minSubType, int maxSubType) {
        if (qEffect == null) {
            return minSubType;
        }
        QEffect.QEffectSubItemSource[] subItemSourceList = qEffect.getSubItemSourceList();
        if (subItemSourceList != null && subItemSourceList.length != 0) {
            // Starting below the range makes "none found" come out as minSubType after the final +
            // 1.
            int maxFound = minSubType - 1;
            for (QEffect.QEffectSubItemSource qEffectSubItemSource : subItemSourceList) {
                int subType = qEffectSubItemSource.m_nEffctSubType;
                if (subType >= minSubType && subType <= maxSubType && subType > maxFound) {
                    maxFound = subType;
                }
            }
            return maxFound + 1;
        }
        return minSubType;
    }

    /**
     * Returns false on a null effect, a non-positive duration or any nonzero engine code. A type
     * other than 1, 2 or 3 sets nothing yet still returns true.
     */
    public static boolean applyTextAttachment(QEffect qEffect, long attachId, String filePath, int duration) {
        if (qEffect == null || duration <= 0) {
            return false;
        }
        QEffect.QEffectTextAttachFileInfo qEffectTextAttachFileInfo = new QEffect.QEffectTextAttachFileInfo();
        if (QEffect.getTextAttachFileInfo(filePath, qEffectTextAttachFileInfo) != 0) {
            return false;
        }
        int type = qEffectTextAttachFileInfo.type;
        if (1 == type) {
            if (qEffect.setTextAttachID(1, attachId) != 0) {
                return false;
            }
        } else if (2 == type || 3 == type) {
            // Durations of the two parts already on the effect; both must be positive, and this
            // also keeps total from being zero in the division below.
            long textAttachDuration = qEffect.getTextAttachDuration(2);
            long textAttachDuration2 = qEffect.getTextAttachDuration(3);
            if (textAttachDuration <= 0 || textAttachDuration2 <= 0) {
                return false;
            }
            long total = textAttachDuration + textAttachDuration2;
            // Scale both parts proportionally so they fit into the given duration
            if (total < duration) {
                float targetDuration = duration;
                textAttachDuration = (long) ((float) textAttachDuration / total * targetDuration);
                textAttachDuration2 = (long) ((float) textAttachDuration2 / total * targetDuration);
            }
            if (qEffect.setTextAttachDuration(2, (int) textAttachDuration) != 0) {
                return false;
            }
            if (qEffect.setTextAttachDuration(3, (int) textAttachDuration2) != 0) {
                return false;
            }
            // The attach ID is written under the file's own type, 2 or 3, only after both
            // durations are stored.
            if (qEffect.setTextAttachID(qEffectTextAttachFileInfo.type, attachId) != 0) {
                return false;
            }
        }
        return true;
    }

    public static int setEffectIntValue(QStoryboard qStoryboard, int groupType, int index, int value) {
        // Looks up the effect by group type and index and passes it with the value to
        // EffectUtils.setVolume, returning that call's code.
        return EffectUtils.setVolume(EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupType, index), value);
    }

    /**
     * Destroys sub-item types 2 and 1000 when present, checking each before destroying. The result
     * is 0 on every path.
     */
    public static int clearSubItemEffects(QEffect qEffect) {
        QEffect subItemEffect = qEffect.getSubItemEffect(2, 0.0f);
        QEffect subItemEffect2 = qEffect.getSubItemEffect(1000, 0.0f);
        if (subItemEffect != null) {
            qEffect.destorySubItemEffect(2, 0.0f);
        }
        if (subItemEffect2 != null) {
            qEffect.destorySubItemEffect(1000, 0.0f);
            return 0;
        }
        return 0;
    }

    /**
     * Builds overlay info from sub-item 15's media source path. It returns null when the sub-item,
     * its source or the path is missing, or when the template lookup fails. Null is also returned
     * when the template ID is zero or the one excluded ID.
     */
    public static EffectOverlayInfo getOverlayInfo(QEffect qEffect) {
        EffectOverlayInfo effectOverlayInfo = null;
        QEffect.QEffectSubItemSource subItemSource = qEffect.getSubItemSource(15, 0.0f);
        if (subItemSource == null) {
            return null;
        }
        QMediaSource qMediaSource = subItemSource.m_mediaSource;
        if (qMediaSource != null) {
            String str = (String) qMediaSource.getSource();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            XytInfo xytInfo = XytManager.getXytInfo(str);
            if (xytInfo != null && xytInfo.ttidLong != 0 && xytInfo.ttidLong != 5404319552845578251L) {
                // Opacity comes from getEffectAlpha, so it is 100 when no overlay property is set.
                effectOverlayInfo = new EffectOverlayInfo(str, getEffectAlpha(qEffect));
            }
            return effectOverlayInfo;
        }
        return null;
    }

    /**
     * Returns null for a null effect or no sub-items, but an empty array when sub-items exist and
     * none fall in the inclusive range.
     */
    public static QEffect.QEffectSubItemSource[] getSubItemSourcesInRange(QEffect qEffect, int minSubType, int maxSubType) {
        if (qEffect == null) {
            return null;
        }
        QEffect.QEffectSubItemSource[] subItemSourceList = qEffect.getSubItemSourceList();
        if (subItemSourceList == null || subItemSourceList.length == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (QEffect.QEffectSubItemSource qEffectSubItemSource : subItemSourceList) {
            int subType = qEffectSubItemSource.m_nEffctSubType;
            if (subType >= minSubType && subType <= maxSubType) {
                arrayList.add(qEffectSubItemSource);
            }
        }
        return (QEffect.QEffectSubItemSource[]) arrayList.toArray(new QEffect.QEffectSubItemSource[0]);
    }

    /**
     * Non-rebuild or non-special groups update the existing effect in place and return 2 if it is
     * missing or its effect file does not exist. Otherwise the effect is removed, re-added and
     * moved back, and the first nonzero code is returned.
     */
    public static int applyEffectModel(QStoryboard qStoryboard, int groupType, int index, EffectDataModel effectDataModel, VeMSize veMSize, boolean rebuild) {
        if (!EffectConstants.isSpecialTypeOne(effectDataModel.groupId) || !rebuild) {
            QEffect storyboardEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupType, index);
            if (storyboardEffect != null && FileSystemUtils.fileExists(effectDataModel.getEffectPath())) {
                return EffectLookupUtils.applyModelToEffect(storyboardEffect, effectDataModel, veMSize, rebuild);
            }
            return 2;
        }
        int removeStoryboardEffect = EffectValueUtils.removeStoryboardEffect(qStoryboard, groupType, index);
        if (removeStoryboardEffect != 0) {
            return removeStoryboardEffect;
        }
        int addClipEffect = EffectAudioUtils.addClipEffect(qStoryboard, effectDataModel, veMSize);
        if (addClipEffect != 0) {
            return addClipEffect;
        }
        // The new effect is appended last; move it back to the original index
        int clipCount = EffectValueUtils.getStoryboardEffectCount(qStoryboard, groupType);
        // Example: four effects with index 1. After remove and add the count is 4 again, the new
        // one sits at 3, and it is moved from 3 to 1. When it already lands at index, the add
        // result 0 is returned.
        return (clipCount > 0 && clipCount - 1 != index) ? EffectLookupUtils.moveEffectInStoryboard(qStoryboard, groupType, clipCount - 1, index) : addClipEffect;
    }

    /**
     * Applies value through EffectUtils.setVolume to every effect of groupType on the storyboard's
     * data clip. Per-effect return codes are ignored, and nothing happens if there is no data clip
     * or no effect in that group.
     */
    public static void applyToDataClipEffects(QStoryboard qStoryboard, int value, int groupType) {
        QClip dataClip = qStoryboard.getDataClip();
        if (dataClip == null) {
            return;
        }
        int effectCountByGroup = EffectPropertyUtils.getEffectCountByGroup(dataClip, groupType);
        if (effectCountByGroup <= 0) {
            return;
        }
        for (int i = 0; i < effectCountByGroup; i++) {
            EffectUtils.setVolume(EffectPropertyUtils.getClipEffectByGroup(dataClip, groupType, i), value);
        }
    }

    /**
     * Checking first avoids destroying a sub-item that is not there; the method always returns 0.
     */
    public static int destroySubItemIfExists(QEffect qEffect, int subType) {
        if (qEffect.getSubItemEffect(subType, 0.0f) != null) {
            qEffect.destorySubItemEffect(subType, 0.0f);
        }
        return 0;
    }

    /**
     * Reads property data ID 1 of the overlay sub-item, the same ID the opacity setters write. It
     * falls back to 100 when the effect, sub-item or property data is missing.
     */
    public static int getEffectAlpha(QEffect qEffect) {
        if (qEffect == null) {
            return 100;
        }
        QEffect overlaySubItem = EffectValueUtils.getOverlaySubItem(qEffect, false);
        if (overlaySubItem == null) {
            return 100;
        }
        QStyle.QEffectPropertyData effectPropData = overlaySubItem.getEffectPropData(1);
        if (effectPropData == null) {
            return 100;
        }
        return effectPropData.mValue;
    }

    /**
     * The source can be a bubble text source, resolved to a template path by its template ID, or a
     * plain path string. The method returns the path only when that file exists, otherwise an
     * empty string.
     */
    public static String getBubbleSourcePath(QEffect qEffect) {
        String str = "";
        if (qEffect == null) {
            return "";
        }
        QMediaSource qMediaSource = (QMediaSource) qEffect.getProperty(4104);
        if (qMediaSource == null) {
            return "";
        }
        Object source = qMediaSource.getSource();
        if (source instanceof QBubbleTextSource) {
            str = TemplateListenerHelper.getTemplateName(((QBubbleTextSource) source).getBubbleTemplateID());
        } else if (source instanceof String) {
            str = (String) source;
        }
        return (TextUtils.isEmpty(str) || !FileSystemUtils.fileExists(str)) ? "" : str;
    }

    /**
     * Writes opacity to sub-item type 2 only. Returns 2 if the effect or that sub-item is missing,
     * otherwise the code from the second property write.
     */
    public static int setSubItemOpacity(QEffect qEffect, TrackGroup trackGroup) {
        if (qEffect == null) {
            return 2;
        }
        QEffect subItemEffect = qEffect.getSubItemEffect(2, 0.0f);
        if (subItemEffect == null) {
            return 2;
        }
        QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
        qEffectPropertyData.mID = 1;
        // The value comes from trackGroup.version and is used as a 0..100 percentage.
        qEffectPropertyData.mValue = trackGroup.version;
        // Property 4164 takes the same value as a fraction, e.g. 60 becomes 0.6f. Its return code
        // is not checked.
        subItemEffect.setProperty(4164, qEffectPropertyData.mValue / 100.0f);
        return subItemEffect.setProperty(4129, qEffectPropertyData);
    }

    public static int clearDefaultSubItem(QEffect qEffect) {
        try {
            // The sub-item type is derived from a fixed template ID by the engine. Any exception
            // during lookup or destroy is turned into return code 1.
            if (qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0.0f) != null) {
                qEffect.destorySubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0.0f);
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns null when the effect is null or no position can be built from its 3D transform. Flip
     * flags are filled in afterwards from one of two sources.
     */
    public static EffectPosInfo getEffectPosInfo(QEffect qEffect, VeMSize veMSize) {
        if (qEffect == null) {
            return null;
        }
        EffectPosInfo buildPosInfo = EffectValueUtils.buildPosInfo(qEffect.get3DTransformInfo(), veMSize);
        if (buildPosInfo == null) {
            return null;
        }
        if (EffectValueUtils.getIndexProperty(qEffect) == 3) {
            // Effects with index property 3 keep flips on the first bubble text source of their
            // multi-source. If that source is absent or empty, the position is returned with the
            // flips buildPosInfo set.
            QMediaMulSource qMediaMulSource = (QMediaMulSource) qEffect.getProperty(4185);
            if (qMediaMulSource == null || qMediaMulSource.getSource() == null || qMediaMulSource.getSourceCount() == 0) {
                return buildPosInfo;
            }
            QBubbleTextSource qBubbleTextSource = (QBubbleTextSource) qMediaMulSource.getSource()[0];
            buildPosInfo.isHorFlip = qBubbleTextSource.getHorizontalReversal();
            buildPosInfo.isVerFlip = qBubbleTextSource.getVerticalReversal();
        } else {
            // A missing flip property keeps whatever buildPosInfo set instead of forcing false.
            Object property = qEffect.getProperty(4122);
            if (property != null) {
                buildPosInfo.isHorFlip = ((Boolean) property).booleanValue();
            }
            Object property2 = qEffect.getProperty(4123);
            if (property2 != null) {
                buildPosInfo.isVerFlip = ((Boolean) property2).booleanValue();
            }
        }
        return buildPosInfo;
    }

    /**
     * Splits each anchor offset into channels 9, 10 and 11 for x, y and z. x and z are scaled
     * against the width, y against the height. A null or empty list still sends all three
     * channels, with no values set.
     */
    public static int setAnchorOffsetKeyFrames(QEffect qEffect, List<KeyAnchorOffset> list, VeMSize veMSize) {
        QKeyFrameCommonData qKeyFrameCommonData = new QKeyFrameCommonData();
        qKeyFrameCommonData.name = 9;
        QKeyFrameCommonData qKeyFrameCommonData2 = new QKeyFrameCommonData();
        qKeyFrameCommonData2.name = 10;
        QKeyFrameCommonData qKeyFrameCommonData3 = new QKeyFrameCommonData();
        qKeyFrameCommonData3.name = 11;
        if (list != null) {
            // Sorting mutates the caller's list; the engine receives values in the list's natural
            // order.
            Collections.sort(list);
            int size = list.size();
            if (size > 0) {
                qKeyFrameCommonData.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData2.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData3.values = new QKeyFrameCommonData.Value[size];
                for (int i = 0; i < size; i++) {
                    try {
                        KeyAnchorOffset keyAnchorOffset = list.get(i);
                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = keyAnchorOffset.relativeTime;
                        value.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.x, veMSize.width, 1);
                        // Curve-path keys use method 3, others method 1. The same choice applies
                        // to all three axes of one key frame.
                        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyAnchorOffset.relativeTime;
                        value2.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.y, veMSize.height, 1);
                        value2.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyAnchorOffset.relativeTime;
                        value3.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.z, veMSize.width, 1);
                        value3.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handleAnchorOffsetKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Channels are written x, y, z; a nonzero code from one stops the rest, leaving earlier
        // channels already applied.
        int keyFrameCommonData = qEffect.setKeyFrameCommonData(qKeyFrameCommonData);
        if (keyFrameCommonData != 0) {
            return keyFrameCommonData;
        }
        int keyFrameCommonData2 = qEffect.setKeyFrameCommonData(qKeyFrameCommonData2);
        if (keyFrameCommonData2 != 0) {
            return keyFrameCommonData2;
        }
        return qEffect.setKeyFrameCommonData(qKeyFrameCommonData3);
    }

    /**
     * Mode 2 sets group flag 2 on and flag 1 off, mode 3 the reverse, and any other mode both on.
     * Flag 2 is always written first, so a failure there leaves flag 1 unchanged and returns
     * false.
     */
    public static boolean setGroupMode(QEffect qEffect, int mode) {
        if (mode == 2) {
            QEffect.QEffectGroupData qEffectGroupData = qEffect.getEffectGroupData(2);
            qEffectGroupData.mValue = 1;
            if (EffectValueUtils.setGroupData(qEffect, qEffectGroupData) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData2 = qEffect.getEffectGroupData(1);
            qEffectGroupData2.mValue = 0;
            return EffectValueUtils.setGroupData(qEffect, qEffectGroupData2) == 0;
        } else if (mode == 3) {
            QEffect.QEffectGroupData qEffectGroupData3 = qEffect.getEffectGroupData(2);
            qEffectGroupData3.mValue = 0;
            if (EffectValueUtils.setGroupData(qEffect, qEffectGroupData3) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData4 = qEffect.getEffectGroupData(1);
            qEffectGroupData4.mValue = 1;
            return EffectValueUtils.setGroupData(qEffect, qEffectGroupData4) == 0;
        } else {
            QEffect.QEffectGroupData qEffectGroupData5 = qEffect.getEffectGroupData(2);
            qEffectGroupData5.mValue = 1;
            if (EffectValueUtils.setGroupData(qEffect, qEffectGroupData5) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData6 = qEffect.getEffectGroupData(1);
            qEffectGroupData6.mValue = 1;
            return EffectValueUtils.setGroupData(qEffect, qEffectGroupData6) == 0;
        }
    }

    /**
     * Same as setSubItemOpacity but for the given sub-item type. Returns 2 when the effect or
     * sub-item is missing.
     */
    public static int setSubItemOpacityAt(QEffect qEffect, TrackGroup trackGroup, int subType) {
        if (qEffect == null) {
            return 2;
        }
        QEffect subItemEffect = qEffect.getSubItemEffect(subType, 0.0f);
        if (subItemEffect == null) {
            return 2;
        }
        QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
        qEffectPropertyData.mID = 1;
        qEffectPropertyData.mValue = trackGroup.version;
        subItemEffect.setProperty(4164, qEffectPropertyData.mValue / 100.0f);
        return subItemEffect.setProperty(4129, qEffectPropertyData);
    }

    /**
     * Unlike clearSubItemEffects, sub-item 15 is destroyed without checking it exists. Only a
     * missing storyboard effect yields 1.
     */
    public static int removeOverlaySubItem(QStoryboard qStoryboard, int groupType, int index) {
        QEffect storyboardEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupType, index);
        if (storyboardEffect == null) {
            return 1;
        }
        storyboardEffect.destorySubItemEffect(15, 0.0f);
        return 0;
    }

    /**
     * Builds a position from the key frame at index i: its transform rectangle plus rotation
     * stored as the Z degree. Returns null if the key frame or rectangle is missing.
     */
    public static EffectPosInfo getKeyFramePosInfo(QEffect qEffect, int i) {
        QKeyFrameTransformData.Value keyframeValue = EffectValueUtils.getKeyframeValue(qEffect, i);
        if (keyframeValue == null) {
            return null;
        }
        Rect transformRect = EffectKeyFrameBuildUtils.getTransformRect(qEffect, keyframeValue);
        float rotation = EffectValueUtils.getRotation(keyframeValue);
        if (transformRect == null) {
            return null;
        }
        EffectPosInfo effectPosInfo = new EffectPosInfo();
        effectPosInfo.save(RectUtil.toRectF(transformRect));
        effectPosInfo.setZDegree(rotation);
        return effectPosInfo;
    }

    /**
     * Splits each key-frame center into channels 3, 4 and 5. Each axis is converted through
     * RectUtil.ratioValue with 10000 and then scaleFloatInverse, both against the same dimension:
     * width for x and z, height for y.
     */
    public static int setPosKeyFrames(QEffect qEffect, List<KeyPosInfo> list, VeMSize veMSize) {
        QKeyFrameCommonData qKeyFrameCommonData = new QKeyFrameCommonData();
        qKeyFrameCommonData.name = 3;
        QKeyFrameCommonData qKeyFrameCommonData2 = new QKeyFrameCommonData();
        qKeyFrameCommonData2.name = 4;
        QKeyFrameCommonData qKeyFrameCommonData3 = new QKeyFrameCommonData();
        qKeyFrameCommonData3.name = 5;
        if (list != null) {
            Collections.sort(list);
            int size = list.size();
            if (size > 0) {
                qKeyFrameCommonData.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData2.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData3.values = new QKeyFrameCommonData.Value[size];
                for (int i = 0; i < size; i++) {
                    try {
                        KeyPosInfo keyPosInfo = list.get(i);
                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = keyPosInfo.relativeTime;
                        value.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.x, veMSize.width, 10000), veMSize.width, 1);
                        value.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyPosInfo.relativeTime;
                        value2.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.y, veMSize.height, 10000), veMSize.height, 1);
                        value2.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = EffectModelBuildUtils.toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyPosInfo.relativeTime;
                        value3.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.z, veMSize.width, 10000), veMSize.width, 1);
                        value3.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = EffectModelBuildUtils.toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handlePosKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        int keyFrameCommonData = qEffect.setKeyFrameCommonData(qKeyFrameCommonData);
        if (keyFrameCommonData != 0) {
            return keyFrameCommonData;
        }
        int keyFrameCommonData2 = qEffect.setKeyFrameCommonData(qKeyFrameCommonData2);
        if (keyFrameCommonData2 != 0) {
            return keyFrameCommonData2;
        }
        return qEffect.setKeyFrameCommonData(qKeyFrameCommonData3);
    }

    /**
     * Returns 2 when the model, its scale/rotate state or its position info is missing.
     */
    public static int applyPosInfo(QEffect qEffect, EffectDataModel effectDataModel) {
        if (effectDataModel == null) {
            return 2;
        }
        if (effectDataModel.getScaleRotateViewState() == null) {
            return 2;
        }
        EffectPosInfo effectPosInfo = effectDataModel.getScaleRotateViewState().mEffectPosInfo;
        if (effectPosInfo == null) {
            return 2;
        }
        if (EffectConstants.isSpecialTypeOne(effectDataModel.groupId)) {
            // Special-type groups are written as bubble text using only the first entry of the
            // bubble list.
            return EffectUtils.applyBubbleText(qEffect, effectDataModel.getEffectPath(), effectPosInfo, effectDataModel.getScaleRotateViewState().mTextBubbleInfo.mTextBubbleList.get(0));
        }
        // Horizontal flip is written first; a nonzero code skips the vertical one.
        int property = qEffect.setProperty(4122, effectPosInfo.isHorFlip);
        if (property != 0) {
            return property;
        }
        return qEffect.setProperty(4123, effectPosInfo.isVerFlip);
    }

    /**
     * Group-A types take the position from key frames at the given position. Others use the
     * effect's current static position. Both are sized to the storyboard preview.
     */
    public static EffectPosInfo getStoryboardPosInfo(QStoryboard qStoryboard, int groupType, int index, int position) {
        QEffect effectByGroupInStoryboard = EffectLookupUtils.getEffectByGroupInStoryboard(qStoryboard, groupType, index);
        if (EffectConstants.isTypeGroupA(groupType)) {
            return EffectKeyFrameUtils.getPosInfo(effectByGroupInStoryboard, position, StoryboardUtils.getPreviewSize(qStoryboard));
        }
        return getEffectPosInfo(effectByGroupInStoryboard, StoryboardUtils.getPreviewSize(qStoryboard));
    }

    /**
     * Rotation components go to channels 6, 7 and 8 unchanged, with no scaling by size; ordering,
     * curve method and error handling match the position setter.
     */
    public static int setRotationKeyFrames(QEffect qEffect, List<KeyRotationInfo> list) {
        QKeyFrameCommonData qKeyFrameCommonData = new QKeyFrameCommonData();
        qKeyFrameCommonData.name = 6;
        QKeyFrameCommonData qKeyFrameCommonData2 = new QKeyFrameCommonData();
        qKeyFrameCommonData2.name = 7;
        QKeyFrameCommonData qKeyFrameCommonData3 = new QKeyFrameCommonData();
        qKeyFrameCommonData3.name = 8;
        if (list != null) {
            Collections.sort(list);
            int size = list.size();
            if (size > 0) {
                qKeyFrameCommonData.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData2.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData3.values = new QKeyFrameCommonData.Value[size];
                for (int i = 0; i < size; i++) {
                    try {
                        KeyRotationInfo keyRotationInfo = list.get(i);
                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = keyRotationInfo.relativeTime;
                        value.floatValue = keyRotationInfo.rotation.x;
                        value.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyRotationInfo.relativeTime;
                        value2.floatValue = keyRotationInfo.rotation.y;
                        value2.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = EffectModelBuildUtils.toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyRotationInfo.relativeTime;
                        value3.floatValue = keyRotationInfo.rotation.z;
                        value3.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = EffectModelBuildUtils.toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handleRotateKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        int keyFrameCommonData = qEffect.setKeyFrameCommonData(qKeyFrameCommonData);
        if (keyFrameCommonData != 0) {
            return keyFrameCommonData;
        }
        int keyFrameCommonData2 = qEffect.setKeyFrameCommonData(qKeyFrameCommonData2);
        if (keyFrameCommonData2 != 0) {
            return keyFrameCommonData2;
        }
        return qEffect.setKeyFrameCommonData(qKeyFrameCommonData3);
    }

    /**
     * The reverse flag is written before the range, and a failure there returns at once without
     * touching the range.
     */
    public static int setReverseAndRange(QEffect qEffect, boolean reversed, QRange qRange) {
        int property = qEffect.setProperty(4338, reversed);
        if (property != 0) {
            return property;
        }
        // A null range leaves the existing range untouched, and the reverse flag result is returned.
        if (qRange != null) {
            return qEffect.setProperty(4339, qRange);
        }
        return property;
    }
}
