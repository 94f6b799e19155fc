/*
 * Converts engine objects (QEffect, QClip, QStoryboard and QStyle templates) into app-side models:
 * ScaleRotateViewState for text bubbles, animated frames and multi-text templates, EffectDataModel
 * snapshots, easing curves and group counts. buildEffectDataModel is the main path. It reads many
 * numbered effect properties, branches on the group id, and for groups where
 * EffectConstants.isTypeGroupB holds it calls buildTextBubbleState to attach the bubble view
 * state. Every QStyle created here is destroyed on every return path of the method that created
 * it. Only values read from the template info are used after that.
 */
package app.effect4;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import app.EngineFacade;
import app.TemplateListenerHelper;
import app.effects.BubbleSubtypes;
import app.effects.PlaceholderParser;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.kit.KitEffectAttribute;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBezierCurve;
import editmodel.CurveParams;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTextMulInfo;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QBezierCurve;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over engine effects: building view states and data models from effects.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectModelBuildUtils {
    /**
     * Always fills position info from the effect. For groups where
     * EffectConstants.isSpecialTypeOne is false, it returns only that and the style path.
     * Otherwise it turns each QBubbleTextSource in property 4185 into a TextBubbleItem and adds
     * template defaults. Returns null for a null effect, a non-positive size, an empty source, or
     * when source 0 is not a QBubbleTextSource.
     */
    public static ScaleRotateViewState buildTextBubbleState(QEffect effect, int group, VeMSize size) {
        if (effect == null || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        ScaleRotateViewState info = new ScaleRotateViewState();

        info.mEffectPosInfo = EffectPositionUtils.getEffectPosInfo(effect, size);
        info.mStylePath = EffectPositionUtils.getBubbleSourcePath(effect);
        //○记录一下原始EffectPosInfo
        info.getOriginEffectPosInfo().save(info.mEffectPosInfo);
        if (!EffectConstants.isSpecialTypeOne(group)) {
            return info;
        }
        // The property is cast to QMediaMulSource. A null value, a zero count or a null array ends
        // the method with null.
        QMediaMulSource source = (QMediaMulSource) effect.getProperty(4185);
        if (source == null || source.getSourceCount() == 0 || source.getSource() == null) {
            return null;
        }

        List<TextBubbleInfo.TextBubbleItem> textBubbleList = new ArrayList<>();
        int bubbleTextSourceCount = source.getSourceCount();
        if (bubbleTextSourceCount == 0) {
            return null;
        }
        // The template's own text items come from the style path. They are used to detect parent
        // ids and to copy text rects. If no bubble info is returned, the list stays empty and both
        // steps are skipped.
        TextBubbleInfo templateBubbleInfo = EffectUtils.createBubbleInfo(info.mStylePath, size);
        List<TextBubbleInfo.TextBubbleItem> templateBubbleItems = new ArrayList<>();
        if (templateBubbleInfo != null) {
            templateBubbleItems = templateBubbleInfo.mTextBubbleList;
        }
        boolean isParentIdExist = false; //气泡文字是否存在父子关系
        boolean bParentID = false;       //该模板是否支持父子关系
        // bParentID becomes true as soon as any template item has a positive parentParamId.
        for (int i = 0; i < templateBubbleItems.size(); i++) {
            if (templateBubbleItems.get(i).parentParamId > 0) {
                bParentID = true;
                break;
            }
        }

        QBubbleTextSource bubbleSource = null;
        for (int j = 0; j < bubbleTextSourceCount; j++) {
            Object source2 = source.getSource()[j];
            if (source2 instanceof QBubbleTextSource) {
                QBubbleTextSource bubbleTextSource = (QBubbleTextSource) source2;
                if (j == 0) { //取第一个文字源作为气泡模板
                    bubbleSource = bubbleTextSource;
                }

                TextBubbleInfo.TextBubbleItem bubbleItem = new TextBubbleInfo.TextBubbleItem();
                bubbleItem.paramId = bubbleTextSource.paramId;
                bubbleItem.parentParamId = bubbleTextSource.parentParamID;
                bubbleItem.textColor = bubbleTextSource.textColor;
                bubbleItem.text = bubbleTextSource.text;

                QBubbleTextSource.QTextExtraEffect extraEffect = bubbleTextSource.tee;
                if (extraEffect != null) {
                    // Shadow is enabled only when blur or a shift is strictly positive. For
                    // example, blur 0, xShift -2 and yShift 0 leaves it disabled, although all
                    // four values are still copied.
                    bubbleItem.shadowInfo.setbEnableShadow(extraEffect.shadowBlurRadius > 0
                            || extraEffect.shadowXShift > 0 || extraEffect.shadowYShift > 0);
                    bubbleItem.shadowInfo.setmShadowBlurRadius(extraEffect.shadowBlurRadius);
                    bubbleItem.shadowInfo.setmShadowColor(extraEffect.shadowColor);
                    bubbleItem.shadowInfo.setmShadowXShift(extraEffect.shadowXShift);
                    bubbleItem.shadowInfo.setmShadowYShift(extraEffect.shadowYShift);
                } else {
                    bubbleItem.shadowInfo.setbEnableShadow(false);
                }

                // Without an extra-effect block, the stroke fields keep the item's defaults.
                if (extraEffect != null) {
                    bubbleItem.strokeInfo.strokeColor = extraEffect.strokeColor;
                    bubbleItem.strokeInfo.strokeWPersent = extraEffect.strokeWPercent;
                }

                bubbleItem.italic = bubbleTextSource.bItalic;
                bubbleItem.bold = bubbleTextSource.bBold;

                bubbleItem.fontSize = bubbleTextSource.fontSize;
                bubbleItem.auxiliaryFont = bubbleTextSource.auxiliaryFont;
                bubbleItem.textAlignment = bubbleTextSource.textAlignment;

                textBubbleList.add(bubbleItem);


                // Rects are copied only for multi-item templates. Source j is paired with template
                // item j. Separate RectF copies go into the item and into subRects, so editing one
                // does not move the other or the template.
                if (templateBubbleItems.size() > 1) {
                    RectF rectF = templateBubbleItems.get(j).textRect;
                    bubbleItem.textRect = new RectF(rectF);
                    info.mEffectPosInfo.subRects.add(new RectF(rectF));
                }

                if (bubbleItem.parentParamId > 0) {
                    isParentIdExist = true;
                }
            }
        }

        // Either the sources or the template having parents marks the position info, even if the
        // text sources themselves carry none.
        if (isParentIdExist || bParentID) {
            info.mEffectPosInfo.setHasParentId(true);
        }
        //模板存在父子关系而文字源没有时，沿用模板的父ID
        if (bParentID && !isParentIdExist && templateBubbleItems.size() == textBubbleList.size()) {
            // Item k takes template item k's parent id. For example, template parents [0, 1] with
            // two sources both at 0 give items parents 0 and 1.
            for (int k = 0; k < textBubbleList.size(); k++) {
                textBubbleList.get(k).parentParamId = templateBubbleItems.get(k).parentParamId;
            }
        }
        if (bubbleSource == null) {
            return null;
        }

        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
        textBubbleInfo.mTextBubbleList = textBubbleList;
        textBubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(bubbleSource.bubbleTemplateID);
        // Property 4126 is stored inverted when it is a Boolean: true gives isAnimOn false. Any
        // other type leaves isAnimOn at its default.
        Object property = effect.getProperty(4126);
        if (property instanceof Boolean) {
            textBubbleInfo.isAnimOn = !(Boolean) property;
        }
        info.mTextBubbleInfo = textBubbleInfo;
        // An empty name skips template creation, so m stays null and the default text, duration
        // and flags below are not applied.
        String templateName = TemplateListenerHelper.getTemplateName(bubbleSource.bubbleTemplateID);
        info.mStylePath = templateName;

        // Layout mode from the frame size and the locale id are passed into template creation and
        // the info query.
        int mode = QUtils.getLayoutMode(size.width, size.height);
        int lcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());


        QStyle bubbleTemplate = null;
        if (!TextUtils.isEmpty(templateName)) {
            QStyle curTemp = new QStyle();
            // create returns 0 on success; on failure the half-built instance is destroyed and not
            // used.
            if (curTemp.create(templateName, null, mode) == 0) {
                bubbleTemplate = curTemp;
            } else { // creating template failed
                curTemp.destroy();
            }
        }
        QBubbleTemplateInfo m = null;
        if (bubbleTemplate != null) {
            m = bubbleTemplate.getBubbleTemplateInfo(EngineFacade.getQEngine(), lcid,
                    size.width, size.height);
            // The template is destroyed as soon as its info is read; only m is used afterwards.
            bubbleTemplate.destroy();
        }
        if (null != info.mEffectPosInfo) {
            // Flip flags come from the first text source only.
            info.mEffectPosInfo.isHorFlip = bubbleSource.getHorizontalReversal();
            info.mEffectPosInfo.isVerFlip = bubbleSource.getVerticalReversal();
        }
        if (m != null) {
            // Every item gets the same default text and color from the template, whatever its
            // index.
            for (TextBubbleInfo.TextBubbleItem txtInfo : textBubbleList) {

                txtInfo.defaultText = m.mTextDefaultString;
                txtInfo.defaultTextColor = m.mTextColor;
            }
            info.mMinDuration = m.mBubbleMinDuration;
            info.bNeedTranslate = PlaceholderParser.hasBalancedMarkers(m.mTextDefaultString);

            // isDftTemplate is true only when the background format is 0.
            info.isDftTemplate = m.mBubbleBGFormat == 0 ? true : false;
            info.mBubbleStaticPos = m.mBubbleStaticPos;
        }
        // Saved a second time so the origin also holds the subRects, parent flag and flips set
        // above.
        info.getOriginEffectPosInfo().save(info.mEffectPosInfo);
        return info;
    }

    /**
     * 将缓动曲线（KeyBezierCurve）转换为工程曲线(QKeyFrameTransformData.EasingInfo)
     *
     * @param keyBezierCurve 缓动曲线
     * @return 工程存储的缓动曲线
     */
    public static QKeyFrameTransformData.EasingInfo toEasingInfo(KeyBezierCurve keyBezierCurve) {
        if (keyBezierCurve == null) {
            return null;
        }
        QKeyFrameTransformData.EasingInfo easingInfo = new QKeyFrameTransformData.EasingInfo();
        easingInfo.id = keyBezierCurve.id;
        QBezierCurve curve = new QBezierCurve();
        // The curve is filled only when both start and stop exist. Otherwise the result carries
        // only the id and curves keeps its default. c0 and c1 are each optional, and at most one
        // curve is ever stored.
        if (keyBezierCurve.start != null && keyBezierCurve.stop != null) {
            curve.start = new QPoint(keyBezierCurve.start.x, keyBezierCurve.start.y);
            curve.stop = new QPoint(keyBezierCurve.stop.x, keyBezierCurve.stop.y);
            if (keyBezierCurve.c0 != null) {
                curve.c0 = new QPoint(keyBezierCurve.c0.x, keyBezierCurve.c0.y);
            }
            if (keyBezierCurve.c1 != null) {
                curve.c1 = new QPoint(keyBezierCurve.c1.x, keyBezierCurve.c1.y);
            }
            easingInfo.curves = new QBezierCurve[]{curve};
        }
        return easingInfo;
    }
    /**
     * Maps the group to its parameter category and asks the clip for the count; a null clip gives
     * 0.
     */
    public static int getEffectCountByGroup2(QClip clip, int groupId) {
        if (clip == null) {
            return 0;
        }
        int iParamCategory = EffectConstants.getParamCategory(groupId);
        return clip.getEffectCountByGroup(iParamCategory, groupId);
    }

    /**
     * 组内特效的最大不透明度，不低于默认值
     */
    public static float getMaxEffectValue(QClip clip, int groupId) {
        // The count comes from EffectPropertyUtils rather than getEffectCountByGroup2. The running
        // maximum starts at the group's default parameter value, so the result never falls below
        // it.
        int count = EffectPropertyUtils.getEffectCountByGroup(clip, groupId);
        float maxVal = EffectConstants.getDefaultParamValue(groupId);
        for (int i = 0; i < count; i++) {
            // Null effects are skipped. Each remaining effect contributes EffectUtils.getLayerId.
            // For example, a default of 0.5 with values 0.2 and 0.8 returns 0.8.
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, groupId, i);
            if (null != effect) {
                float val = EffectUtils.getLayerId(effect);
                if (val > maxVal) {
                    maxVal = val;
                }
            }
        }

        return maxVal;
    }

    /**
     * Builds a view state from a template path alone. Returns null for an empty path, a
     * non-positive size, or when no animated-frame info is available.
     */
    public static ScaleRotateViewState buildAnimatedFrameState(String stylePath, VeMSize size) {
        if (TextUtils.isEmpty(stylePath) || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        QStyle.QAnimatedFrameTemplateInfo info = null;
        try {
            // A StackOverflowError from the lookup is caught and leaves info null, so the method
            // returns null.
            info = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), stylePath, new QSize(size.width, size.height));
        } catch (StackOverflowError error) {
        }
        if (info == null) {
            return null;
        }
        ScaleRotateViewState scaleRotateViewState = new ScaleRotateViewState();
        scaleRotateViewState.mStylePath = stylePath;
        scaleRotateViewState.mMinDuration = info.duration;

        QRect qRect = info.defaultRegion;

        // Without a default region, the state carries only the path and minimum duration.
        if (qRect == null) {
            return scaleRotateViewState;
        } else {
            // A zero-size axis is widened to 1 unit so the saved rect is not empty. For example,
            // (0,0,0,0) becomes (0,0,1,1). This edits the returned QRect in place.
            if (qRect.top == 0 && qRect.bottom == 0) {
                qRect.bottom = 1;
            }
            if (qRect.left == 0 && qRect.right == 0) {
                qRect.right = 1;
            }
            Rect defaultRegion = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
            scaleRotateViewState.mEffectPosInfo.save(RectUtil.toRectF(defaultRegion));
            return scaleRotateViewState;
        }
    }


    /**
     * Both properties are always written, even if the first write fails. Returns 2 for a null
     * effect, 0 only when both writes return 0, and 1 otherwise. These are the same 4370/4369
     * properties buildEffectDataModel reads back for group 20.
     */
    public static int setRectAndTransform(QEffect qEffect, QRect rect, QTransformInfo qTransInfo) {
        if (qEffect == null) {
            return 2;
        }
        int ret1 = qEffect.setProperty(4370, rect);
        int ret2 = qEffect.setProperty(4369, qTransInfo);
        if (ret1 == 0 && ret2 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Snapshots an effect into a new EffectDataModel. Returns null only for a null effect.
     */
    public static EffectDataModel buildEffectDataModel(QEffect qEffect, int group, VeMSize size) {

        if (qEffect == null) {
            return null;
        }
        // Property 4353 is set on the passed effect before anything is read, so this call changes
        // the effect.
        qEffect.setProperty(4353, true);
        // This flag chooses between the bubble/keyframe branch (true) and the media/audio branch
        // (false). It also chooses which source range and raw trim range properties are read.
        boolean isSameInpointScene = EffectConstants.isTypeGroupB(group);

        EffectDataModel effectDataModel = new EffectDataModel();
        KitEffectAttribute effectAttribute = ClipAttributeUtils.getEffectAttribute(qEffect);
        effectDataModel.setEffectAttribute(effectAttribute);

        //精度点读取
        QEffect qeffectL0 = qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0);
        // Precision points are read only when both sub-item effects exist and the group is 20.
        QEffect qeffectR0 = qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552845578251L), 0);

        if (effectAttribute.getPrecisionModel() == null) {
            effectAttribute.setPrecisionModel(new CurveParams());
        }

        if (qeffectL0 != null && qeffectR0 != null && group == 20) {
            // IDs 0 to 3 fill points in order, ID 4 sets the sample count, and other IDs are
            // ignored. Missing IDs leave 0: entries with IDs 0 and 2 and values 10 and 30 give
            // [10, 0, 30, 0]. setPoints runs even if nothing matched.
            QStyle.QEffectPropertyData[] effectPropertyDatas = (QStyle.QEffectPropertyData[]) qEffect.getProperty(4129);
            if (effectPropertyDatas != null) {
                int[] points = new int[4];
                for (QStyle.QEffectPropertyData effectPropertyData : effectPropertyDatas) {
                    if (effectPropertyData.mID == 0) {
                        points[0] = effectPropertyData.mValue;
                    } else if (effectPropertyData.mID == 1) {
                        points[1] = effectPropertyData.mValue;
                    } else if (effectPropertyData.mID == 2) {
                        points[2] = effectPropertyData.mValue;
                    } else if (effectPropertyData.mID == 3) {
                        points[3] = effectPropertyData.mValue;
                    } else if (effectPropertyData.mID == 4) {
                        effectAttribute.getPrecisionModel().setSampleCount(effectPropertyData.mValue);
                    }
                }
                effectAttribute.getPrecisionModel().setPoints(points);
            }
        }

        //音轨
        if (group == 20 || group == 8 || group == 3) {
            // For groups 20, 8 and 3, sub-item 15 at index 0 supplies mainAudioVolume from its
            // property data id 1, when present.
            QEffect qAudioEffect = qEffect.getSubItemEffect(15, 0);
            if (qAudioEffect != null) {

                QStyle.QEffectPropertyData data = qAudioEffect.getEffectPropData(1);
                if (data != null) {
                    effectDataModel.mainAudioVolume = data.mValue;
                }
            }
        }

        effectDataModel.textAnimInfo = EffectTransformUtils.getTextAnimInfo(qEffect);

        effectDataModel.groupId = group;


        // A missing enable property gives false, and a missing unique id gives an empty string.
        Object uniqueIdProperty = qEffect.getProperty(4302);
        Object enableProperty = qEffect.getProperty(4128);
        effectDataModel.isEnabled = enableProperty != null ? (Boolean) enableProperty : false;
        if (uniqueIdProperty != null) {
            effectDataModel.setUniqueId((String) uniqueIdProperty);
        } else {
            effectDataModel.setUniqueId("");
        }
        effectDataModel.effectLayerId = EffectUtils.getLayerId(qEffect);
        effectDataModel.isHadAudio = EffectPropertyUtils.hasFileSource(qEffect);
        //音量
        int audioGain = EffectTransformUtils.getVolume(qEffect);
        // The same volume is stored as both audioVolume and the video volume.
        effectDataModel.audioVolume = audioGain;
        effectDataModel.setVideoVolume(effectDataModel.audioVolume);

        Object destRange = qEffect.getProperty(4315);
        if (destRange != null) {
            effectDataModel.setDestVeRange(RangeUtil.toVeRange((QRange) destRange));
        }
        Object srcRange = qEffect.getProperty(EffectValueUtils.getRangeProperty(isSameInpointScene, qEffect));
        if (srcRange != null) {
            effectDataModel.setSrcVeRange(RangeUtil.toVeRange((QRange) srcRange));
        }
        Object rawTrimVeRange = qEffect.getProperty(isSameInpointScene ? 4189 : 4187);
        if (rawTrimVeRange != null) {
            effectDataModel.setRawDestVeRange(RangeUtil.toVeRange((QRange) rawTrimVeRange));
        }

        effectDataModel.audioInfo = new EffectAudioInfo();
        // The fades are kept in ms, as they are applied; getFadeDuration gives seconds.
        effectDataModel.audioInfo.fadeInDuration = (int) (EffectValueUtils.getFadeDuration(qEffect, true) * 1000);
        // The cast drops fractions of a millisecond: 1.2345 s becomes 1234.
        effectDataModel.audioInfo.fadeOutDuration = (int) (EffectValueUtils.getFadeDuration(qEffect, false) * 1000);

        // Media branch: path, title, repeat flag and tone. Each is set only when its property is
        // present.
        if (!isSameInpointScene) {
            String sourcePath = EffectKeyFrameBuildUtils.getMediaSourcePath(qEffect);
            effectDataModel.setEffectPath(sourcePath);

            Object effectTitle = qEffect.getProperty(4188);
            if (effectTitle != null) {
                effectDataModel.audioInfo.musicTitle = (String) effectTitle;
            }
            Object effectRepeat = qEffect.getProperty(4113);
            if (effectRepeat != null) {
                // Repeat is true only when the property equals 1.
                effectDataModel.audioInfo.isRepeat = ((int) effectRepeat == 1);
            }

            Object effectTone = qEffect.getProperty(4314);
            if (effectTone != null) {
                effectDataModel.audioInfo.soundTone = (float) effectTone;
            }
        } else {
            // Bubble branch: path, file type derived from the path, opacity, mosaic points for
            // group 40 only, keyframes and the full bubble view state.
            String bubblePath = EffectPositionUtils.getBubbleSourcePath(qEffect);
            effectDataModel.setEffectPath(bubblePath);
            effectDataModel.fileType = EffectValueUtils.getMediaType(bubblePath);
            effectDataModel.alpha = EffectLookupUtils.getEffectOpacity(qEffect);

            if (group == 40) {
                effectDataModel.mosaicInfo = EffectPropertyUtils.getEffectPropPoint(qEffect);
            }

            EffectPosInfo info = EffectPositionUtils.getEffectPosInfo(qEffect, size);
            // Keyframes are built relative to the dest range position. They are sorted by their
            // natural ordering, then copied into a new list.
            List frameItems = EffectKeyFrameBuildUtils.buildKeyFrames(effectDataModel.getDestVeRange().getPosition(), qEffect, info, size);
            Collections.sort(frameItems);
            effectDataModel.keyFrames = new ArrayList<>(frameItems);
            // buildTextBubbleState reads from this same effect and size; it may return null, and
            // that null is stored as is.
            ScaleRotateViewState scaleRotateViewState = buildTextBubbleState(qEffect, group, size);
            effectDataModel.setScaleRotateViewState(scaleRotateViewState);
        }
        // Group 20 also gets mix key, sub-plugins, rect, transform, mask, curve images from
        // sub-items 2 and 1000, mute, looping, volume fade, speed and keep-tone.
        if (20 == group) {
            effectDataModel.pipMixInfo.setMixKey(EffectPropertyUtils.getSourcePath(qEffect));
            List<SubPluginInfo> subPluginInfos = EffectTransformUtils.getSubPluginInfos(qEffect, true, 1.0F);
            effectDataModel.setSubPlugins(subPluginInfos);
            // The music template entry is appended after the transform sub-plugins when present.
            SubPluginInfo musicTemplateInfo = EffectAudioUtils.getMusicTemplateInfo(qEffect);
            if (musicTemplateInfo != null) {
                effectDataModel.getSubPlugins().add(musicTemplateInfo);
            }

            Object objEffectRect = qEffect.getProperty(4370);
            if (null != objEffectRect) {
                effectDataModel.effectRect = (QRect) objEffectRect;
            }
            Object objTransInfo = qEffect.getProperty(4369);
            if (null != objTransInfo) {
                effectDataModel.transformInfo = (QTransformInfo) objTransInfo;
            }

            effectDataModel.maskInfo = EffectUtils.getMaskInfo(qEffect, true); //获取effect对应的effectMaskInfo
            effectDataModel.setCurveInfo(EffectValueUtils.getSubItemImage(qEffect, 2));
            effectDataModel.curveInfoAlt = EffectValueUtils.getSubItemImage(qEffect, 1000);
            effectDataModel.setMute(EffectUtils.isFlagSet(qEffect));
            effectDataModel.setLooping(EffectValueUtils.isFlagEnabled(qEffect));

            // Property 4314 is read here as a Float volume fade. In the media branch above, the
            // same property was also stored as soundTone.
            Object volume = qEffect.getProperty(4314);
            if (volume instanceof Float) {
                effectDataModel.setVolumeFade((Float) volume);
            }
            Object speedVal = qEffect.getProperty(4334);
            if (speedVal instanceof Float) {
                effectDataModel.speed = (Float) speedVal;
            }

            // keepTone holds the negation of property 4372, and is set only when the property is a
            // Boolean.
            Object isKeepTone = qEffect.getProperty(4372);
            if (isKeepTone instanceof Boolean) {
                effectDataModel.keepTone = !(Boolean) isKeepTone;
            }
        } else if (1 == group || 62 == group
                || 11 == group
                || 52 == group) {
            // Groups 1, 62, 11 and 52 take their sub-plugins from the music helper instead.
            effectDataModel.setSubPlugins(EffectPropertyUtils.getMusicSubPlugins(qEffect));
        }
        // Group 4 is in this list but not in the branch above. Group 20 gets speed and keep-tone
        // from its own branch, not here.
        if (1 == group || 62 == group
                || 4 == group
                || 11 == group
                || 52 == group) {
            Object speedVal = qEffect.getProperty(4334);
            if (speedVal instanceof Float) {
                effectDataModel.speed = (Float) speedVal;
            }

            Object isKeepTone = qEffect.getProperty(4372);
            if (isKeepTone instanceof Boolean) {
                effectDataModel.keepTone = !(Boolean) isKeepTone;
            }
            // The same EffectValueUtils.isFlagEnabled call that sets looping for group 20 sets
            // isRemoveNoise here.
            effectDataModel.audioInfo.isRemoveNoise = EffectValueUtils.isFlagEnabled(qEffect);
            effectDataModel.audioInfo.isReverse = EffectKeyFrameBuildUtils.isFlagSet2(qEffect);
        }


        // The track JSON path is read only when tracking is on; otherwise the path keeps its
        // default.
        boolean bTrack = EffectPropertyUtils.isFlagEnabled2(qEffect);
        effectDataModel.trackInfo.setTrack(bTrack);
        if (bTrack) {
            String path = EffectTransformUtils.getOptionalStringProperty(qEffect);
            effectDataModel.trackInfo.setTrackJsonPath(path);
        }

        // Note and sort order are set only when the properties have the expected types; otherwise
        // the model defaults remain.
        Object noteObj = qEffect.getProperty(4401);
        if (noteObj instanceof String) {
            effectDataModel.setNote((String) noteObj);
        }
        Object sortIndexObj = qEffect.getProperty(4402);
        if (sortIndexObj instanceof Integer) {
            effectDataModel.setSortOrder((Integer) sortIndexObj);
        }
        return effectDataModel;
    }

    /**
     * Counts through the storyboard's data clip. A null storyboard gives 0, and a null clip is
     * handled by getEffectCountByGroup2.
     */
    public static int getEffectCountInStoryboard(QStoryboard storyboard, int groupId) {
        if (storyboard == null) {
            return 0;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectCountByGroup2(qClip, groupId);
    }

    /**
     * Looks up the effect in the storyboard's data clip; a null storyboard gives null.
     */
    public static QEffect getStoryboardEffect(QStoryboard storyboard, int groupId, int index) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return EffectPropertyUtils.getClipEffectByGroup(qClip, groupId, index);
    }

    /**
     * 动画文本
     */
    public static ScaleRotateViewState buildTextMulState(String stylePath, VeMSize size) {
        // Builds a view state from a template path alone, making one item per QMultiBTInfo entry.
        // Returns null for bad input, failed creation, no text, or a first entry without template
        // info.
        if (TextUtils.isEmpty(stylePath) || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        int mode = QUtils.getLayoutMode(size.width, size.height);
        int lcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());

        QStyle curTemp = new QStyle();
        // A non-zero result means creation failed; the instance is destroyed before returning
        // null.
        if (curTemp.create(stylePath, null, mode) != 0) {
            curTemp.destroy();
            return null;
        }

        QTextMulInfo textMulInfo = curTemp.getTextMulInfo(EngineFacade.getQEngine(), new QSize(size.width, size.height), lcid);
        if (textMulInfo == null || textMulInfo.mTextCount == 0 || textMulInfo.mMultiBTInfo == null) {
            curTemp.destroy();
            return null;
        }
        ScaleRotateViewState scaleRotateViewState = new ScaleRotateViewState();
        List<TextBubbleInfo.TextBubbleItem> textBubbleList = new ArrayList<>();

        boolean isParentIdExist = false; //气泡文字是否存在父子关系
        QBubbleTemplateInfo templateInfo = null;//取第一段文字信息
        for (int i = 0; i < textMulInfo.mMultiBTInfo.length; i++) {
            TextBubbleInfo.TextBubbleItem bubbleItem = new TextBubbleInfo.TextBubbleItem();
            QTextMulInfo.QMultiBTInfo textBT = textMulInfo.mMultiBTInfo[i];
            QBubbleTemplateInfo textBTInfo = textBT.mBTInfo;
            if (i == 0) {
                templateInfo = textBTInfo;
            }

            bubbleItem.paramId = textBT.mParamID;
            bubbleItem.parentParamId = textBT.mParentParamID;

            // Entries without template info are still added, carrying only paramId and
            // parentParamId.
            if (textBTInfo != null) {
                bubbleItem.textColor = textBTInfo.mTextColor;
                bubbleItem.defaultTextColor = bubbleItem.textColor;
                // Text color 0 is replaced with -16777216, -1 is kept and other values pass
                // through. The default color and stroke color get the same mapping separately.
                if (bubbleItem.textColor == -1) {
                    bubbleItem.textColor = -1;
                } else if (bubbleItem.textColor == 0) {
                    bubbleItem.textColor = -16777216;
                }
                if (bubbleItem.defaultTextColor == -1) {
                    bubbleItem.defaultTextColor = -1;
                } else if (bubbleItem.defaultTextColor == 0) {
                    bubbleItem.defaultTextColor = -16777216;
                }
                // Both the editable text and the default text start as the template's default
                // string.
                bubbleItem.defaultText = bubbleItem.text = textBTInfo.mTextDefaultString;
                bubbleItem.shadowInfo.setbEnableShadow(false);
                // Same shadow rule as buildTextBubbleState: enabled only when some value is
                // strictly positive.
                if (textBTInfo.mShadowBlurRadius > 0
                        || textBTInfo.mShadowXShift > 0
                        || textBTInfo.mShadowYShift > 0) {
                    bubbleItem.shadowInfo.setbEnableShadow(true);
                    bubbleItem.shadowInfo.setmShadowBlurRadius(textBTInfo.mShadowBlurRadius);
                    bubbleItem.shadowInfo.setmShadowColor(textBTInfo.mShadowColor);
                    bubbleItem.shadowInfo.setmShadowXShift(textBTInfo.mShadowXShift);
                    bubbleItem.shadowInfo.setmShadowYShift(textBTInfo.mShadowYShift);
                }
                bubbleItem.strokeInfo.strokeWPersent = textBTInfo.mStrokeWPercent;
                bubbleItem.strokeInfo.strokeColor = textBTInfo.mStrokeColor;
                if (bubbleItem.strokeInfo.strokeColor == -1) {
                    bubbleItem.strokeInfo.strokeColor = -1;
                } else if (bubbleItem.strokeInfo.strokeColor == 0) {
                    bubbleItem.strokeInfo.strokeColor = -16777216;
                }
                // A non-positive alignment falls back to 96.
                if (textBTInfo.mTextAlignment > 0) {
                    bubbleItem.textAlignment = textBTInfo.mTextAlignment;
                } else {
                    bubbleItem.textAlignment = 96;
                }

                RectF rectF = RectUtil.toRectF(textBT.mTextRegion);
                bubbleItem.textRect = new RectF(rectF);
                // subRects are filled only for multi-entry templates, matching the rule in
                // buildTextBubbleState.
                if (textMulInfo.mMultiBTInfo.length > 1) {
                    scaleRotateViewState.mEffectPosInfo.subRects.add(new RectF(bubbleItem.textRect));
                }

                if (bubbleItem.parentParamId > 0) {
                    isParentIdExist = true;
                }
            }

            textBubbleList.add(bubbleItem);
        }
        // Here the parent flag comes only from the entries; the template has no separate source
        // for it.
        if (isParentIdExist) {
            scaleRotateViewState.mEffectPosInfo.setHasParentId(true);
        }

        if (templateInfo == null) {
            curTemp.destroy();
            return null;
        }

        scaleRotateViewState.mStylePath = stylePath;

        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
        textBubbleInfo.mTextBubbleList = textBubbleList;
        // Unlike buildTextBubbleState, both isAnimOn and bSupportAnim come from the template's
        // animated flag, not from an effect property.
        textBubbleInfo.isAnimOn = textBubbleInfo.bSupportAnim = templateInfo.mBubbleIsAnimated;

        // Subtype comes from the multi-text template id, not from the first entry.
        textBubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textMulInfo.mTemplateID);
        scaleRotateViewState.mTextBubbleInfo = textBubbleInfo;

        scaleRotateViewState.mMinDuration = templateInfo.mBubbleMinDuration;
        scaleRotateViewState.bNeedTranslate = PlaceholderParser.hasBalancedMarkers(templateInfo.mTextDefaultString);

        scaleRotateViewState.isDftTemplate = templateInfo.mBubbleBGFormat == 0 ? true : false;
        QRect qRect = templateInfo.mBubbleRegion;

        // Without a bubble region, no position or rotation is saved. Both branches destroy the
        // template before the single return.
        if (qRect == null) {
            curTemp.destroy();
        } else {
            Rect rect = new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom);
            scaleRotateViewState.mEffectPosInfo.save(RectUtil.toRectF(rect));

            //○记录一下旋转角度
            scaleRotateViewState.mEffectPosInfo.setZDegree(templateInfo.mBubbleRotation);

            curTemp.destroy();
        }

        return scaleRotateViewState;
    }
}
