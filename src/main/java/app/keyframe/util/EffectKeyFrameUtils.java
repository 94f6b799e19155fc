/*
 * Converts key frames between the editor's models (KeyAttributeInfo, KeyBezierCurve,
 * MaskKeyFrameInfo) and the engine's per-name uniform data on a QEffect. Reads go through
 * getKeyframeList, which turns engine values into sorted KeyAttributeInfo objects with a curve
 * flag and easing. Writes go through setKeyframeList, its mirror, which sorts the caller's list
 * and sends one QKeyFrameUniformData per name. The mask methods sit on top of both: they pack a
 * mask's center, radii, rotation, softness and reverse flag into seven uniforms on the effect's
 * sub item 4, using fixed scale factors so that values written by setMaskKeyFrameInfo read back
 * through getMaskKeyFrameInfo.
 */
package app.keyframe.util;

import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.MaskKeyFrameInfo;
import com.dordeno.mobile.engine.model.keyframe.key.BaseKeyFrame;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBAttrInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBezierCurve;
import com.dordeno.mobile.engine.model.keyframe.key.KeyMaskPosInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.media.EffectConstants;

import app.effect4.EffectPositionUtils;
import app.effect4.EffectValueUtils;

import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QKeyFrameUniformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.utils.QBezierCurve;
import jallarix.utils.QPoint;

/**
 * Utilities that read and write effect key frames through QEffect.
 */
public class EffectKeyFrameUtils {
    public static final String TAG = "EffectKeyFrameUtils";

    /**
     * Returns null for a null curve. Otherwise the result always carries the id, but gets a
     * one-element curves array only when both start and stop exist. c0 and c1 are copied when
     * present and left unset otherwise, and every point is copied into a new QPoint.
     */
    public static QKeyFrameTransformData.EasingInfo toEasingInfo(KeyBezierCurve keyBezierCurve) {
        QKeyFrameTransformData.EasingInfo easingInfo = null;
        if (keyBezierCurve != null) {
            easingInfo = new QKeyFrameTransformData.EasingInfo();
            easingInfo.id = keyBezierCurve.id;
            QBezierCurve qBezierCurve = new QBezierCurve();
            if (!(keyBezierCurve.start == null || keyBezierCurve.stop == null)) {
                qBezierCurve.start = new QPoint(keyBezierCurve.start.x, keyBezierCurve.start.y);
                qBezierCurve.stop = new QPoint(keyBezierCurve.stop.x, keyBezierCurve.stop.y);
                if (keyBezierCurve.c0 != null) {
                    qBezierCurve.c0 = new QPoint(keyBezierCurve.c0.x, keyBezierCurve.c0.y);
                }
                if (keyBezierCurve.c1 != null) {
                    qBezierCurve.c1 = new QPoint(keyBezierCurve.c1.x, keyBezierCurve.c1.y);
                }
                easingInfo.curves = new QBezierCurve[1];
                easingInfo.curves[0] = qBezierCurve;
            }
        }
        return easingInfo;
    }

    /**
     * A null easing leaves the frame untouched. The id lands on whatever curve the frame has
     * afterwards: the new one when curves is non-empty, an existing one when it is not, and
     * nowhere when the frame has no curve.
     */
    public static void applyEasingInfo(BaseKeyFrame baseKeyFrame, QKeyFrameTransformData.EasingInfo easingInfo) {
        if (easingInfo != null) {
            applyCurves(baseKeyFrame, easingInfo.curves);
            if (baseKeyFrame.mKeyBezierCurve != null) {
                baseKeyFrame.mKeyBezierCurve.id = easingInfo.id;
            }
        }
    }

    /**
     * Only the first curve of the array is read. A null or empty array leaves the frame's existing
     * curve in place; otherwise the frame gets a fresh KeyBezierCurve whose id stays at its
     * default until applyEasingInfo sets it.
     */
    public static void applyCurves(BaseKeyFrame baseKeyFrame, QBezierCurve[] qBezierCurveArr) {
        if (qBezierCurveArr != null && qBezierCurveArr.length > 0) {
            KeyBezierCurve keyBezierCurve = new KeyBezierCurve();
            QBezierCurve qBezierCurve = qBezierCurveArr[0];
            if (qBezierCurve.start != null) {
                keyBezierCurve.start = new QPoint(qBezierCurve.start.x, qBezierCurve.start.y);
            }
            if (qBezierCurve.stop != null) {
                keyBezierCurve.stop = new QPoint(qBezierCurve.stop.x, qBezierCurve.stop.y);
            }
            if (qBezierCurve.c0 != null) {
                keyBezierCurve.c0 = new QPoint(qBezierCurve.c0.x, qBezierCurve.c0.y);
            }
            if (qBezierCurve.c1 != null) {
                keyBezierCurve.c1 = new QPoint(qBezierCurve.c1.x, qBezierCurve.c1.y);
            }
            baseKeyFrame.mKeyBezierCurve = keyBezierCurve;
        }
    }

