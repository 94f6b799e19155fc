/*
 * Moves data between the app's effect models and engine effects, mostly by reading and writing
 * numbered QEffect properties. Setters turn model values into engine structures and stop at the
 * first nonzero engine code, returning it. A null input usually gives 2 and success gives 0.
 * Readers rebuild app objects from engine state: bubble text items with shadow and stroke, text
 * animation ids and durations, volume, transform rectangles and plugin infos. The key-frame path
 * runs from applyEffectModel into setKeyFrames, which splits each frame into position, rotation
 * and scale lists and writes them in that order. The class holds no fields; every method is
 * static.
 */
package app.effect4;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import app.EngineFacade;
import app.TemplateListenerHelper;
import app.clip.TrackGroup;
import app.effect.model.Coordinate;
import app.effect.model.KeyFrameRange;
import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.effects.BubbleSubtypes;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media3.RangeUtil;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.TextAnimInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.BaseKeyFrame;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBezierCurve;
import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyScaleInfo;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTemplateGroupInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QFade;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QBezierCurve;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over engine effects: transform and scale key frames, easing and bezier curves;
 * bubble and text reads; effect flags, range and fades.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectTransformUtils {
    /**
     * 设置文字变换关键帧 . x y，缩放， 旋转， 缓动
     */
    public static int applyEffectModel(QEffect qEffect, EffectDataModel dataModel, Rect range, VeMSize streamSize) {

        // Starts at the missing-input code 2, so a null effect, model or range returns it
        // unchanged; range is only checked for null and is not otherwise read.
        int ret = 2;

        if (qEffect != null && dataModel != null && range != null) {
            // Only models whose groupId passes isTypeGroupA get key frames written, always with
            // showDebugRect false; any other group counts as done and returns 0 without touching
            // the effect.
            if (EffectConstants.isTypeGroupA(dataModel.groupId)) {
                ret = setKeyFrames(qEffect, dataModel, false, streamSize);
            } else {
                ret = 0;
            }
        }

        return ret;
    }


    /**
     * 设置字幕关键帧数据，包括位置、缩放、旋转
     */
    public static int setKeyFrames(QEffect qEffect, EffectDataModel dataModel, boolean showDebugRect, VeMSize streamSize) {
        int errCode = 0;

        if (qEffect == null || dataModel == null) {
            errCode = 2;
            return errCode;
        }

        // With no key frames, or when showDebugRect is true, nothing is split into lists; the
        // effect only gets property 4197 set to true, and that result is returned.
        if (dataModel.keyFrames.size() == 0 || showDebugRect) {
            errCode = qEffect.setProperty(4197, Boolean.TRUE);
            return errCode;
        }

        int count = dataModel.keyFrames.size();

        List<KeyPosInfo> keyPosInfoList = new ArrayList<>();
        List<KeyScaleInfo> keyScaleInfoList = new ArrayList<>();
        List<KeyRotationInfo> keyRotationInfoList = new ArrayList<>();


        // Each KeyFrameRange yields one entry in each of the three lists, so they share length and
        // index order; for 3 frames, each list holds 3 items in model order.
        for (int i = 0; i < count; i++) {
            KeyFrameRange frameRange = dataModel.keyFrames.get(i);

            keyPosInfoList.add(frameRange.getPosition());
            keyScaleInfoList.add(frameRange.getScale());
            keyRotationInfoList.add(frameRange.getRotation());
        }

        // Position goes first, then rotation, then scale; the first nonzero code ends the chain,
        // so channels after it are not written by this call.
        errCode = EffectPositionUtils.setPosKeyFrames(qEffect, keyPosInfoList, streamSize);
        if (errCode != 0) {
            return errCode;
        }
        errCode = EffectPositionUtils.setRotationKeyFrames(qEffect, keyRotationInfoList);
        if (errCode != 0) {
            return errCode;
        }
        // setScaleKeyFrames sorts this list in place, which can reorder the scale entries relative
        // to the position and rotation lists built above.
        errCode = setScaleKeyFrames(qEffect, keyScaleInfoList);
        return errCode;
    }

    /**
     * 以整体变换数据设置关键帧
     */
    public static int setTransformKeyFrames(QEffect qEffect, EffectDataModel dataModel, boolean showDebugRect, VeMSize streamSize) {
        // Same null rule as setKeyFrames, returning 2 without touching the effect.
        if (qEffect == null || dataModel == null) {
            return 2;
        }

        int count = dataModel.keyFrames.size();
        // Same empty or debug rule as setKeyFrames: only property 4197 is set to true.
        if (count == 0 || showDebugRect) {
            return qEffect.setProperty(4197, Boolean.TRUE);
        }

        new Rect(dataModel.keyFrames.get(0).bounds);
        // Unlike setKeyFrames, all channels go into one QKeyFrameTransformData written as property
        // 4198, the same property getMaxTransformValue reads back.
        QKeyFrameTransformData transformData = new QKeyFrameTransformData();
        transformData.values = new QKeyFrameTransformData.Value[count];
        for (int i = 0; i < count; i++) {
            KeyFrameRange frameRange = dataModel.keyFrames.get(i);
            transformData.values[i] = new QKeyFrameTransformData.Value();
            QKeyFrameTransformData.Value value = transformData.values[i];
            value.ts = frameRange.relativeTime;
            // The int casts truncate toward zero, so a posX of 12.9 is stored as 12 and -0.5 as 0;
            // scale X and Y become width and height ratios, and only the Z rotation is kept.
            value.x = (int) frameRange.getPosX();
            value.y = (int) frameRange.getPosY();
            value.widthRatio = frameRange.getScaleX();
            value.heightRatio = frameRange.getScaleY();
            value.rotation = frameRange.getRotationZ();
        }
        return qEffect.setProperty(4198, transformData);
    }

    /**
     * Writes scale as three common-data channels named 0, 1 and 2 for x, y and z. Even for a null
     * or empty list the three channels are still sent, with no values assigned here. The writes
     * run x, y, z and stop at the first nonzero code.
     */
    public static int setScaleKeyFrames(QEffect qEffect, List<KeyScaleInfo> keyScaleInfoList) {
        QKeyFrameCommonData scaleX = new QKeyFrameCommonData();
        scaleX.name = 0;

        QKeyFrameCommonData scaleY = new QKeyFrameCommonData();
        scaleY.name = 1;

        QKeyFrameCommonData scaleZ = new QKeyFrameCommonData();
        scaleZ.name = 2;

        if (keyScaleInfoList != null) {
            // Sorting uses KeyScaleInfo's natural order and changes the caller's list, so the
            // timestamps go to the engine in that order.
            Collections.sort(keyScaleInfoList);
            int listCount = keyScaleInfoList.size();
            if (listCount > 0) {
                scaleX.values = new QKeyFrameCommonData.Value[listCount];
                scaleY.values = new QKeyFrameCommonData.Value[listCount];
                scaleZ.values = new QKeyFrameCommonData.Value[listCount];

                // An exception for one frame is logged and the loop moves on; any of the three
                // slots at index i not yet assigned stay null while later frames are still filled.
                for (int i = 0; i < listCount; i++) {
                    try {
                        KeyScaleInfo scaleInfo = keyScaleInfoList.get(i);

                        // All three axes share the frame's timestamp, offset value 1.0, offset
                        // opcode 1 and method, which is 3 when isCurvePath is set and 1 otherwise.
                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = scaleInfo.relativeTime;
                        value.floatValue = scaleInfo.scale.x;
                        value.offsetValue = 1.0f;
                        value.method = scaleInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 1;
                        // Each axis gets its own toEasingInfo result built from the same bezier
                        // curve.
                        value.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleX.values[i] = value;

                        QKeyFrameCommonData.Value value1 = new QKeyFrameCommonData.Value();
                        value1.ts = scaleInfo.relativeTime;
                        value1.floatValue = scaleInfo.scale.y;
                        value1.offsetValue = 1.0f;
                        value1.method = scaleInfo.isCurvePath ? 3 : 1;
                        value1.offsetOpcodeType = 1;
                        value1.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleY.values[i] = value1;

                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = scaleInfo.relativeTime;
                        value2.floatValue = scaleInfo.scale.z;
                        value2.offsetValue = 1.0f;
                        value2.method = scaleInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 1;
                        value2.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleZ.values[i] = value2;
                    } catch (Exception e) {
                        Log.e(EffectUtils.TAG, "handleScaleKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        int errCode = qEffect.setKeyFrameCommonData(scaleX);
        if (errCode != 0) {
            return errCode;
        }

        errCode = qEffect.setKeyFrameCommonData(scaleY);
        if (errCode != 0) {
            return errCode;
        }

        errCode = qEffect.setKeyFrameCommonData(scaleZ);
        return errCode;
    }

    /**
     * Copies only the first bezier curve of easingInfo onto the key frame, then stamps the easing
     * id on the frame's curve. A null easingInfo leaves the frame untouched. With an empty curve
     * array but a curve already on the frame, that older curve receives the new id.
     */
    public static void applyEasingInfo(BaseKeyFrame baseKeyFrame, QKeyFrameTransformData.EasingInfo easingInfo) {
        if (easingInfo != null) {
            QBezierCurve[] curves = easingInfo.curves;
            setBezierCurve(baseKeyFrame, curves);

            if (baseKeyFrame.mKeyBezierCurve != null) {
                baseKeyFrame.mKeyBezierCurve.id = easingInfo.id;
            }
        }
    }

    /**
     * Builds a new KeyBezierCurve from bezierCurves[0] only; later entries are ignored. Each point
     * is copied into a new QPoint, and a null start, stop or control point stays unset. A null or
     * empty array leaves the key frame's curve as it was.
     */
    public static void setBezierCurve(BaseKeyFrame basekeyFrame, QBezierCurve[] bezierCurves) {
        if (bezierCurves != null && bezierCurves.length > 0) {
            KeyBezierCurve bezierCurve = new KeyBezierCurve();
            QBezierCurve curve = bezierCurves[0];
            if (curve.start != null) {
                bezierCurve.start = new QPoint(curve.start.x, curve.start.y);
            }
            if (curve.stop != null) {
                bezierCurve.stop = new QPoint(curve.stop.x, curve.stop.y);
            }
            if (curve.c0 != null) {
                bezierCurve.c0 = new QPoint(curve.c0.x, curve.c0.y);
            }
            if (curve.c1 != null) {
                bezierCurve.c1 = new QPoint(curve.c1.x, curve.c1.y);
            }
            basekeyFrame.mKeyBezierCurve = bezierCurve;
        }
    }


    public static TextBubbleInfo getBubbleInfo(QEffect qEffect, VeMSize streamSize) {
        // Bubble text lives in the multi-source property 4185; a missing source or a count of zero
        // gives null.
        QMediaMulSource multSource = (QMediaMulSource) qEffect.getProperty(4185);
        if (multSource == null || multSource.getSourceCount() == 0 || multSource.getSource() == null) {
            return null;
        }
        List<TextBubbleInfo.TextBubbleItem> itemLst = new ArrayList<>();
        QMediaSource[] mediaSrcs = multSource.getSource();
        int count = multSource.getSourceCount();
        if (count == 0) {
            return null;
        }
        QBubbleTextSource textSrcTmp = null;
        // Every bubble text source becomes one TextBubbleItem in source order; sources of other
        // types are skipped and add no item.
        for (int j = 0; j < count; j++) {

            if (!(mediaSrcs[j] instanceof QBubbleTextSource)) {
                continue;
            }
            QBubbleTextSource textSrc = (QBubbleTextSource) mediaSrcs[j];

            // 只是需要取模板的相关数据，不需要遍历所有的字段
            if (j == 0) {
                textSrcTmp = textSrc;
            }

            TextBubbleInfo.TextBubbleItem textItem = new TextBubbleInfo.TextBubbleItem();
            textItem.paramId = textSrc.paramId;
            textItem.parentParamId = textSrc.parentParamID;
            textItem.textColor = textSrc.textColor;

            textItem.text = textSrc.text;
            QBubbleTextSource.QTextExtraEffect extraCtrl = textSrc.tee;
            if (extraCtrl != null) {

                // Shadow is enabled only when the blur radius or either shift is positive; blur 0
                // with shifts 0 and -3 leaves it off, though all raw values are still copied.
                boolean bShadow = (extraCtrl.shadowBlurRadius > 0) || (extraCtrl.shadowXShift > 0) ||
                        (extraCtrl.shadowYShift > 0);
                textItem.shadowInfo.setbEnableShadow(bShadow);
                textItem.shadowInfo.setmShadowBlurRadius(extraCtrl.shadowBlurRadius);
                textItem.shadowInfo.setmShadowColor(extraCtrl.shadowColor);
                textItem.shadowInfo.setmShadowXShift(extraCtrl.shadowXShift);
                textItem.shadowInfo.setmShadowYShift(extraCtrl.shadowYShift);
            } else {
                textItem.shadowInfo.setbEnableShadow(false);
            }

            // Stroke colour and width percent come only from a present extra-effect block;
            // otherwise the item keeps the stroke values TextBubbleItem starts with.
            if (extraCtrl != null) {
                textItem.strokeInfo.strokeColor = extraCtrl.strokeColor;
                textItem.strokeInfo.strokeWPersent = extraCtrl.strokeWPercent;
            }

            textItem.auxiliaryFont = textSrc.auxiliaryFont;
            textItem.bold = textSrc.bBold;
            textItem.italic = textSrc.bItalic;
            textItem.fontSize = textSrc.fontSize;
            textItem.textAlignment = textSrc.textAlignment;

            itemLst.add(textItem);
        }

        // textSrcTmp is set only at index 0, so when the first source is not bubble text the
        // method returns null even if later sources are.
        if (textSrcTmp == null) {
            return null;
        }


        TextBubbleInfo bubbleInfo = new TextBubbleInfo();
        bubbleInfo.mTextBubbleList = itemLst;
        // The subtype and, further down, the template path both come from the first source's
        // bubbleTemplateID.
        bubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textSrcTmp.bubbleTemplateID);

        // Property 4126 true marks the bubble as not animated and false marks it animated; any
        // non-Boolean value leaves isAnimOn at its default.
        Object isRealTextObj = qEffect.getProperty(4126);
        if (isRealTextObj instanceof Boolean) {
            boolean isRealTextStyle = (boolean) isRealTextObj;
            bubbleInfo.isAnimOn = !isRealTextStyle;

        }


        QBubbleTemplateInfo bubbleTemplateInfo = null;
        String templatePath = TemplateListenerHelper.getTemplateName(textSrcTmp.bubbleTemplateID);
        QStyle streamStyle = null;

        // Layout mode and locale id are taken from streamSize and the current display locale, so
        // streamSize must be non-null on this path.
        int mCurrentLayoutMode = QUtils.getLayoutMode(streamSize.width, streamSize.height);
        int curLcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());

        if (!TextUtils.isEmpty(templatePath)) {
            streamStyle = new QStyle();
            // A style that fails to create is destroyed and dropped, so no template info is read
            // and the items keep no default text or colour.
            if (streamStyle.create(templatePath, null, mCurrentLayoutMode) != 0) {
                streamStyle.destroy();
                streamStyle = null;
            }
        }

        if (streamStyle != null) {
            bubbleTemplateInfo = streamStyle.getBubbleTemplateInfo(EngineFacade.getQEngine(), curLcid, streamSize.width, streamSize.height);
            // The style is destroyed right after reading template info, so no QStyle outlives this
            // call.
            streamStyle.destroy();
        }

        if (bubbleTemplateInfo != null) {
            // Every item gets the same default text and colour from the template, whatever its
            // paramId.
            for (TextBubbleInfo.TextBubbleItem textItem : itemLst) {
                textItem.defaultText = bubbleTemplateInfo.mTextDefaultString;
                textItem.defaultTextColor = bubbleTemplateInfo.mTextColor;
            }
        }

        return bubbleInfo;
    }


    /**
     * Looks up sub item effects of types 15 and 4, in that order, and adds each one's plugin info
     * only when both the sub effect and its info exist. The list therefore holds 0 to 2 entries
     * and is empty rather than null for a null effect.
     */
    public static List<SubPluginInfo> getSubPluginInfos(QEffect qEffect, boolean hasSubUserData, float volumeVal) {
        List<SubPluginInfo> list = new ArrayList<>();
        if (qEffect == null) {
            return list;
        }
        QEffect subEffect = EffectValueUtils.getSubItemEffect(qEffect, 15, 0.0f);
        if (subEffect != null) {
            SubPluginInfo subPluginInfo = EffectValueUtils.getSubPluginInfo(subEffect);
            if (subPluginInfo != null) {
                list.add(subPluginInfo);
            }
        }
        QEffect subEffect2 = EffectValueUtils.getSubItemEffect(qEffect, 4, 0.0f);
        if (subEffect2 != null) {
            SubPluginInfo subPluginInfo2 = EffectValueUtils.getSubPluginInfo(subEffect2);
            if (subPluginInfo2 != null) {
                list.add(subPluginInfo2);
            }
        }
        return list;
    }


    /**
     * Builds one effect from filePath and inserts it into the clip after
     * EffectValueUtils.removeAllEffects(clip, 1) has run. Every failed step returns 1; success
     * returns the last property write's code, which is 0.
     */
    public static int addClipEffect(QClip clip, String filePath, int srcPosition, int srcLength, int trimPosition, int trimLength, int mTemplateId) {
        if (clip == null) {
            return 1;
        }

        EffectValueUtils.removeAllEffects(clip, 1);

        QEffect qStickEffect = new QEffect();

        int err = EffectUtils.addSubItemEffectWithDefaults(qStickEffect, 3, 1, filePath);

        if (err != 0) {
            return 1;
        }
        // set media source
        err = qStickEffect.setProperty(4111, new QMediaSource(0, false, filePath));
        // Until insertEffect succeeds the effect is held only here, so each failure from this
        // point destroys it before returning.
        if (err != 0) {
            qStickEffect.destory();
            return 1;
        }

        err = qStickEffect.setProperty(4112, new QRange(srcPosition, srcLength));
        if (err != 0) {
            qStickEffect.destory();
            return 1;
        }

        // a negative length means the effect lasts to the end
        if (trimLength < 0) {
            // For example trimPosition 500 with trimLength -1 later becomes QRange(500,
            // Integer.MAX_VALUE) at property 4315.
            trimLength = Integer.MAX_VALUE;
        }

        err = qStickEffect.setProperty(4113, 1);
        if (err != 0) {
            qStickEffect.destory();
            return 1;
        }

        err = qStickEffect.setProperty(4114, mTemplateId);
        if (err != 0) {
            qStickEffect.destory();
            return 1;
        }

        err = clip.insertEffect(qStickEffect);

        if (err != 0) {
            qStickEffect.destory();
            return 1;
        }

        // The trim range is written only after insertion, so a failure here must first remove the
        // effect from the clip and then destroy it.
        int result = qStickEffect.setProperty(4315, new QRange(trimPosition, trimLength));
        if (result != 0) {
            clip.removeEffect(qStickEffect);
            qStickEffect.destory();
            return 1;
        }
        return result;
    }

    public static void setClipsOpacity(QStoryboard project, VeMSize streamSize, float opacity) {
        // Writes the same opacity as property 4314 to each effect of group 11 on the storyboard's
        // data clip, indexes 0 to count-1; a count of zero or less returns at once, and write
        // results are not collected.
        int nEffectCount = EffectPropertyUtils.getEffectCountByGroup(project.getDataClip(), 11);
        if (nEffectCount <= 0) {
            return;
        }
        int i = 0;
        while (i < nEffectCount) {
            QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(project.getDataClip(), 11, i);
            qEffect.setProperty(4314, opacity);
            i++;
        }
    }

    public static String getOptionalStringProperty(QEffect effect) {
        if (effect == null) {
            return null;
        }
        // 4367 is only read when flag 4366 is set
        Object flag = effect.getProperty(4366);
        // A null or false flag returns null; when set, the data is returned as a String, or null
        // if absent.
        if (flag != null && (Boolean) flag) {
            Object data = effect.getProperty(4367);
            if (data == null) {
                return null;
            }
            return (String) data;
        }
        return null;
    }

    public static int setEffectRange(QEffect effect, VeRange range) {
        // Converts the VeRange through RangeUtil.toQRange and writes it as property 4098; either
        // argument null returns 2 with no write.
        if (effect != null && range != null) {
            return effect.setProperty(4098, RangeUtil.toQRange(range));
        }
        return 2;
    }


    /**
     * set the effect fade
     *
     * @param isFadeIn  fade in or out
     * @param fadeTime  fade duration in seconds
     * @param fullRange the whole range of the effect in ms; the fade is capped by it and by 10000 ms
     */
    public static int setFadeDuration(QEffect qeffect, boolean isFadeIn, float fadeTime, int fullRange) {
        int ret = 2;
        if (qeffect == null) {
            return ret;
        }

        // Duration in ms is the smallest of 10000, fullRange and the truncated fadeTime*1000;
        // fadeTime 2.5 with fullRange 1800 gives min(min(10000, 1800), 2500) = 1800.
        int duration = Math.min(Math.min(10000, fullRange), (int) (fadeTime * 1000));

        // Fade in goes to property 4116 from 0 to 100 and fade out to 4117 from 100 to 0; one call
        // writes only one side.
        if (isFadeIn) {
            ret = qeffect.setProperty(4116,
                    new QFade(duration, 0, 100));
        } else {
            ret = qeffect.setProperty(4117,
                    new QFade(duration, 100, 0));
        }
        Log.e(EffectUtils.TAG, "setEffectFadeDuration: " + duration + "," + isFadeIn + "," + ret);
        return ret;
    }

    public static QRect getTransformRect(QEffect qEffect) {
        // Maps the widest transform frame against the effect's stream rectangle from property 4208
        // via EffectLookupUtils.getKeyFrameRect; no transform frames give null.
        QRect rect = null;
        QKeyFrameTransformData.Value value = getMaxTransformValue(qEffect);
        if (value == null) {
            return rect;
        }

        QRect streamRect = (QRect) qEffect.getProperty(4208);

        rect = EffectLookupUtils.getKeyFrameRect(value, streamRect);

        return rect;
    }


    /**
     * 获取整个变换中变换的最大值
     */
    public static QKeyFrameTransformData.Value getMaxTransformValue(QEffect qEffect) {
        QKeyFrameTransformData.Value value = null;
        if (qEffect == null) {
            return value;
        }

        // Reads back property 4198, the one setTransformKeyFrames writes.
        Object obj = qEffect.getProperty(4198);
        if (obj == null) {
            return value;
        }
        QKeyFrameTransformData keyFrameTransformData = (QKeyFrameTransformData) obj;
        QKeyFrameTransformData.Value[] values = keyFrameTransformData.values;

        if (values == null || values.length <= 0) {
            return value;
        }

        value = values[0];

        // Chooses by widthRatio alone and, because the test is strict, ties keep the earlier
        // frame; for ratios 1.0, 1.5, 1.5 the second frame wins.
        for (QKeyFrameTransformData.Value v : values) {
            if (v.widthRatio > value.widthRatio) {
                value = v;
            }
        }
        return value;
    }

    public static int getVolume(QEffect effect) {
        // A null effect gives 0, but a missing or empty gain property 4209 gives 100; otherwise
        // the first gain times 100 is truncated, so 0.5 gives 50 and 1.5 gives 150.
        if (effect == null) {
            return 0;
        }
        QAudioGain audioGain = (QAudioGain) effect.getProperty(4209);
        if (audioGain != null) {
            float[] gain = audioGain.gain;
            if (gain != null && gain.length != 0) {
                return (int) (gain[0] * 100.0f);
            }
        }
        return 100;
    }


    public static int applySubItemProperties(QEffect qEffect, int[] argbColors, int intensityLevel,
                                             long fxId, String templatePath, boolean hasColor) {
        // First ensures a sub item effect exists through EffectLookupUtils, then adds media for
        // fxId's sub item type when none sits at index 0; any nonzero code is returned at once.
        int ret = EffectLookupUtils.ensureSubItemEffect(qEffect);
        if (ret != 0) {
            return ret;
        }

        // Only set media source when switch to a new sub item effect/template
        QEffect qSubItemEffect = qEffect.getSubItemEffect(QEffect.getSubItemType(fxId), 0);
        if (qSubItemEffect == null) {
            // Create and add sub item effect
            ret = EffectUtils.addSubItemMediaByType(qEffect, fxId, templatePath);
            if (ret != 0) {
                return ret;
            }
        }

        // Looked up again because the branch above may have just added it; all later writes go to
        // this sub effect, not to qEffect.
        qSubItemEffect = qEffect.getSubItemEffect(QEffect.getSubItemType(fxId), 0);

        // "id":1  red U8
        // "id":2  green U8
        // "id":3  blue U8
        // "id":4  level U8 ( n*40 )
        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
        // Only the first ARGB colour is used; 0xFF336699 gives red 51, green 102 and blue 153, and
        // intensity 3 gives level 120. argbColors must hold at least one entry when hasColor is
        // true.
        if (hasColor) {
            data.mID = 1;
            data.mValue = (argbColors[0] >> 16) & 0xFF;
            ret = qSubItemEffect.setProperty(4129, data);
            if (ret != 0) {
                return ret;
            }

            data.mID = 2;
            data.mValue = (argbColors[0] >> 8) & 0xFF;
            ret = qSubItemEffect.setProperty(4129, data);
            if (ret != 0) {
                return ret;
            }

            data.mID = 3;
            data.mValue = argbColors[0] & 0xFF;
            ret = qSubItemEffect.setProperty(4129, data);
            if (ret != 0) {
                return ret;
            }

            data.mID = 4;
            data.mValue = intensityLevel * 40;
            ret = qSubItemEffect.setProperty(4129, data);
            if (ret != 0) {
                return ret;
            }
        }

        // "id":6  enable(true/false) U8
        data.mID = 6;
        // Enable is sent as 100 or 0 and is written even when hasColor is false, so turning colour
        // off skips the four colour writes but still sends 0.
        data.mValue = hasColor ? 100 : 0;
        ret = qSubItemEffect.setProperty(4129, data);
        return ret;
    }

    public static int setEffectFlags(QEffect qEffect, boolean isClipExportEffect, boolean isStandalone) {
        int ret = 2;

        if (qEffect == null) {
            return ret;
        }

        // The range at property 4108 is read before any write and copied into 4339 after the two
        // flags; a null effect returns 2, and the first nonzero code stops the chain.
        QRange effectRange = (QRange) qEffect.getProperty(4108);

        ret = qEffect.setProperty(4337, isClipExportEffect);
        if (ret != 0) {
            return ret;
        }

        ret = qEffect.setProperty(4338, isStandalone);
        if (ret != 0) {
            return ret;
        }

        ret = qEffect.setProperty(4339, effectRange);
        return ret;
    }

    /** The two flags above, then the enabled flag (4128) that applyModel writes from the model. */
    public static int setEffectFlags(QEffect qEffect, boolean isClipExportEffect, boolean isStandalone, boolean enabled) {
        // The enabled write runs only when all three earlier writes returned 0.
        int ret = setEffectFlags(qEffect, isClipExportEffect, isStandalone);
        if (ret != 0) {
            return ret;
        }
        return qEffect.setProperty(4128, enabled);
    }


    public static String getTextProperty(QEffect effect) {
        if (null == effect) {
            return "";
        }
        // A null effect or a missing property 4316 both give the empty string, so callers never
        // receive null.
        Object data = effect.getProperty(4316);
        return null != data ? (String) data : "";
    }

    public static boolean hasText(QStoryboard project) {
        if (project == null) return false;
        boolean mHasTextStickerEffect = false;
        // At each clip index the track of type 61 is checked before 60; a non-empty key or title
        // on either counts as text and ends the scan.
        int count = project.getClipCount();
        for (int index = 0; index < count; index++) {
            TrackGroup titles = StoryboardClips.getKeyFrameTrackAt(project, index, 61);
            TrackGroup linkTitles = StoryboardClips.getKeyFrameTrackAt(project, index, 60);
            if (titles != null && (!TextUtils.isEmpty(titles.key) || !TextUtils.isEmpty(titles.getTitle()))) {
                mHasTextStickerEffect = true;
                break;
            } else if (linkTitles != null && (!TextUtils.isEmpty(linkTitles.key) || !TextUtils.isEmpty(linkTitles.getTitle()))) {
                mHasTextStickerEffect = true;
                break;
            }
        }

        if (!mHasTextStickerEffect) {
            // Only reached when no track matched; effect models of group 20 from EffectDao are
            // then checked for curve info with a key or title.
            List<EffectDataModel> effectDataModels = EffectDao.getEffectList(project, 20);
            for (EffectDataModel textDataMode : effectDataModels) {
                if (textDataMode == null) {
                    continue;
                }
                TrackGroup curveInfo = textDataMode.getCurveInfo();
                if (curveInfo == null) {
                    continue;
                }
                // A template counts when either key or title is non-empty; both empty means the
                // model is skipped.
                boolean mHasTextTemplate = !(TextUtils.isEmpty(curveInfo.key) && TextUtils.isEmpty(curveInfo.getTitle()));
                if (!mHasTextTemplate) {
                    continue;
                }
                mHasTextStickerEffect = true;
                break;
            }
        }

        return mHasTextStickerEffect;
    }

    public static TextAnimInfo getTextAnimInfo(QEffect qEffect) {
        // A null effect returns a fresh TextAnimInfo with its defaults rather than null.
        TextAnimInfo textAnimInfo = new TextAnimInfo();
        if (qEffect == null) {
            return textAnimInfo;
        }

        // Attach slots 2, 3 and 1 supply the in, out and hover animations, each read once for its
        // id and once for its duration.
        textAnimInfo.setInAnimId(qEffect.getTextAttachID(2));
        textAnimInfo.setOutAnimId(qEffect.getTextAttachID(3));
        textAnimInfo.setHoverAnimId(qEffect.getTextAttachID(1));

        textAnimInfo.setInAnimDuration(qEffect.getTextAttachDuration(2));
        textAnimInfo.setOutAnimDuration(qEffect.getTextAttachDuration(3));
        textAnimInfo.setHoverAnimDuration(qEffect.getTextAttachDuration(1));


        return textAnimInfo;
    }


    public static boolean hasTemplateGroupItems(String stylePath) {
        // Creates a QStyle at layout mode 0 only to read its template group info and destroys it
        // before the check; true only when that info exists with at least one item.
        if (!TextUtils.isEmpty(stylePath)) {
            QStyle streamStyle = new QStyle();
            streamStyle.create(stylePath, null, 0);
            QTemplateGroupInfo retObj = streamStyle.getTemplateGroupInfo();
            streamStyle.destroy();
            if (retObj != null && retObj.mItem.length > 0) {
                return true;
            }
        }
        return false;
    }

    public static int setSubItemStyle(QEffect mEffect, Coordinate coord, String filePath) {
        int errCode = 2;
        // A null effect or coordinate returns 2; otherwise row and column go out through property
        // 4129 as ids 1 and 2, stopping at the first failure.
        if (mEffect == null || coord == null) {
            return errCode;
        }
        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
        data.mID = 1;
        data.mValue = coord.row;
        errCode = mEffect.setProperty(4129, data);
        if (errCode != 0) {
            return errCode;
        }

        data.mID = 2;
        data.mValue = coord.col;
        errCode = mEffect.setProperty(4129, data);
        if (errCode != 0) {
            return errCode;
        }

        if (!TextUtils.isEmpty(filePath)) {
            // these two templates take the coordinate a second time as ids 3 and 4
            if (filePath.contains("0x0500000000300007.xyt") || filePath.contains("0x0500000000300008.xyt")) {
                data.mID = 3;
                data.mValue = coord.row;
                errCode = mEffect.setProperty(4129, data);
                if (errCode != 0) {
                    return errCode;
                }

                data.mID = 4;
                data.mValue = coord.col;
                // The id 4 result is returned as is; for any other path the code reaching the end
                // is the id 2 result, which is 0.
                errCode = mEffect.setProperty(4129, data);
            }
        }
        return errCode;
    }
}