    /**
     * Returns 0.0 for a null effect or no value at time, so a missing key frame reads the same as a
     * stored zero.
     */
    public static double getKeyframeValue(QEffect qEffect, String name, int time) {
        if (qEffect == null) {
            return 0.0d;
        }
        QKeyFrameUniformData.Value keyframeUnifrom = qEffect.getKeyframeUnifrom(name, time);
        if (keyframeUnifrom != null) {
            return keyframeUnifrom.floatValue;
        }
        return 0.0d;
    }

    /**
     * Same lookup, but returns null instead of 0.0; time becomes the relative time.
     */
    public static KeyAttributeInfo getKeyframeAttribute(QEffect qEffect, String name, int time) {
        if (qEffect == null) {
            return null;
        }

        QKeyFrameUniformData.Value keyUniForm = qEffect.getKeyframeUnifrom(name, time);
        if (keyUniForm == null) {
            return null;
        }

        return new KeyAttributeInfo(time, keyUniForm.floatValue);
    }


    public static EffectPosInfo getPosInfo(QEffect dataItem, int curTime, VeMSize streamSize) {
        if (dataItem == null) {

            return null;
        }
        // With no 3D key frame transform at curTime, the position comes from
        // EffectPositionUtils.getEffectPosInfo and none of the flip handling below is applied.
        QTransformInfo qTransformInfo = dataItem.getKeyFrame3DTransformInfo(curTime);
        if (qTransformInfo == null) {
            return EffectPositionUtils.getEffectPosInfo(dataItem, streamSize);
        } else {
            EffectPosInfo effectPosInfo = EffectValueUtils.buildPosInfo(qTransformInfo, streamSize);
            // Flip flags come from different places depending on this property. For 3 they are
            // read from the first source of multi-source property 4185; otherwise they come from
            // properties 4122 and 4123.
            int indexProperty = EffectValueUtils.getIndexProperty(dataItem);
            if (indexProperty == 3) {
                QMediaMulSource qMediaMulSource = (QMediaMulSource) dataItem.getProperty(4185);
                // A missing or empty source leaves the flags as buildPosInfo set them.
                if (qMediaMulSource == null || qMediaMulSource.getSource() == null || qMediaMulSource.getSourceCount() == 0) {
                    return effectPosInfo;
                }
                // Only element 0 is read, cast to QBubbleTextSource; any further sources do not
                // affect the flags.
                QBubbleTextSource qBubbleTextSource = (QBubbleTextSource) qMediaMulSource.getSource()[0];
                effectPosInfo.isHorFlip = qBubbleTextSource.getHorizontalReversal();
                effectPosInfo.isVerFlip = qBubbleTextSource.getVerticalReversal();
                return effectPosInfo;
            } else {
                Object horFlip = dataItem.getProperty(4122);
                // Each flag is overwritten only when its property is non-null, keeping
                // buildPosInfo's value otherwise.
                if (horFlip != null) {
                    effectPosInfo.isHorFlip = (boolean) horFlip;
                }
                Object verFlip = dataItem.getProperty(4123);
                if (verFlip != null) {
                    effectPosInfo.isVerFlip = (boolean) verFlip;
                }
                return effectPosInfo;
            }
        }
    }

    public static List<KeyAttributeInfo> getKeyframeAttributes(QEffect qEffect, String name) {
        return getKeyframeList(qEffect, name);
    }

    public static List<KeyAttributeInfo> getKeyframeList(QEffect qEffect, String name) {
        // Keyed by timestamp, so when the engine returns two values with the same ts, only the
        // later one survives.
        HashMap hashMap = new HashMap();
        QKeyFrameUniformData keyframeUnifromData = qEffect.getKeyframeUnifromData(name);
        // A missing uniform or a null values array yields an empty list, not null.
        if (!(keyframeUnifromData == null || keyframeUnifromData.values == null)) {
            for (QKeyFrameUniformData.Value value : keyframeUnifromData.values) {
                KeyAttributeInfo keyAttributeInfo = new KeyAttributeInfo(value.ts, value.floatValue);
                hashMap.put(value.ts, keyAttributeInfo);
                // Method 3 marks a curve path; setKeyframeList writes 3 for a curve path and 1 for
                // anything else.
                keyAttributeInfo.isCurvePath = value.method == 3;
                applyEasingInfo(keyAttributeInfo, value.easingInfo);
            }
        }
        ArrayList arrayList = new ArrayList();
        for (Integer num : (Set<Integer>) hashMap.keySet()) {
            arrayList.add(hashMap.get(num));
        }
        // Sorted with KeyAttributeInfo's natural ordering, because HashMap iteration order is
        // unspecified.
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Always returns a MaskKeyFrameInfo; with a null effect or no sub item, its lists stay as the
     * constructor left them.
     */
    public static MaskKeyFrameInfo getMaskKeyFrameInfo(QEffect qEffect) {
        MaskKeyFrameInfo maskKeyFrameInfo = new MaskKeyFrameInfo();
        if (qEffect != null) {
            // Mask uniforms live on sub item 4 at time 0.0f, the same lookup that
            // setMaskKeyFrameInfo uses.
            QEffect subItemEffect = qEffect.getSubItemEffect(4, 0.0f);
            if (subItemEffect != null) {
                List<KeyAttributeInfo> centerXList = getKeyframeList(subItemEffect, "u_center_x");
                List<KeyAttributeInfo> centerYList = getKeyframeList(subItemEffect, "u_center_y");
                List<KeyAttributeInfo> radius2List = getKeyframeList(subItemEffect, "u_radius_2");
                List<KeyAttributeInfo> radius1List = getKeyframeList(subItemEffect, "u_radius_1");
                List maskPosList = new ArrayList();
                // Positions are built only when all four lists are non-empty. Entries are then
                // paired by index up to the center-x count, so the other three lists need at least
                // that many frames, in matching time order.
                if (centerXList.size() > 0 && centerYList.size() > 0 && radius2List.size() > 0 && radius1List.size() > 0) {
                    EffectConstants.isSpecialTypeOne(EffectConstants.getEffectTypeProperty(qEffect));
                    int size = centerXList.size();
                    for (int i = 0; i < size; i++) {
                        KeyAttributeInfo centerXFrame = centerXList.get(i);
                        // Stored centers are doubled and offset by 10000; for example, 10500 reads
                        // back as (10500 - 10000) / 2 = 250, and a stored 9000 as -500.
                        float centerX = (float) ((centerXList.get(i).attrValue - 10000.0d) / 2.0d);
                        float centerY = (float) ((centerYList.get(i).attrValue - 10000.0d) / 2.0d);
                        // Radii are stored doubled, with u_radius_1 holding the Y radius and
                        // u_radius_2 the X radius, so a stored 300 reads as 150.
                        float radiusY = (float) (radius1List.get(i).attrValue / 2.0d);
                        float radiusX = (float) (radius2List.get(i).attrValue / 2.0d);
                        // Time, curve flag, easing curve and opcode type all come from the
                        // center-x frame; those of the other three uniforms are not carried over.
                        KeyMaskPosInfo keyMaskPosInfo = new KeyMaskPosInfo(centerXFrame.relativeTime, centerX, centerY, radiusX, radiusY);
                        keyMaskPosInfo.isCurvePath = centerXFrame.isCurvePath;
                        keyMaskPosInfo.mKeyBezierCurve = centerXFrame.mKeyBezierCurve;
                        keyMaskPosInfo.offsetOpcodeType = centerXFrame.offsetOpcodeType;
                        maskPosList.add(keyMaskPosInfo);
                    }
                }
                maskKeyFrameInfo.maskPosList = maskPosList;
                // Softness passes through with the engine's values unscaled.
                maskKeyFrameInfo.softnessList = getKeyframeList(subItemEffect, "u_softness");
                List<KeyAttributeInfo> rotationFrames = getKeyframeList(subItemEffect, "u_rotation");
                ArrayList rotationList = new ArrayList();
                for (KeyAttributeInfo rotationFrame : rotationFrames) {
                    // Rotation is stored times 100, so 4550 reads back as 45.5.
                    KeyAttributeInfo rotationInfo = new KeyAttributeInfo(rotationFrame.relativeTime, rotationFrame.attrValue / 100.0d);
                    rotationInfo.isCurvePath = rotationFrame.isCurvePath;
                    rotationInfo.mKeyBezierCurve = rotationFrame.mKeyBezierCurve;
                    rotationInfo.offsetOpcodeType = rotationFrame.offsetOpcodeType;
                    rotationList.add(rotationInfo);
                }
                maskKeyFrameInfo.rotationList = rotationList;
                List<KeyAttributeInfo> reverseFrames = getKeyframeList(subItemEffect, "u_reverse");
                ArrayList reverseList = new ArrayList();
                for (KeyAttributeInfo reverseFrame : reverseFrames) {
                    // Reverse is stored as a number and reads as true only above 50, so the 100
                    // written by setMaskKeyFrameInfo gives true and its 0 gives false.
                    KeyBAttrInfo keyBAttrInfo = new KeyBAttrInfo(reverseFrame.relativeTime, reverseFrame.attrValue > 50.0d);
                    keyBAttrInfo.isCurvePath = reverseFrame.isCurvePath;
                    keyBAttrInfo.mKeyBezierCurve = reverseFrame.mKeyBezierCurve;
                    keyBAttrInfo.offsetOpcodeType = reverseFrame.offsetOpcodeType;
                    reverseList.add(keyBAttrInfo);
                }
                maskKeyFrameInfo.reverseList = reverseList;
            }
        }
        return maskKeyFrameInfo;
    }

    /**
     * Returns 2 for an empty name or a null effect without touching the engine; otherwise returns
     * whatever setKeyframeUnifromData returns. A null or empty list sends the name with values
     * left null.
     */
    public static int setKeyframeList(QEffect qEffect, String name, List<KeyAttributeInfo> list) {
        if (TextUtils.isEmpty(name) || qEffect == null) {
            return 2;
        }
        QKeyFrameUniformData qKeyFrameUniformData = new QKeyFrameUniformData();
        qKeyFrameUniformData.name = name;
        if (list != null) {
            // Sorts the caller's list in place, so the caller sees its list reordered after the
            // call.
            Collections.sort(list);
            int size = list.size();
            if (size > 0) {
                qKeyFrameUniformData.values = new QKeyFrameUniformData.Value[size];
                for (int i = 0; i < size; i++) {
                    try {
                        KeyAttributeInfo keyAttributeInfo = list.get(i);
                        QKeyFrameUniformData.Value value = new QKeyFrameUniformData.Value();
                        value.ts = keyAttributeInfo.relativeTime;
                        // The double is narrowed to float, so precision beyond float is lost on
                        // the way to the engine.
                        value.floatValue = (float) keyAttributeInfo.attrValue;
                        value.method = keyAttributeInfo.isCurvePath ? 3 : 1;
                        value.easingInfo = toEasingInfo(keyAttributeInfo.mKeyBezierCurve);
                        qKeyFrameUniformData.values[i] = value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return qEffect.setKeyframeUnifromData(qKeyFrameUniformData);
    }

    /**
     * Returns 2 when the overlay sub item or sub item 4 is missing, and otherwise 0, whatever the
     * seven setKeyframeList calls return.
     */
    public static int setMaskKeyFrameInfo(QEffect qEffect, MaskKeyFrameInfo maskKeyFrameInfo) {
        if (EffectValueUtils.getOverlaySubItem(qEffect, true) == null) {
            return 2;
        }
        QEffect subItemEffect = qEffect.getSubItemEffect(4, 0.0f);
        if (subItemEffect == null) {
            return 2;
        }
        // A null info writes every mask uniform with a null list, so each is sent with no values.
        if (maskKeyFrameInfo == null) {
            setKeyframeList(subItemEffect, "u_center_x", null);
            setKeyframeList(subItemEffect, "u_center_y", null);
            setKeyframeList(subItemEffect, "u_radius_1", null);
            setKeyframeList(subItemEffect, "u_radius_2", null);
            setKeyframeList(subItemEffect, "u_rotation", null);
            setKeyframeList(subItemEffect, "u_softness", null);
            setKeyframeList(subItemEffect, "u_reverse", null);
        } else {
            ArrayList centerXList = new ArrayList();
            ArrayList centerYList = new ArrayList();
            ArrayList radius1List = new ArrayList();
            ArrayList radius2List = new ArrayList();
            List<KeyMaskPosInfo> maskPosList = maskKeyFrameInfo.maskPosList;
            if (maskPosList != null) {
                for (KeyMaskPosInfo keyMaskPosInfo : maskPosList) {
                    // This is the inverse of the read side: centerX 250 becomes (int) 500 + 10000
                    // = 10500 before EffectValueUtils.clampValue. The int cast truncates, so 250.7
                    // gives 10501, which reads back as 250.5.
                    KeyAttributeInfo centerXInfo = new KeyAttributeInfo(keyMaskPosInfo.relativeTime, EffectValueUtils.clampValue((int) (keyMaskPosInfo.centerX * 2.0f) + 10000));
                    centerXInfo.isCurvePath = keyMaskPosInfo.isCurvePath;
                    centerXInfo.mKeyBezierCurve = keyMaskPosInfo.mKeyBezierCurve;
                    centerXInfo.offsetOpcodeType = keyMaskPosInfo.offsetOpcodeType;
                    centerXList.add(centerXInfo);
                    KeyAttributeInfo centerYInfo = new KeyAttributeInfo(keyMaskPosInfo.relativeTime, EffectValueUtils.clampValue((int) (keyMaskPosInfo.centerY * 2.0f) + 10000));
                    centerYInfo.isCurvePath = keyMaskPosInfo.isCurvePath;
                    centerYInfo.mKeyBezierCurve = keyMaskPosInfo.mKeyBezierCurve;
                    centerYInfo.offsetOpcodeType = keyMaskPosInfo.offsetOpcodeType;
                    centerYList.add(centerYInfo);
                    // Radii are doubled and truncated to int without clamping; radiusY goes to
                    // u_radius_1 and radiusX to u_radius_2, matching the read side.
                    KeyAttributeInfo radius1Info = new KeyAttributeInfo(keyMaskPosInfo.relativeTime, (int) (keyMaskPosInfo.radiusY * 2.0f));
                    radius1Info.isCurvePath = keyMaskPosInfo.isCurvePath;
                    radius1Info.mKeyBezierCurve = keyMaskPosInfo.mKeyBezierCurve;
                    radius1Info.offsetOpcodeType = keyMaskPosInfo.offsetOpcodeType;
                    radius1List.add(radius1Info);
                    KeyAttributeInfo radius2Info = new KeyAttributeInfo(keyMaskPosInfo.relativeTime, (int) (keyMaskPosInfo.radiusX * 2.0f));
                    radius2Info.isCurvePath = keyMaskPosInfo.isCurvePath;
                    radius2Info.mKeyBezierCurve = keyMaskPosInfo.mKeyBezierCurve;
                    radius2Info.offsetOpcodeType = keyMaskPosInfo.offsetOpcodeType;
                    radius2List.add(radius2Info);
                }
            }
            setKeyframeList(subItemEffect, "u_center_x", centerXList);
            setKeyframeList(subItemEffect, "u_center_y", centerYList);
            setKeyframeList(subItemEffect, "u_radius_1", radius1List);
            setKeyframeList(subItemEffect, "u_radius_2", radius2List);
            // Softness is sent as given, so the caller's softness list is sorted in place too.
            setKeyframeList(subItemEffect, "u_softness", maskKeyFrameInfo.softnessList);
            ArrayList rotationFrames = new ArrayList();
            List<KeyAttributeInfo> rotationList = maskKeyFrameInfo.rotationList;
            if (rotationList != null) {
                for (KeyAttributeInfo rotationInfo : rotationList) {
                    // Rotation is scaled by 100, the inverse of the read side: 45.5 is stored as
                    // 4550.
                    KeyAttributeInfo storedRotationInfo = new KeyAttributeInfo(rotationInfo.relativeTime, rotationInfo.attrValue * 100.0d);
                    storedRotationInfo.isCurvePath = rotationInfo.isCurvePath;
                    storedRotationInfo.mKeyBezierCurve = rotationInfo.mKeyBezierCurve;
                    storedRotationInfo.offsetOpcodeType = rotationInfo.offsetOpcodeType;
                    rotationFrames.add(storedRotationInfo);
                }
            }
            setKeyframeList(subItemEffect, "u_rotation", rotationFrames);
            ArrayList reverseFrames = new ArrayList();
            List<KeyBAttrInfo> reverseList = maskKeyFrameInfo.reverseList;
            if (reverseList != null) {
                for (KeyBAttrInfo keyBAttrInfo : reverseList) {
                    // true is stored as 100 and false as 0, so both read back unchanged through
                    // the read side's greater-than-50 test.
                    KeyAttributeInfo reverseInfo = new KeyAttributeInfo(keyBAttrInfo.relativeTime, keyBAttrInfo.attrValue ? 100.0d : 0.0d);
                    reverseInfo.isCurvePath = keyBAttrInfo.isCurvePath;
                    reverseInfo.mKeyBezierCurve = keyBAttrInfo.mKeyBezierCurve;
                    reverseInfo.offsetOpcodeType = keyBAttrInfo.offsetOpcodeType;
                    reverseFrames.add(reverseInfo);
                }
            }
            setKeyframeList(subItemEffect, "u_reverse", reverseFrames);
        }
        return 0;
    }

    public static int saveKeyframeList(QEffect qEffect, String name, List<KeyAttributeInfo> list) {
        return setKeyframeList(qEffect, name, list);
    }
}
