package app.effect4;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.EngineFacade;
import app.TemplateListenerHelper;
import app.clip.TrackGroup;
import app.effect.model.Coordinate;
import app.effect.model.KeyFrameRange;
import app.effect.model.TextEffectStyle;
import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.effects.BubbleSubtypes;
import app.effects.PlaceholderParser;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media.ShaderUniforms;
import app.media3.FileUtils2;
import app.media3.MediaFileUtils;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import app.util.item.EffectTimelineUtils;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.kit.KitEffectAttribute;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectOverlayInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.EffectTrackInfo;
import com.dordeno.mobile.engine.model.effect.PaintItem;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.ShadowInfo;
import com.dordeno.mobile.engine.model.effect.StrokeInfo;
import com.dordeno.mobile.engine.model.effect.TextAnimInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.BaseKeyFrame;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAnchorOffset;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyBezierCurve;
import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyScaleInfo;
import editmodel.CurveParams;
import jallarix.basedef.QPointFloat;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QDrawLayerPaintPen;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTemplateGroupInfo;
import jallarix.engine.base.QTextMulInfo;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QFade;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QUserData;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;
import jallarix.utils.QBezierCurve;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over engine effects. Most methods pass the first non-zero engine code back
 * unchanged and use 2 or 1 for their own rejections.
 */
@SuppressWarnings({"Deprecated", "unused", "UnusedReturnValue"})
public class EffectUtils {
    public static final String TAG = "QEEffectUtils";

    public static final int DEFAULT_DURATION = 2000;
    public static final int FULL_SCALE = 10000;

    public static int currentMode;
    public static int counter = 1;

    // Fills in the group's default int and float parameters, so callers pass only the file.
    public static int addSubItemEffectWithDefaults(QEffect effect, int itemType, int groupId, String filePath) {
        return createEffect(effect, itemType, groupId, EffectConstants.getParamCategory(groupId),
                EffectConstants.getDefaultParamValue(groupId), filePath);
    }

    // Keys are the string form of property 4302. On a duplicate key the later index wins, and
    // effects without the property are left out, so the map can be smaller than count.
    public static HashMap<String, Integer> getEffectIndexMap(QClip clip, int type) {
        HashMap<String, Integer> indexMap = new HashMap<>();
        int count = getEffectCountByGroup(clip, type);
        if (count <= 0) {
            return indexMap;
        }

        for (int index = 0; index < count; index++) {
            QEffect effect = getClipEffectByGroup(clip, type, index);
            if (effect != null) {
                Object data = effect.getProperty(4302);
                if (data != null) {
                    indexMap.put(data.toString(), index);
                }
            }
        }
        return indexMap;
    }

    // Every non-empty text is followed by a comma, including the last, so "a" and "b" give "a,b,".
    // The result is "" for a null storyboard or when there are no texts.
    public static String joinBubbleTexts(QStoryboard storyboard) {
        if (storyboard == null) {
            return "";
        }

        StringBuilder sbBubbleTexts = new StringBuilder();
        int cnt = getEffectCountByGroup(storyboard.getDataClip(), 3);
        for (int i = 0; i < cnt; i++) {
            QEffect effect = getStoryboardEffect(storyboard, 3, i);
            String text = getBubbleText(effect);
            if (!TextUtils.isEmpty(text)) {
                sbBubbleTexts.append(text).append(',');
            }
        }

        return sbBubbleTexts.toString();
    }

    // Returns false only for a null storyboard. Otherwise the answer comes from removeAllEffects
    // on the data clip, so any effect of that call happens here too.
    public static boolean isClipValid(QStoryboard storyboard, int index) {
        if (storyboard == null) {
            return false;
        }

        return EffectUtils.removeAllEffects(storyboard.getDataClip(), index);
    }

    // Returns 2 when effect or item is null. realPos is not checked and must be non-null. The 4102
    // position result is not checked; only the 4104 result is returned.
    public static int applyBubbleText(QEffect effect
            , String biResId // biResId 贴纸ID
            , EffectPosInfo realPos // 贴纸真实位置信息
            , TextBubbleInfo.TextBubbleItem textBubbleItem // textBubbleItem 文本气泡贴纸信息
    ) {
        if (effect == null || textBubbleItem == null) {
            return 2;
        }

        // 对气泡贴纸设置 位置信息
        QRect qRect = RectUtil.toQRect(RectUtil.toRect(realPos.getRectArea()));
        effect.setProperty(4102, qRect);

        // 对气泡贴纸设置 文本属性信息
        QPoint align = new QPoint((qRect.left + qRect.right) / 2, (qRect.top + qRect.bottom) / 2);

        int color = textBubbleItem.textColor;
        int shapeColor = textBubbleItem.textColor;
        float angle = realPos.getZDegree(); // 文本角度
        String auxFont = TextUtils.isEmpty(textBubbleItem.auxiliaryFont) ? "" : textBubbleItem.auxiliaryFont;
        long resId = TemplateListenerHelper.getTemplateId(biResId);
        String text = textBubbleItem.text;

        QBubbleTextSource psource = new QBubbleTextSource(color, false, false, angle, align, qRect, 100, shapeColor, text, resId, auxFont);
        psource.horizontalReversal = realPos.isHorFlip; // 是否水平镜面翻转
        psource.verticalReversal = realPos.isVerFlip; // 是否指明竖直镜面翻转
        psource.textAlignment = textBubbleItem.textAlignment;

        psource.bBold = textBubbleItem.bold;
        psource.bItalic = textBubbleItem.italic;
        psource.fontSize = textBubbleItem.fontSize;

        // 可扩展属性
        QBubbleTextSource.QTextExtraEffect ptee = psource.new QTextExtraEffect();
        ShadowInfo ss = textBubbleItem.shadowInfo;
        // A present shadowInfo always enables the extra effect. With shadow off, its values are
        // zeroed, so an earlier shadow is cleared rather than kept.
        if (ss != null) {
            ptee.enableEffect = true;
            if (ss.isbEnableShadow()) {
                ptee.shadowBlurRadius = textBubbleItem.shadowInfo.getmShadowBlurRadius();
                ptee.shadowColor = textBubbleItem.shadowInfo.getmShadowColor();
                ptee.shadowXShift = textBubbleItem.shadowInfo.getmShadowXShift();
                ptee.shadowYShift = (textBubbleItem.shadowInfo.getmShadowYShift());
            } else {
                ptee.shadowBlurRadius = 0f;
                ptee.shadowColor = 0;
                ptee.shadowXShift = 0f;
                ptee.shadowYShift = 0f;
            }
        }
        StrokeInfo strokeInfo = textBubbleItem.strokeInfo;
        // Stroke is written only when present; otherwise ptee keeps its defaults.
        if (strokeInfo != null) {
            ptee.strokeWPercent = strokeInfo.strokeWPersent;
            ptee.strokeColor = strokeInfo.strokeColor;
        }
        psource.tee = ptee;
        psource.nChangeFlag = 831;
        int rtn = effect.setProperty(4104, new QMediaSource(2, true, psource));
        return rtn;
    }

    public static int addSubItemMedia(QEffect effect, String data, int subItemType) {
        QEffect.QEffectSubItemSource source = new QEffect.QEffectSubItemSource();
        source.m_fLayerID = 0;
        source.m_nEffectMode = 1;
        source.m_nEffctSubType = subItemType;
        source.m_nFrameType = 1;
        source.m_mediaSource = new QMediaSource(0, false, data);

        int result;
        // The sub type 4 layer is captured before the new source is added, so it can still be
        // moved after insertion.
        QEffect outLayer = effect.getSubItemEffect(4, 0);
        // On failure nothing is reordered and the engine code is returned as is.
        result = effect.setSubItemSource(source);
        if (result != 0) {
            return result;
        }

        QEffect curSubItem = effect.getSubItemEffect(subItemType, 0);
        if (curSubItem != null) {
            QEffect.QEffectSubItemSource[] subs = effect.getSubItemSourceList();
            int index = -1;
            if (subs != null) {
                // 查找首个类型在 1001~2000 之间的子项，先遇到同类型子项则不移动
                for (int i = 0; i < subs.length; i++) {
                    int subType = subs[i].m_nEffctSubType;
                    if (subType == subItemType) {
                        break;
                    }
                    if (subType >= 1001 && subType <= 2000) {
                        index = i;
                        break;
                    }
                }
            }

            if (index >= 0) {
                // Moves the new sub item to one slot before the first 1001–2000 item, clamped to
                // 0. For example, a first such item at index 3 gives target 2, and one at index 0
                // gives 0.
                result = effect.moveSubItemSourceFromIndex(curSubItem, Math.max(0, index - 1));
            }
        }

        // 移到倒数第二的位置
        if (outLayer != null) {
            result = effect.moveSubItemSourceFromIndex(outLayer, Math.max(0,
                    effect.getSubItemSourceList().length - 2));
        }
        return result;
    }

    // Returns 0 for a null effect or a missing property. A value that is not a Float throws on the
    // cast.
    public static float getOpacity(QEffect effect) {
        if (effect == null) {
            return 0.0f;
        }

        Object valueObj = effect.getProperty(4100);
        if (valueObj == null) {
            return 0.0f;
        }

        return (float) valueObj;
    }

    // Returns null for an empty path, a non-positive size, a style that fails to create, no text
    // entries, or no template on the first entry. Each failure after create destroys qEngineStyle.
    public static TextBubbleInfo createBubbleInfo(String filePath, VeMSize streamSize) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (streamSize == null || streamSize.width <= 0 || streamSize.height <= 0) {
            return null;
        }

        // Get text data by text bubble stick
        QTextMulInfo textMultipleInfo;
        int nAspectRatio = QUtils.getLayoutMode(streamSize.width, streamSize.height);
        int lcId = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
        QStyle qEngineStyle = new QStyle();
        int result = qEngineStyle.create(filePath, null, nAspectRatio);
        if (result != 0) {
            qEngineStyle.destroy();
            return null;
        }

        textMultipleInfo = qEngineStyle.getTextMulInfo(EngineFacade.getQEngine(), new QSize(streamSize.width, streamSize.height), lcId);
        if (textMultipleInfo == null || textMultipleInfo.mTextCount == 0 || textMultipleInfo.mMultiBTInfo == null) {
            qEngineStyle.destroy();
            return null;
        }

        List<TextBubbleInfo.TextBubbleItem> bubbleItemList = new ArrayList<>();
        QBubbleTemplateInfo localTemplateInfo = null;
        // Items are added even when templateInfo is null; such items keep only their param ids and
        // defaults.
        for (int i = 0; i < textMultipleInfo.mMultiBTInfo.length; i++) {
            TextBubbleInfo.TextBubbleItem textBubbleItem = new TextBubbleInfo.TextBubbleItem();
            QTextMulInfo.QMultiBTInfo multiBTInfo = textMultipleInfo.mMultiBTInfo[i];
            QBubbleTemplateInfo templateInfo = multiBTInfo.mBTInfo;
            if (i == 0) {
                // Only the first entry's template decides the animation and default-template
                // flags. If that template is null, the whole result is null even when later
                // entries have one.
                localTemplateInfo = templateInfo;
            }
            textBubbleItem.paramId = multiBTInfo.mParamID;
            textBubbleItem.parentParamId = multiBTInfo.mParentParamID;
            if (templateInfo != null) {
                // 文本颜色
                int textColor = templateInfo.mTextColor;
                textBubbleItem.textColor = textColor;
                textBubbleItem.secondaryTextColor = textColor;
                // A template colour of 0 is replaced with -16777216; -1 and all other values are
                // kept.
                if (textColor == -1) {
                    textBubbleItem.textColor = -1;
                } else if (textColor == 0) {
                    textBubbleItem.textColor = -16777216;
                }

                if (textColor == -1) {
                    textBubbleItem.secondaryTextColor = -1;
                } else if (textColor == 0) {
                    textBubbleItem.secondaryTextColor = -16777216;
                }

                // 默认文本
                textBubbleItem.text = textBubbleItem.defaultText = templateInfo.mTextDefaultString;

                // 阴影
                // Enable Shadow
                textBubbleItem.shadowInfo.setbEnableShadow(false);
                // Shadow is turned on only when the blur or a shift is positive. A template with
                // only negative shifts, or only a colour, gets no shadow.
                if ((templateInfo.mShadowBlurRadius > 0) || (templateInfo.mShadowXShift > 0) || (templateInfo.mShadowYShift > 0)) {
                    // Enable Shadow
                    textBubbleItem.shadowInfo.setbEnableShadow(true);

                    // Shadow Blur Radius
                    textBubbleItem.shadowInfo.setmShadowBlurRadius(templateInfo.mShadowBlurRadius);

                    // Shadow Color
                    textBubbleItem.shadowInfo.setmShadowColor(templateInfo.mShadowColor);

                    // Shadow X Shift
                    textBubbleItem.shadowInfo.setmShadowXShift(templateInfo.mShadowXShift);

                    // Shadow Y Shift
                    textBubbleItem.shadowInfo.setmShadowYShift(templateInfo.mShadowYShift);
                }

                // 文本描边
                // Get The Percentage Of The Stroke
                textBubbleItem.strokeInfo.strokeWPersent = templateInfo.mStrokeWPercent;
                // Get The Color Of The Stroke
                textBubbleItem.strokeInfo.strokeColor = templateInfo.mStrokeColor;
                if (textBubbleItem.strokeInfo.strokeColor == -1) {
                    textBubbleItem.strokeInfo.strokeColor = -1;
                } else if (textBubbleItem.strokeInfo.strokeColor == 0) {
                    textBubbleItem.strokeInfo.strokeColor = -16777216;
                }

                // 文本对齐
                textBubbleItem.textAlignment = templateInfo.mTextAlignment > 0 ? templateInfo.mTextAlignment : 96;

                //热区
                RectF rectF = RectUtil.toRectF(multiBTInfo.mTextRegion);
                textBubbleItem.textRect = new RectF(rectF);
            }

            bubbleItemList.add(textBubbleItem);
        }

        if (localTemplateInfo == null) {
            qEngineStyle.destroy();
            return null;
        }

        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
        textBubbleInfo.mTextBubbleList = bubbleItemList;
        textBubbleInfo.isAnimOn = textBubbleInfo.bSupportAnim = (localTemplateInfo.mBubbleIsAnimated);
        textBubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textMultipleInfo.mTemplateID);

        // 样式信息
        textBubbleInfo.isDftTemplate = (localTemplateInfo.mBubbleBGFormat == 0);
        qEngineStyle.destroy();
        return textBubbleInfo;
    }

    /**
     * 通过 EffectDataModel 来 设置 音频效果参数
     *
     * @param effect     音频效果
     * @param model      音频 数据资源 模型类
     * @param streamSize 视频流宽高 大小
     * @return 相关结果码
     */
    public static int applyAudioModel(QEffect effect, EffectDataModel model, VeMSize streamSize) {
        // Category 11 or 13, or a template that BubbleSubtypes rejects, returns 1 before any
        // property is set. After that, the steps stop at the first non-zero code, and properties
        // already set stay applied.
        int grade = BubbleSubtypes.getTemplateCategory(model.getEffectPath());
        if (11 == grade) {
            return 1;
        }
        if (13 == grade) {
            return 1;
        }

        if (!BubbleSubtypes.isValidTemplate(model.getEffectPath())) {
            return 1;
        }
        int rtn = effect.setProperty(4111, new QMediaSource(0, false, model.getEffectPath()));
        if (rtn != 0) {
            return rtn;
        }

        // model.audioInfo must be non-null, since it is read here and in the group 52 and repeat
        // steps.
        rtn = effect.setProperty(4188, model.audioInfo.musicTitle);
        if (rtn != 0) {
            return rtn;
        }

        if (model.audioInfo != null) {
            setEffectValue(effect, model.audioInfo.soundTone);
        }
        rtn = effect.setProperty(4128, model.isEnabled);
        if (rtn != 0) {
            return rtn;
        }
        // Only group 52 sets reverse. For other groups, rtn still holds the 0 from the 4128 step.
        if (model.groupId == 52) {
            rtn = setRepeatAndRange(effect, model.audioInfo.isReverse, null);
        }
        if (rtn != 0) {
            return rtn;
        }
        // Speed and tone apply only to groups 1, 62, 4, 11 and 52.
        if (1 == model.groupId || 62 == model.groupId || 4 == model.groupId || 11 == model.groupId || 52 == model.groupId) {
            rtn = applyAlpha(effect, model.speed, model.keepTone);
        }

        if (rtn != 0) {
            return rtn;
        }

        rtn = applyModel(effect, model, streamSize, false, false);
        if (rtn != 0) {
            return rtn;
        }

        if (model.groupId == 1 || model.groupId == 62 || model.groupId == 4) {
            // Repeat is written as 1 or 0, and only for groups 1, 62 and 4.
            rtn = effect.setProperty(4113, model.audioInfo.isRepeat ? 1 : 0);
            if (rtn != 0) {
                return rtn;
            }
        }
        rtn = setVolume(effect, model.audioVolume);
        return rtn;
    }

    // Sets the in, hover and out animation ids with their durations (attach types 2, 1 and 3),
    // then shrinks durations that exceed the clip. Returns 2 for null input or a negative clip
    // duration, and 1 when a duration that must be scaled is not positive.
    public static int applyTextAnim(QEffect textEffect, TextAnimInfo textAnimInfo, int textClipDuration) {
        if (textEffect == null || textAnimInfo == null || textClipDuration < 0) {
            return 2;
        }
        textEffect.setProperty(4172, false);
        int result;

        result = textEffect.setTextAttachID(2, textAnimInfo.getInAnimId());
        if (result != 0) {
            return result;
        }
        // A duration is written only when it is enabled and positive; otherwise none is set here.
        if (textAnimInfo.isInAnimDurationEnabled() && textAnimInfo.getInAnimDuration() > 0) {
            result = textEffect.setTextAttachDuration(2, textAnimInfo.getInAnimDuration());
            if (result != 0) {
                return result;
            }
        }

        result = textEffect.setTextAttachID(1, textAnimInfo.getHoverAnimId());
        if (result != 0) {
            return result;
        }
        if (textAnimInfo.isHoverAnimDurationEnabled() && textAnimInfo.getHoverAnimDuration() > 0) {
            result = textEffect.setTextAttachDuration(1, textAnimInfo.getHoverAnimDuration());
            if (result != 0) {
                return result;
            }
        }

        result = textEffect.setTextAttachID(3, textAnimInfo.getOutAnimId());
        if (result != 0) {
            return result;
        }
        if (textAnimInfo.isOutAnimDurationEnabled() && textAnimInfo.getOutAnimDuration() > 0) {
            result = textEffect.setTextAttachDuration(3, textAnimInfo.getOutAnimDuration());
            if (result != 0) {
                return result;
            }
        }

        // When the in and loop (type 3) animations together exceed the clip, both are scaled by their
        // share. For example, in 600 and repeat 1400 on a 1000 clip give 600/2000*1000 = 300 and
        // 1400/2000*1000 = 700. Truncation to int can leave the sum one below the clip. The hover
        // animation duration is not part of any of these checks.
        if (textAnimInfo.getInAnimId() > 0 && textAnimInfo.getOutAnimId() > 0
                && (textAnimInfo.getInAnimDuration() + textAnimInfo.getOutAnimDuration()) > textClipDuration) {
            // 设置总动画时间超过文本时间时，根据比例压缩文字动画和循环动画时间
            if (textAnimInfo.getInAnimDuration() <= 0 || textAnimInfo.getOutAnimDuration() <= 0) {
                return 1;
            }

            int intBuildduration = (int) (((float) textAnimInfo.getInAnimDuration()
                    / (textAnimInfo.getOutAnimDuration() + textAnimInfo.getInAnimDuration())) * textClipDuration);
            int intIdleduration = (int) (((float) textAnimInfo.getOutAnimDuration()
                    / (textAnimInfo.getOutAnimDuration() + textAnimInfo.getInAnimDuration())) * textClipDuration);
            result = textEffect.setTextAttachDuration(2, intBuildduration);
            if (result != 0) {
                return result;
            }
            result = textEffect.setTextAttachDuration(3, intIdleduration);
            if (result != 0) {
                return result;
            }
        } else if (textAnimInfo.getInAnimId() > 0 && textAnimInfo.getOutAnimId() == 0
                && textAnimInfo.getInAnimDuration() > textClipDuration) {
            // 没有循环动画，设置总动画时间超过文本时间时，以文本时间来设置文字动画时间
            if (textAnimInfo.getInAnimDuration() <= 0) {
                return 1;
            }

            result = textEffect.setTextAttachDuration(2, textClipDuration);
            if (result != 0) {
                return result;
            }
        } else if (textAnimInfo.getInAnimId() == 0 && textAnimInfo.getOutAnimId() > 0
                && textAnimInfo.getOutAnimDuration() > textClipDuration) {
            // 没动画，设置总动画时间超过文本时间时，以文本时间来设置循环动画时间
            if (textAnimInfo.getOutAnimDuration() <= 0) {
                return 1;
            }

            result = textEffect.setTextAttachDuration(3, textClipDuration);
            if (result != 0) {
                return result;
            }
        }

        return result;
    }

    // Same source setup as addSubItemMedia, but the sub type is derived from type and nothing is
    // reordered.
    public static int addSubItemMediaByType(QEffect effect, long type, String filePath) {
        QEffect.QEffectSubItemSource source = new QEffect.QEffectSubItemSource();
        source.m_fLayerID = 0;
        source.m_nEffectMode = 1;
        source.m_nEffctSubType = QEffect.getSubItemType(type);
        source.m_nFrameType = 1;
        source.m_mediaSource = new QMediaSource(0, false, filePath);
        return effect.setSubItemSource(source);
    }

    /**
     * 获取贴纸原始遮罩信息
     */
    public static EffectMaskInfo getMaskInfo(QEffect effect, boolean syncKeyFrameInfo) {
        EffectMaskInfo info = new EffectMaskInfo();

        QEffect.QEffectSubItemSource maskSource = null;
        QEffect maskEffect = null;
        if (effect != null) {
            maskSource = effect.getSubItemSource(4, 0);
            maskEffect = effect.getSubItemEffect(4, 0);
            if (maskSource == null || maskEffect == null) {
                info.maskType = EffectMaskInfo.MaskType.MASK_NONE;
            } else {
                if (maskSource.m_mediaSource != null) {
                    // 设置 mask 遮罩类型
                    info.maskType = app.effects.EffectConstants.parseMaskType((String) maskSource.m_mediaSource.getSource());
                } else {
                    info.maskType = EffectMaskInfo.MaskType.MASK_NONE;
                }
            }
        } else {
            info.maskType = EffectMaskInfo.MaskType.MASK_NONE;
        }

        if (info.maskType == EffectMaskInfo.MaskType.MASK_NONE) {
            return null;
        }

        if (syncKeyFrameInfo) {
            // 获取 mask 关键帧信息
            info.maskKeyFrameInfo = EffectKeyFrameUtils.getMaskKeyFrameInfo(effect);
        }

        QStyle.QEffectPropertyData propertyCenterX = null;
        QStyle.QEffectPropertyData propertyCenterY = null;
        QStyle.QEffectPropertyData propertyRadiusX = null;
        QStyle.QEffectPropertyData propertyRadiusY = null;
        QStyle.QEffectPropertyData propertyRotation = null;
        QStyle.QEffectPropertyData propertySoftRange = null;
        QStyle.QEffectPropertyData propertyReverse = null;
        QStyle.QEffectPropertyData propertyRectRound = null;

        propertyCenterX = maskEffect.getEffectPropData(1);
        propertyCenterY = maskEffect.getEffectPropData(2);
        // Radius Y is read from property 3 and radius X from property 4.
        propertyRadiusY = maskEffect.getEffectPropData(3);
        propertyRadiusX = maskEffect.getEffectPropData(4);
        propertyRotation = maskEffect.getEffectPropData(5);
        propertySoftRange = maskEffect.getEffectPropData(6);
        propertyReverse = maskEffect.getEffectPropData(7);
        propertyRectRound = maskEffect.getEffectPropData(8);
        if (propertyCenterX != null && propertyCenterY != null) {
            // The centre subtracts 10000 and then halves, so 20000 gives 5000 and 10000 gives 0. A
            // missing centre falls back to 5000 on both axes.
            info.centerX = (propertyCenterX.mValue - 10000) / 2.f;
            info.centerY = (propertyCenterY.mValue - 10000) / 2.f;
        } else {
            info.centerX = 5000.0f;
            info.centerY = 5000.0f;
        }

        if (propertyRadiusY != null) {
            // The radius is halved, so 10000 gives 5000. A missing X radius copies Y.
            info.radiusY = propertyRadiusY.mValue / 2.f;
        } else {
            info.radiusY = 5000.0f;
        }

        if (propertyRadiusX != null) {
            info.radiusX = propertyRadiusX.mValue / 2.f;
        } else {
            info.radiusX = info.radiusY;
        }

        if (propertyRotation != null) {
            // The value is divided by 100 before normalizing, so 4500 becomes 45.0.
            info.rotation = normalizeAngle(propertyRotation.mValue / 100.0f);
        } else {
            info.rotation = 0;
        }

        // Softness and rect rounding keep their EffectMaskInfo defaults when the property is
        // missing.
        if (propertySoftRange != null) {
            info.setSoftness(propertySoftRange.mValue);
        }

        if (propertyReverse != null) {
            // Reverse is on only above 50; 50 itself counts as off.
            info.reverse = propertyReverse.mValue > 50;
        }

        if (propertyRectRound != null) {
            info.rectRound = propertyRectRound.mValue;
        }

        return info;
    }

    public static String getAuxiliaryFont(QEffect effect) {

        if (effect != null) {
            // The property must be a QMediaSource or null, or the cast throws. A null
            // auxiliaryFont in the source is returned as null.
            QMediaSource qms = (QMediaSource) effect.getProperty(4104);
            if (qms == null || !(qms.getSource() instanceof QBubbleTextSource)) {
                return "";
            }

            QBubbleTextSource psource = (QBubbleTextSource) qms.getSource();
            if (psource != null) {
                return psource.auxiliaryFont;
            }
        }

        return "";
    }

    // The size is set only after the font is accepted.
    public static int setFontAndSize(QEffect textEffect, String fontPath, int fontSize) {
        int ret = textEffect.setProperty(4401, fontPath);
        if (ret != 0) {
            return ret;
        }

        ret = textEffect.setProperty(4402, fontSize);
        return ret;
    }

    // Returns 2 when the parent is not a QBoxEffect (null included), and 0 for a null child, so
    // nothing to delete counts as success.
    public static int deleteChildEffect(QEffect parentEffect, QEffect effect) {
        if (!(parentEffect instanceof QBoxEffect)) {
            return 2;
        }
        if (effect == null) {
            return 0;
        }

        return parentEffect.deleteEffect(effect);
    }

    public static String getBubbleText(QEffect effect) {
        if (effect != null) {
            QMediaSource qms = (QMediaSource) effect.getProperty(4104);
            if (qms == null || !(qms.getSource() instanceof QBubbleTextSource)) {
                return "";
            }

            QBubbleTextSource psource = (QBubbleTextSource) qms.getSource();
            // The text may be null when the source holds none; "" is returned only for a null
            // effect or a non-bubble source.
            return psource != null ? psource.text : "";
        }
        return "";
    }

    /**
     * 将第 effectIndex 个 4 组特效删除，并改为 11 组重新添加
     */
    public static boolean markTextEffect(QStoryboard storyboard, int clipIndex, int effectIndex) {
        List<EffectDataModel> arrModels = EffectDao.getEffectList(storyboard, 4);
        if (null == arrModels || arrModels.size() <= effectIndex || arrModels.get(effectIndex) == null) {
            return false;
        }
        int delResult = EffectDao.deleteEffect(storyboard, clipIndex, effectIndex);
        if (delResult != 0) {
            return false;
        }
        EffectDataModel dataModel = arrModels.get(effectIndex);
        dataModel.groupId = 11;
        int ret = addAudioEffect(storyboard, dataModel);
        if (ret == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置声音
     */
    public static boolean setClipVolume(QStoryboard storyboard, int clipIndex, int soundValue) {
        int clipCount = getStoryboardEffectCount(storyboard, clipIndex);
        for (int index = 0; index < clipCount; index++) {
            QEffect audioEffect = getStoryboardEffect(storyboard, clipIndex, index);
            setVolume(audioEffect, soundValue);
        }
        return true;
    }


    /**
     * 获取标识
     */
    public static boolean isFlagSet(QEffect effect) {
        if (effect == null) {
            return false;
        }
        Object value = effect.getProperty(4148);
        if (value instanceof Boolean) {
            return (boolean) value;
        } else {
            return false;
        }
    }

    @NonNull
    public static ArrayList<String> getTemplateIdList(QStoryboard qStoryboard) {
        ArrayList<String> templateList = new ArrayList<>();
        if (qStoryboard == null) {
            return templateList;
        }

        int clipCount = qStoryboard.getClipCount();
        for (int index = 0; index < clipCount; index++) {
            QClip qClip = qStoryboard.getClip(index);
            QClip.QCamExportedEffectData[] qCamExportedEffectDatas = (QClip.QCamExportedEffectData[]) qClip.getProperty(12343);
            if (qCamExportedEffectDatas == null || qCamExportedEffectDatas.length <= 0) {
                continue;
            }
            long templateId = qCamExportedEffectDatas[0].mlTemplateID;
            String title = TemplateListenerHelper.getTemplateName(templateId);
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            String metaFileId = XytManager.ttidLongToHex(templateId);
            templateList.add(metaFileId);
        }


        return templateList;
    }

    // Group B types go to applyEffectModel. Others need an existing effect and a file on disk, and
    // use the storyboard preview size instead of streamSize. Returns 1 for null input and 2 when
    // the effect or file is missing.
    public static int updateEffect(QStoryboard storyboard, int groupId, int effectIndex
            , EffectDataModel effectDataModel
            , VeMSize streamSize, boolean setClip) {
        if (storyboard == null || effectDataModel == null) {
            return 1;
        }
        if (EffectConstants.isTypeGroupB(groupId)) {
            return applyEffectModel(storyboard, groupId, effectIndex, effectDataModel, streamSize, setClip);
        }
        QEffect swapEffect = getStoryboardEffect(storyboard, groupId, effectIndex);
        if (swapEffect != null && FileUtils2.isFileExists(effectDataModel.getEffectPath())) {
            VeMSize size = StoryboardUtils.getPreviewSize(storyboard);
            return applyAudioModel(swapEffect, effectDataModel, size);
        }

        return 2;
    }

    /**
     * 设置音量大小
     */
    public static int setVolume(QEffect effect, int volume) {
        if (effect == null) {
            return 2;
        }

        QAudioGain gain = new QAudioGain();
        float vol = volume / 100.0f;
        gain.timePos = new int[]{0, -1};
        gain.gain = new float[]{vol, vol};
        return effect.setProperty(4209, gain);
    }
    public static boolean isEnabled(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        // A null effect or a property that is not a Boolean counts as disabled.
        Object property = qEffect.getProperty(4360);
        return (property instanceof Boolean) && ((Boolean) property).booleanValue();
    }

    /**
     * Returns one past the highest subtype already used inside [minSubType, maxSubType]; gaps are
     * not reused. Example: range 10..20 with 10, 12 and 25 present gives 13. When maxSubType
     * itself is taken the result is maxSubType + 1, outside the range.
     */
    public static int nextFreeSubType(QEffect qEffect, int minSubType, int maxSubType) {
        if (qEffect == null) {
            return minSubType;
        }
        QEffect.QEffectSubItemSource[] subItemSourceList = qEffect.getSubItemSourceList();
        if (subItemSourceList != null && subItemSourceList.length != 0) {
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

    public static boolean applyTextAttachment(QEffect qEffect, long attachId, String filePath, int duration) {
        if (qEffect == null || duration <= 0) {
            return false;
        }
        QEffect.QEffectTextAttachFileInfo qEffectTextAttachFileInfo = new QEffect.QEffectTextAttachFileInfo();
        if (QEffect.getTextAttachFileInfo(filePath, qEffectTextAttachFileInfo) != 0) {
            return false;
        }
        int type = qEffectTextAttachFileInfo.type;
        // Type 1 only sets the attach id. Any type other than 1, 2 or 3 sets nothing and still
        // returns true.
        if (1 == type) {
            if (qEffect.setTextAttachID(1, attachId) != 0) {
                return false;
            }
        } else if (2 == type || 3 == type) {
            long textAttachDuration = qEffect.getTextAttachDuration(2);
            long textAttachDuration2 = qEffect.getTextAttachDuration(3);
            if (textAttachDuration <= 0 || textAttachDuration2 <= 0) {
                return false;
            }
            // Both parts are only stretched when their sum is shorter than duration; a longer sum
            // is passed on unchanged. Example: 300 and 100 with duration 800 give 600 and 200. The
            // float casts truncate, so the sum can end up a little under duration.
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
            if (qEffect.setTextAttachID(qEffectTextAttachFileInfo.type, attachId) != 0) {
                return false;
            }
        }
        return true;
    }

    public static int setEffectIntValue(QStoryboard qStoryboard, int groupType, int index, int value) {
        // The value goes through setVolume, and its return code is passed back.
        return setVolume(getStoryboardEffect(qStoryboard, groupType, index), value);
    }

    /**
     * qEffect must not be null. Each subtype is destroyed only if it exists, and the result is
     * always 0.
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

    public static EffectOverlayInfo getOverlayInfo(QEffect qEffect) {
        EffectOverlayInfo effectOverlayInfo = null;
        QEffect.QEffectSubItemSource subItemSource = qEffect.getSubItemSource(15, 0.0f);
        if (subItemSource == null) {
            return null;
        }
        QMediaSource qMediaSource = subItemSource.m_mediaSource;
        if (qMediaSource != null) {
            // The overlay media source is expected to hold a String path; an empty path yields
            // null.
            String str = (String) qMediaSource.getSource();
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            XytInfo xytInfo = XytManager.getXytInfo(str);
            // Besides a zero id, one specific template id is also treated as having no overlay.
            if (xytInfo != null && xytInfo.ttidLong != 0 && xytInfo.ttidLong != 5404319552845578251L) {
                effectOverlayInfo = new EffectOverlayInfo(str, getEffectAlpha(qEffect));
            }
            return effectOverlayInfo;
        }
        return null;
    }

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
        // Returns null for a null effect or an empty source list, but an empty array when no
        // subtype falls in the range.
        return (QEffect.QEffectSubItemSource[]) arrayList.toArray(new QEffect.QEffectSubItemSource[0]);
    }

    public static int applyEffectModel(QStoryboard qStoryboard, int groupType, int index, EffectDataModel effectDataModel, VeMSize veMSize, boolean rebuild) {
        // Only an effect whose groupId passes isSpecialTypeOne, applied with rebuild set, is
        // removed and re-added. Everything else is updated in place, and 2 comes back when the
        // effect is missing or its file does not exist.
        if (!EffectConstants.isSpecialTypeOne(effectDataModel.groupId) || !rebuild) {
            QEffect storyboardEffect = getStoryboardEffect(qStoryboard, groupType, index);
            if (storyboardEffect != null && FileUtils2.fileExists(effectDataModel.getEffectPath())) {
                return applyModelToEffect(storyboardEffect, effectDataModel, veMSize, rebuild);
            }
            return 2;
        }
        // Removal runs before the add. If the add fails, the old effect is already gone and is not
        // restored; its error code is returned.
        int removeStoryboardEffect = removeStoryboardEffect(qStoryboard, groupType, index);
        if (removeStoryboardEffect != 0) {
            return removeStoryboardEffect;
        }
        int addClipEffect = addClipEffect(qStoryboard, effectDataModel, veMSize);
        if (addClipEffect != 0) {
            return addClipEffect;
        }
        // The new effect is appended last; move it back to the original index
        int clipCount = getStoryboardEffectCount(qStoryboard, groupType);
        // When the new effect already sits at index (clipCount - 1 == index), no move happens and
        // the add's 0 is returned.
        return (clipCount > 0 && clipCount - 1 != index) ? moveEffectInStoryboard(qStoryboard, groupType, clipCount - 1, index) : addClipEffect;
    }

    public static void applyToDataClipEffects(QStoryboard qStoryboard, int value, int groupType) {
        QClip dataClip = qStoryboard.getDataClip();
        if (dataClip == null) {
            return;
        }
        int effectCountByGroup = getEffectCountByGroup(dataClip, groupType);
        if (effectCountByGroup <= 0) {
            return;
        }
        // Each return code is ignored, so one failing effect does not stop the others.
        for (int i = 0; i < effectCountByGroup; i++) {
            setVolume(getClipEffectByGroup(dataClip, groupType, i), value);
        }
    }

    /**
     * qEffect must not be null; the result is always 0, whether or not the sub item existed.
     */
    public static int destroySubItemIfExists(QEffect qEffect, int subType) {
        if (qEffect.getSubItemEffect(subType, 0.0f) != null) {
            qEffect.destorySubItemEffect(subType, 0.0f);
        }
        return 0;
    }

    /**
     * 100 is the fallback for a null effect, a missing overlay sub item or missing property data.
     */
    public static int getEffectAlpha(QEffect qEffect) {
        if (qEffect == null) {
            return 100;
        }
        QEffect overlaySubItem = getOverlaySubItem(qEffect, false);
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
     * Returns "" rather than null whenever no source is found, the name is empty, or the file does
     * not exist.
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
        return (TextUtils.isEmpty(str) || !FileUtils2.fileExists(str)) ? "" : str;
    }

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
        // trackGroup.version is used as the opacity value. Property 4164 gets it divided by 100
        // (80 becomes 0.8), while 4129 gets the raw value. Only the 4129 result is returned.
        qEffectPropertyData.mValue = trackGroup.version;
        subItemEffect.setProperty(4164, qEffectPropertyData.mValue / 100.0f);
        return subItemEffect.setProperty(4129, qEffectPropertyData);
    }

    public static int clearDefaultSubItem(QEffect qEffect) {
        try {
            // Any exception from the lookup or the destroy turns into 1.
            if (qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0.0f) != null) {
                qEffect.destorySubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0.0f);
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static EffectPosInfo getEffectPosInfo(QEffect qEffect, VeMSize veMSize) {
        if (qEffect == null) {
            return null;
        }
        EffectPosInfo buildPosInfo = buildPosInfo(qEffect.get3DTransformInfo(), veMSize);
        if (buildPosInfo == null) {
            return null;
        }
        // For index property 3, flips come from the first bubble text source, which must be a
        // QBubbleTextSource. Otherwise they come from properties 4122 and 4123, and a null
        // property leaves the buildPosInfo value unchanged.
        if (getIndexProperty(qEffect) == 3) {
            QMediaMulSource qMediaMulSource = (QMediaMulSource) qEffect.getProperty(4185);
            if (qMediaMulSource == null || qMediaMulSource.getSource() == null || qMediaMulSource.getSourceCount() == 0) {
                return buildPosInfo;
            }
            QBubbleTextSource qBubbleTextSource = (QBubbleTextSource) qMediaMulSource.getSource()[0];
            buildPosInfo.isHorFlip = qBubbleTextSource.getHorizontalReversal();
            buildPosInfo.isVerFlip = qBubbleTextSource.getVerticalReversal();
        } else {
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

    public static int setAnchorOffsetKeyFrames(QEffect qEffect, List<KeyAnchorOffset> list, VeMSize veMSize) {
        QKeyFrameCommonData qKeyFrameCommonData = new QKeyFrameCommonData();
        qKeyFrameCommonData.name = 9;
        QKeyFrameCommonData qKeyFrameCommonData2 = new QKeyFrameCommonData();
        qKeyFrameCommonData2.name = 10;
        QKeyFrameCommonData qKeyFrameCommonData3 = new QKeyFrameCommonData();
        qKeyFrameCommonData3.name = 11;
        // A null or empty list still sends all three tracks, with values left unset.
        if (list != null) {
            // Sorts the caller's list in place, so every track gets its keyframes in the same
            // order.
            Collections.sort(list);
            int size = list.size();
            if (size > 0) {
                qKeyFrameCommonData.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData2.values = new QKeyFrameCommonData.Value[size];
                qKeyFrameCommonData3.values = new QKeyFrameCommonData.Value[size];
                // Each keyframe feeds three parallel tracks (9, 10, 11 for x, y, z) at the same
                // index and timestamp. If one entry throws, its slot stays null in all tracks that
                // were not yet filled, and the loop goes on.
                for (int i = 0; i < size; i++) {
                    try {
                        KeyAnchorOffset keyAnchorOffset = list.get(i);
                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = keyAnchorOffset.relativeTime;
                        value.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.x, veMSize.width, 1);
                        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyAnchorOffset.relativeTime;
                        value2.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.y, veMSize.height, 1);
                        value2.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyAnchorOffset.relativeTime;
                        // z is scaled by the preview width, not the height.
                        value3.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.z, veMSize.width, 1);
                        value3.method = keyAnchorOffset.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handleAnchorOffsetKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Tracks are written in order and the first nonzero code stops the rest. Earlier tracks
        // keep the new data and later ones keep whatever they had.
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

    public static boolean setGroupMode(QEffect qEffect, int mode) {
        // Mode 2 sets group data 2 on and 1 off, mode 3 the reverse, and any other mode sets both
        // on. Group data 2 is written first; if the second write fails, the first stays applied.
        if (mode == 2) {
            QEffect.QEffectGroupData qEffectGroupData = qEffect.getEffectGroupData(2);
            qEffectGroupData.mValue = 1;
            if (setGroupData(qEffect, qEffectGroupData) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData2 = qEffect.getEffectGroupData(1);
            qEffectGroupData2.mValue = 0;
            return setGroupData(qEffect, qEffectGroupData2) == 0;
        } else if (mode == 3) {
            QEffect.QEffectGroupData qEffectGroupData3 = qEffect.getEffectGroupData(2);
            qEffectGroupData3.mValue = 0;
            if (setGroupData(qEffect, qEffectGroupData3) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData4 = qEffect.getEffectGroupData(1);
            qEffectGroupData4.mValue = 1;
            return setGroupData(qEffect, qEffectGroupData4) == 0;
        } else {
            QEffect.QEffectGroupData qEffectGroupData5 = qEffect.getEffectGroupData(2);
            qEffectGroupData5.mValue = 1;
            if (setGroupData(qEffect, qEffectGroupData5) != 0) {
                return false;
            }
            QEffect.QEffectGroupData qEffectGroupData6 = qEffect.getEffectGroupData(1);
            qEffectGroupData6.mValue = 1;
            return setGroupData(qEffect, qEffectGroupData6) == 0;
        }
    }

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
        // Same two writes as setSubItemOpacity, but on the given subtype instead of 2.
        subItemEffect.setProperty(4164, qEffectPropertyData.mValue / 100.0f);
        return subItemEffect.setProperty(4129, qEffectPropertyData);
    }

    public static int removeOverlaySubItem(QStoryboard qStoryboard, int groupType, int index) {
        QEffect storyboardEffect = getStoryboardEffect(qStoryboard, groupType, index);
        if (storyboardEffect == null) {
            return 1;
        }
        // Destroys subtype 15 without first checking that it exists. Only a missing storyboard
        // effect returns 1.
        storyboardEffect.destorySubItemEffect(15, 0.0f);
        return 0;
    }

    public static EffectPosInfo getKeyFramePosInfo(QEffect qEffect, int i) {
        QKeyFrameTransformData.Value keyframeValue = getKeyframeValue(qEffect, i);
        if (keyframeValue == null) {
            return null;
        }
        // The rotation is read before the rect check, but a null rect still returns null.
        Rect transformRect = getTransformRect(qEffect, keyframeValue);
        float rotation = getRotation(keyframeValue);
        if (transformRect == null) {
            return null;
        }
        EffectPosInfo effectPosInfo = new EffectPosInfo();
        effectPosInfo.save(RectUtil.toRectF(transformRect));
        effectPosInfo.setZDegree(rotation);
        return effectPosInfo;
    }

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
                        // center is first turned into a ratio of the preview size on a 10000
                        // scale, then scaled back, for x with width and y with height.
                        value.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.x, veMSize.width, 10000), veMSize.width, 1);
                        value.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyPosInfo.relativeTime;
                        value2.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.y, veMSize.height, 10000), veMSize.height, 1);
                        value2.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyPosInfo.relativeTime;
                        // z, like x, uses the preview width.
                        value3.floatValue = RectUtil.scaleFloatInverse(RectUtil.ratioValue(keyPosInfo.center.z, veMSize.width, 10000), veMSize.width, 1);
                        value3.method = keyPosInfo.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = toEasingInfo(keyPosInfo.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handlePosKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Same early stop as the anchor tracks: a failure leaves the three position tracks out of
        // step.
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
            // Special-type-one effects take their flips through applyBubbleText with the first
            // bubble in the list, so that list must not be empty.
            return applyBubbleText(qEffect, effectDataModel.getEffectPath(), effectPosInfo, effectDataModel.getScaleRotateViewState().mTextBubbleInfo.mTextBubbleList.get(0));
        }
        // Horizontal flip is written first; vertical is skipped when it fails.
        int property = qEffect.setProperty(4122, effectPosInfo.isHorFlip);
        if (property != 0) {
            return property;
        }
        return qEffect.setProperty(4123, effectPosInfo.isVerFlip);
    }

    public static EffectPosInfo getStoryboardPosInfo(QStoryboard qStoryboard, int groupType, int index, int position) {
        QEffect effectByGroupInStoryboard = getEffectByGroupInStoryboard(qStoryboard, groupType, index);
        // Only group A effects use the keyframe position at the given time. Other groups ignore
        // position and read the static transform.
        if (EffectConstants.isTypeGroupA(groupType)) {
            return EffectKeyFrameUtils.getPosInfo(effectByGroupInStoryboard, position, StoryboardUtils.getPreviewSize(qStoryboard));
        }
        return getEffectPosInfo(effectByGroupInStoryboard, StoryboardUtils.getPreviewSize(qStoryboard));
    }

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
                        // Rotation values are passed through without scaling, unlike position and
                        // anchor offset.
                        value.floatValue = keyRotationInfo.rotation.x;
                        value.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 0;
                        value.easingInfo = toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData.values[i] = value;
                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = keyRotationInfo.relativeTime;
                        value2.floatValue = keyRotationInfo.rotation.y;
                        value2.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 0;
                        value2.easingInfo = toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData2.values[i] = value2;
                        QKeyFrameCommonData.Value value3 = new QKeyFrameCommonData.Value();
                        value3.ts = keyRotationInfo.relativeTime;
                        value3.floatValue = keyRotationInfo.rotation.z;
                        value3.method = keyRotationInfo.isCurvePath ? 3 : 1;
                        value3.offsetOpcodeType = 0;
                        value3.easingInfo = toEasingInfo(keyRotationInfo.mKeyBezierCurve);
                        qKeyFrameCommonData3.values[i] = value3;
                    } catch (Exception e) {
                        Log.e("QEEffectUtils", "handleRotateKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        // The first failing track stops the rest; earlier tracks stay written.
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

    public static int setRepeatAndRange(QEffect qEffect, boolean repeat, QRange qRange) {
        int property = qEffect.setProperty(4338, repeat);
        if (property != 0) {
            return property;
        }
        // A null range leaves the existing range untouched, and the repeat result is returned.
        if (qRange != null) {
            return qEffect.setProperty(4339, qRange);
        }
        return property;
    }

    /**
     * 设置文字变换关键帧 . x y，缩放， 旋转， 缓动
     */
    public static int applyEffectModel(QEffect qEffect, EffectDataModel dataModel, Rect range, VeMSize streamSize) {

        int ret = 2;

        // Returns 2 if any argument is null. For groups outside group A it returns 0 without
        // touching the effect, and range is only checked for null.
        if (qEffect != null && dataModel != null && range != null) {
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

        // With no key frames, or with showDebugRect set, only property 4197 is set to true and no
        // key frames are sent. keyFrames itself must be non-null.
        if (dataModel.keyFrames.size() == 0 || showDebugRect) {
            errCode = qEffect.setProperty(4197, Boolean.TRUE);
            return errCode;
        }

        int count = dataModel.keyFrames.size();

        List<KeyPosInfo> keyPosInfoList = new ArrayList<>();
        List<KeyScaleInfo> keyScaleInfoList = new ArrayList<>();
        List<KeyRotationInfo> keyRotationInfoList = new ArrayList<>();


        for (int i = 0; i < count; i++) {
            KeyFrameRange frameRange = dataModel.keyFrames.get(i);

            keyPosInfoList.add(frameRange.getPosition());
            keyScaleInfoList.add(frameRange.getScale());
            keyRotationInfoList.add(frameRange.getRotation());
        }

        // Order is position, rotation, then scale. The first non-zero code is returned and the
        // later kinds are not applied.
        errCode = setPosKeyFrames(qEffect, keyPosInfoList, streamSize);
        if (errCode != 0) {
            return errCode;
        }
        errCode = setRotationKeyFrames(qEffect, keyRotationInfoList);
        if (errCode != 0) {
            return errCode;
        }
        errCode = setScaleKeyFrames(qEffect, keyScaleInfoList);
        return errCode;
    }

    /**
     * 以整体变换数据设置关键帧
     */
    public static int setTransformKeyFrames(QEffect qEffect, EffectDataModel dataModel, boolean showDebugRect, VeMSize streamSize) {
        if (qEffect == null || dataModel == null) {
            return 2;
        }

        int count = dataModel.keyFrames.size();
        if (count == 0 || showDebugRect) {
            return qEffect.setProperty(4197, Boolean.TRUE);
        }

        new Rect(dataModel.keyFrames.get(0).bounds);
        QKeyFrameTransformData transformData = new QKeyFrameTransformData();
        transformData.values = new QKeyFrameTransformData.Value[count];
        for (int i = 0; i < count; i++) {
            KeyFrameRange frameRange = dataModel.keyFrames.get(i);
            transformData.values[i] = new QKeyFrameTransformData.Value();
            QKeyFrameTransformData.Value value = transformData.values[i];
            value.ts = frameRange.relativeTime;
            // The cast truncates the centre toward zero, so 120.7 becomes 120. Values keep the
            // order of keyFrames and are not sorted here.
            value.x = (int) frameRange.getPosX();
            value.y = (int) frameRange.getPosY();
            value.widthRatio = frameRange.getScaleX();
            value.heightRatio = frameRange.getScaleY();
            value.rotation = frameRange.getRotationZ();
        }
        return qEffect.setProperty(4198, transformData);
    }

    public static int setScaleKeyFrames(QEffect qEffect, List<KeyScaleInfo> keyScaleInfoList) {
        QKeyFrameCommonData scaleX = new QKeyFrameCommonData();
        scaleX.name = 0;

        QKeyFrameCommonData scaleY = new QKeyFrameCommonData();
        scaleY.name = 1;

        QKeyFrameCommonData scaleZ = new QKeyFrameCommonData();
        scaleZ.name = 2;

        if (keyScaleInfoList != null) {
            // Sorts the caller's list in place before the values are built.
            Collections.sort(keyScaleInfoList);
            int listCount = keyScaleInfoList.size();
            if (listCount > 0) {
                scaleX.values = new QKeyFrameCommonData.Value[listCount];
                scaleY.values = new QKeyFrameCommonData.Value[listCount];
                scaleZ.values = new QKeyFrameCommonData.Value[listCount];

                // All three channels share the timestamp, method (3 for a curve path, otherwise 1)
                // and easing of one key frame. Only the x, y or z scale differs. If one entry
                // throws, its slot in every channel is left null and the loop goes on.
                for (int i = 0; i < listCount; i++) {
                    try {
                        KeyScaleInfo scaleInfo = keyScaleInfoList.get(i);

                        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
                        value.ts = scaleInfo.relativeTime;
                        value.floatValue = scaleInfo.scale.x;
                        value.offsetValue = 1.0f;
                        value.method = scaleInfo.isCurvePath ? 3 : 1;
                        value.offsetOpcodeType = 1;
                        value.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleX.values[i] = value;

                        QKeyFrameCommonData.Value value1 = new QKeyFrameCommonData.Value();
                        value1.ts = scaleInfo.relativeTime;
                        value1.floatValue = scaleInfo.scale.y;
                        value1.offsetValue = 1.0f;
                        value1.method = scaleInfo.isCurvePath ? 3 : 1;
                        value1.offsetOpcodeType = 1;
                        value1.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleY.values[i] = value1;

                        QKeyFrameCommonData.Value value2 = new QKeyFrameCommonData.Value();
                        value2.ts = scaleInfo.relativeTime;
                        value2.floatValue = scaleInfo.scale.z;
                        value2.offsetValue = 1.0f;
                        value2.method = scaleInfo.isCurvePath ? 3 : 1;
                        value2.offsetOpcodeType = 1;
                        value2.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
                        scaleZ.values[i] = value2;
                    } catch (Exception e) {
                        Log.e(TAG, "handleScaleKeyFrame exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        // Channels are sent X, Y, then Z, and the first non-zero code stops the rest. A null or
        // empty list still sends all three channels, just with no values.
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

    public static void applyEasingInfo(BaseKeyFrame baseKeyFrame, QKeyFrameTransformData.EasingInfo easingInfo) {
        if (easingInfo != null) {
            QBezierCurve[] curves = easingInfo.curves;
            setBezierCurve(baseKeyFrame, curves);

            // If curves is null or empty, setBezierCurve leaves the earlier mKeyBezierCurve in
            // place, and its id is still overwritten with this easing id.
            if (baseKeyFrame.mKeyBezierCurve != null) {
                baseKeyFrame.mKeyBezierCurve.id = easingInfo.id;
            }
        }
    }

    public static void setBezierCurve(BaseKeyFrame basekeyFrame, QBezierCurve[] bezierCurves) {
        if (bezierCurves != null && bezierCurves.length > 0) {
            KeyBezierCurve bezierCurve = new KeyBezierCurve();
            // Only the first curve is kept. Points are copied into new QPoint objects, and a null
            // point leaves that field at the KeyBezierCurve default.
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
        // qEffect must be non-null. Returns null when there are no sources or when source 0 is not
        // a QBubbleTextSource, since textSrcTmp is set only from index 0.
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

                // Shadow counts as enabled only when blur or a shift is positive, so negative
                // shifts alone leave it off while the values are still copied.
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

        if (textSrcTmp == null) {
            return null;
        }


        TextBubbleInfo bubbleInfo = new TextBubbleInfo();
        bubbleInfo.mTextBubbleList = itemLst;
        bubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textSrcTmp.bubbleTemplateID);

        Object isRealTextObj = qEffect.getProperty(4126);
        // isAnimOn is the inverse of the Boolean under 4126. Any other value leaves the
        // TextBubbleInfo default.
        if (isRealTextObj instanceof Boolean) {
            boolean isRealTextStyle = (boolean) isRealTextObj;
            bubbleInfo.isAnimOn = !isRealTextStyle;

        }


        QBubbleTemplateInfo bubbleTemplateInfo = null;
        String templatePath = TemplateListenerHelper.getTemplateName(textSrcTmp.bubbleTemplateID);
        QStyle streamStyle = null;

        int mCurrentLayoutMode = QUtils.getLayoutMode(streamSize.width, streamSize.height);
        int curLcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());

        // The style is built for the layout mode of streamSize and destroyed once the template
        // info is read. If creation fails, no default text or colour is filled in.
        if (!TextUtils.isEmpty(templatePath)) {
            streamStyle = new QStyle();
            if (streamStyle.create(templatePath, null, mCurrentLayoutMode) != 0) {
                streamStyle.destroy();
                streamStyle = null;
            }
        }

        if (streamStyle != null) {
            bubbleTemplateInfo = streamStyle.getBubbleTemplateInfo(EngineFacade.getQEngine(), curLcid, streamSize.width, streamSize.height);
            streamStyle.destroy();
        }

        if (bubbleTemplateInfo != null) {
            for (TextBubbleInfo.TextBubbleItem textItem : itemLst) {
                // Every item gets the same template default text and colour.
                textItem.defaultText = bubbleTemplateInfo.mTextDefaultString;
                textItem.defaultTextColor = bubbleTemplateInfo.mTextColor;
            }
        }

        return bubbleInfo;
    }


    public static List<SubPluginInfo> getSubPluginInfos(QEffect qEffect, boolean hasSubUserData, float volumeVal) {
        List<SubPluginInfo> list = new ArrayList<>();
        if (qEffect == null) {
            return list;
        }
        // Sub item type 15 is looked up before type 4, so the list keeps that order. Types with no
        // sub effect or no plugin info are skipped.
        QEffect subEffect = EffectUtils.getSubItemEffect(qEffect, 15, 0.0f);
        if (subEffect != null) {
            SubPluginInfo subPluginInfo = EffectUtils.getSubPluginInfo(subEffect);
            if (subPluginInfo != null) {
                list.add(subPluginInfo);
            }
        }
        QEffect subEffect2 = EffectUtils.getSubItemEffect(qEffect, 4, 0.0f);
        if (subEffect2 != null) {
            SubPluginInfo subPluginInfo2 = EffectUtils.getSubPluginInfo(subEffect2);
            if (subPluginInfo2 != null) {
                list.add(subPluginInfo2);
            }
        }
        return list;
    }


    /**
     * Returns 1 for a null clip or any failed step, and 0 once the effect is inserted and its trim
     * range is set.
     */
    public static int addClipEffect(QClip clip, String filePath, int srcPosition, int srcLength, int trimPosition, int trimLength, int mTemplateId) {
        if (clip == null) {
            return 1;
        }

        removeAllEffects(clip, 1);

        QEffect qStickEffect = new QEffect();

        int err = addSubItemEffectWithDefaults(qStickEffect, 3, 1, filePath);

        if (err != 0) {
            return 1;
        }
        // set media source
        err = qStickEffect.setProperty(4111, new QMediaSource(0, false, filePath));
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

        // The range is set only after the effect is in the clip, so a failure here must remove it
        // from the clip before destroying it. A negative trimLength has already been widened to
        // Integer.MAX_VALUE, so -1 means the range runs from trimPosition to the end.
        int result = qStickEffect.setProperty(4315, new QRange(trimPosition, trimLength));
        if (result != 0) {
            clip.removeEffect(qStickEffect);
            qStickEffect.destory();
            return 1;
        }
        return result;
    }

    public static void setClipsOpacity(QStoryboard project, VeMSize streamSize, float opacity) {
        // Sets 4314 on every group 11 effect of the data clip. Return codes from setProperty are
        // ignored.
        int nEffectCount = getEffectCountByGroup(project.getDataClip(), 11);
        if (nEffectCount <= 0) {
            return;
        }
        int i = 0;
        while (i < nEffectCount) {
            QEffect qEffect = getClipEffectByGroup(project.getDataClip(), 11, i);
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
        // A missing or false flag gives null.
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
        if (effect != null && range != null) {
            // Returns 2 when either argument is null, and otherwise the engine code for 4098.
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

        // The fade is the smallest of 10000 ms, fullRange and fadeTime in ms (truncated). For
        // example, fadeTime 2.5 with fullRange 1800 gives 1800, and fadeTime 0.25 with fullRange
        // 5000 gives 250.
        int duration = Math.min(Math.min(10000, fullRange), (int) (fadeTime * 1000));

        // A fade in runs 0 to 100 under 4116, and a fade out runs 100 to 0 under 4117. Each call
        // sets only one side.
        if (isFadeIn) {
            ret = qeffect.setProperty(4116,
                    new QFade(duration, 0, 100));
        } else {
            ret = qeffect.setProperty(4117,
                    new QFade(duration, 100, 0));
        }
        Log.e(TAG, "setEffectFadeDuration: " + duration + "," + isFadeIn + "," + ret);
        return ret;
    }

    public static QRect getTransformRect(QEffect qEffect) {
        QRect rect = null;
        // Picks the key frame with the largest widthRatio and returns null when the effect has no
        // transform data.
        QKeyFrameTransformData.Value value = getMaxTransformValue(qEffect);
        if (value == null) {
            return rect;
        }

        QRect streamRect = (QRect) qEffect.getProperty(4208);

        rect = getKeyFrameRect(value, streamRect);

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

        // heightRatio is not compared, and on equal widthRatio the earliest value stays because
        // the test is strict.
        for (QKeyFrameTransformData.Value v : values) {
            if (v.widthRatio > value.widthRatio) {
                value = v;
            }
        }
        return value;
    }

    public static int getVolume(QEffect effect) {
        if (effect == null) {
            return 0;
        }
        // A null effect gives 0, while a missing or empty gain gives 100. Otherwise the first
        // channel is scaled and truncated, so 0.755 becomes 75.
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
        int ret = ensureSubItemEffect(qEffect);
        if (ret != 0) {
            return ret;
        }

        // Only set media source when switch to a new sub item effect/template
        QEffect qSubItemEffect = qEffect.getSubItemEffect(QEffect.getSubItemType(fxId), 0);
        if (qSubItemEffect == null) {
            // Create and add sub item effect
            ret = addSubItemMediaByType(qEffect, fxId, templatePath);
            if (ret != 0) {
                return ret;
            }
        }

        // Read the sub item again, since the first lookup was null when addSubItemMediaByType had
        // to create it.
        qSubItemEffect = qEffect.getSubItemEffect(QEffect.getSubItemType(fxId), 0);

        // "id":1  red U8
        // "id":2  green U8
        // "id":3  blue U8
        // "id":4  level U8 ( n*40 )
        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
        if (hasColor) {
            data.mID = 1;
            // Only argbColors[0] is read, and alpha is dropped. For 0xFF336699 the ids 1, 2 and 3
            // get 0x33 (51), 0x66 (102) and 0x99 (153). The array must be non-null and non-empty
            // whenever hasColor is true.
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
            // The level is scaled by 40, so intensityLevel 3 is sent as 120.
            data.mValue = intensityLevel * 40;
            ret = qSubItemEffect.setProperty(4129, data);
            if (ret != 0) {
                return ret;
            }
        }

        // "id":6  enable(true/false) U8
        data.mID = 6;
        // Id 6 is written whether or not hasColor is set: 100 turns the colour on and 0 turns it
        // off, so a call without colour still clears an earlier colour.
        data.mValue = hasColor ? 100 : 0;
        ret = qSubItemEffect.setProperty(4129, data);
        return ret;
    }

    public static int setEffectFlags(QEffect qEffect, boolean isClipExportEffect, boolean isStandalone) {
        int ret = 2;

        if (qEffect == null) {
            return ret;
        }

        // The range under 4108 is read before any flag is written and is then passed on as 4339.
        // The writes stop at the first non-zero code.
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
        Object data = effect.getProperty(4316);
        // Never returns null: a null effect or a missing property gives "".
        return null != data ? (String) data : "";
    }

    public static boolean hasText(QStoryboard project) {
        if (project == null) return false;
        boolean mHasTextStickerEffect = false;
        int count = project.getClipCount();
        for (int index = 0; index < count; index++) {
            // A clip counts when track 61 or 60 has a non-empty key or title. Only if no clip
            // matches are the group 20 effects checked for curve info with a key or title.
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
            List<EffectDataModel> effectDataModels = EffectDao.getEffectList(project, 20);
            for (EffectDataModel textDataMode : effectDataModels) {
                if (textDataMode == null) {
                    continue;
                }
                TrackGroup curveInfo = textDataMode.getCurveInfo();
                if (curveInfo == null) {
                    continue;
                }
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
        TextAnimInfo textAnimInfo = new TextAnimInfo();
        if (qEffect == null) {
            return textAnimInfo;
        }

        // Attach index 2 is the in animation, 3 the out and 1 the hover. A null effect gives a
        // default TextAnimInfo.
        textAnimInfo.setInAnimId(qEffect.getTextAttachID(2));
        textAnimInfo.setOutAnimId(qEffect.getTextAttachID(3));
        textAnimInfo.setHoverAnimId(qEffect.getTextAttachID(1));

        textAnimInfo.setInAnimDuration(qEffect.getTextAttachDuration(2));
        textAnimInfo.setOutAnimDuration(qEffect.getTextAttachDuration(3));
        textAnimInfo.setHoverAnimDuration(qEffect.getTextAttachDuration(1));


        return textAnimInfo;
    }


    public static boolean hasTemplateGroupItems(String stylePath) {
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
        if (mEffect == null || coord == null) {
            return errCode;
        }
        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
        data.mID = 1;
        // Row goes as id 1 and column as id 2. A null effect or coordinate returns 2, and an empty
        // filePath skips ids 3 and 4.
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
                errCode = mEffect.setProperty(4129, data);
            }
        }
        return errCode;
    }

    //设置mask效果。需要先判断是否支持，然后判断mask子效果是否存在，不存在则先创建subItem
    public static int setMask(QEffect qEffect, EffectMaskInfo maskInfo, boolean reload) {
        if (qEffect == null) {
            return 2;
        }

        if (maskInfo == null || maskInfo.maskType == EffectMaskInfo.MaskType.MASK_NONE) {
            qEffect.destorySubItemEffect(4, 0.0f);
            return 0;
        }

        QEffect maskEffect = getOverlaySubItem(qEffect, true);
        if (maskEffect == null) {
            return 4;
        }

        QEffect mask = qEffect.getSubItemEffect(4, 0.0f);

        boolean isDurationMode = EffectConstants.isSpecialTypeOne(
                EffectConstants.getEffectTypeProperty(qEffect));

        // The mask sub-item is rebuilt when it is absent or when reload is set. Its effect mode
        // follows the parent's duration-mode check, and it is read back from the same layer 0.
        if ((mask == null) || reload) {
            QEffect.QEffectSubItemSource qEffectSubItemSource = new QEffect.QEffectSubItemSource();
            qEffectSubItemSource.m_fLayerID = 0.0f;
            qEffectSubItemSource.m_nEffctSubType = 4;
            qEffectSubItemSource.m_nFrameType = 1;
            qEffectSubItemSource.m_mediaSource = new QMediaSource(
                    0,
                    false,
                    app.effects.EffectConstants.getMaskPath(maskInfo.maskType));
            qEffectSubItemSource.m_nEffectMode = EffectConstants.toInt(isDurationMode);

            qEffect.setSubItemSource(qEffectSubItemSource);

            mask = qEffect.getSubItemEffect(4, qEffectSubItemSource.m_fLayerID);
        }

        if (mask == null) {
            return 4;
        }

        // Center x
        QStyle.QEffectPropertyData propData = new QStyle.QEffectPropertyData();
        propData.mID = 1;
        // The center is offset by 10000 after doubling, so centerX 0 maps to 10000 and centerX
        // 1500 gives 13000 before clampValue; the int cast truncates toward zero after the
        // doubling.
        propData.mValue = clampValue((int) (maskInfo.centerX * 2) + 10000);
        mask.setProperty(4129, propData);

        // Center y
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 2;
        // Same mapping as the x center: centerY -2000 gives -4000 + 10000 = 6000 before
        // clampValue.
        propData.mValue = clampValue((int) (maskInfo.centerY * 2) + 10000);
        mask.setProperty(4129, propData);

        // Radius y
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 3;
        // Radii are only doubled, with no offset or clamp, so radiusY 2500 is sent as 5000.
        propData.mValue = (int) (maskInfo.radiusY * 2);
        mask.setProperty(4129, propData);

        // Radius x
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 4;
        propData.mValue = (int) (maskInfo.radiusX * 2);
        mask.setProperty(4129, propData);

        // Rotation
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 5;
        // The normalized angle is scaled by 100 and truncated, so a normalized 45.678 is sent as
        // 4567.
        propData.mValue = (int) (normalizeAngle(maskInfo.rotation) * 100.0f);
        mask.setProperty(4129, propData);

        // Softness
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 6;
        propData.mValue = maskInfo.getSoftness();
        mask.setProperty(4129, propData);

        // Both branches set reverse as property 7; only rectangles also get the corner rounding as
        // property 8, which is then the returned call.
        if (maskInfo.maskType == EffectMaskInfo.MaskType.MASK_RECTANGLE) {
            // Reverse
            propData = new QStyle.QEffectPropertyData();
            propData.mID = 7;
            propData.mValue = maskInfo.reverse ? 100 : 0;
            mask.setProperty(4129, propData);

            // Rect round
            propData = new QStyle.QEffectPropertyData();
            propData.mID = 8;
            propData.mValue = maskInfo.rectRound;
            return mask.setProperty(4129,
                    propData);
        } else {
            // Reverse
            propData = new QStyle.QEffectPropertyData();
            propData.mID = 7;
            propData.mValue = maskInfo.reverse ? 100 : 0;
            return mask.setProperty(4129,
                    propData);
        }
    }

    /**
     * Always replaces the type-15 sub-item source on layer 0, then writes value as property 1.
     * Returns 1 for a null effect.
     */
    public static int applySourceValue(QEffect qEffect, String content, int value) {
        if (qEffect == null) {
            return 1;
        }

        QEffect.QEffectSubItemSource subItemSource = new QEffect.QEffectSubItemSource();
        subItemSource.m_fLayerID = 0.0f;
        subItemSource.m_nEffectMode = 0;
        subItemSource.m_nEffctSubType = 15;
        subItemSource.m_nFrameType = 1;
        subItemSource.m_mediaSource = new QMediaSource(0, false, content);

        qEffect.setSubItemSource(subItemSource);

        QEffect sourceEffect = qEffect.getSubItemEffect(15, subItemSource.m_fLayerID);

        QStyle.QEffectPropertyData propertyData = new QStyle.QEffectPropertyData();
        propertyData.mID = 1;
        propertyData.mValue = value;
        return sourceEffect.setProperty(
                4129,
                propertyData);
    }

    public static boolean fixAudioLayers(QStoryboard qStoryboard,
                                         int groupId, float start) {
        if (qStoryboard == null) {
            return false;
        }

        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectUtils.getEffectCountByGroup(qClip, groupId);
        // Effects are visited from the last index down. The pass stops with false at the first
        // null effect or the first failed setSpeed.
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("fixAudioEffectLayer", "Theme qEffect == null");
                return false;
            }

            boolean track = false;
            Object objProp = qEffect.getProperty(4128);
            // A non-null value of property 4128 must be a Boolean. Effects with it set to true
            // keep their value and are skipped.
            if (objProp != null && ((Boolean) objProp).booleanValue()) {
                track = true;
            }
            if (!track) {
                // start grows by positionEpsilon before every call, so successive effects get
                // start+e, start+2e and so on. Only the local copy changes; the caller's start is
                // untouched.
                if (EffectUtils.setSpeed(qEffect, start += EffectTimelineUtils.positionEpsilon) != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public static int getEffectValue(QStoryboard qStoryboard,
                                     int groupId, int index) {
        QEffect qEffect = EffectUtils.getStoryboardEffect(qStoryboard, groupId, index);
        return EffectUtils.getVolume(qEffect);
    }

    /**
     * Writes anchor x, y and z to keyframe channels 9, 10 and 11 at the same time. z is scaled by
     * the width, like x. The first nonzero code is returned, and channels already written stay in
     * place.
     */
    public static int setAnchorKeyFrames(QEffect qEffect, KeyAnchorOffset keyAnchorOffset,
                                         VeMSize size) {
        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
        value.ts = keyAnchorOffset.relativeTime;
        value.floatValue = RectUtil.scaleFloatInverse(
                keyAnchorOffset.anchorOffset.x, size.width, 1);
        // Curved paths use method 3; all other keyframes use method 1.
        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
        value.offsetOpcodeType = 0;
        value.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

        int ret = qEffect.insertOrReplaceKeyFrameCommonValue(9, value);
        if (ret != 0) {
            return ret;
        }

        value = new QKeyFrameCommonData.Value();
        value.ts = keyAnchorOffset.relativeTime;
        value.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.y, size.height, 1);
        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
        value.offsetOpcodeType = 0;
        value.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

        ret = qEffect.insertOrReplaceKeyFrameCommonValue(10, value);
        if (ret != 0) {
            return ret;
        }

        value = new QKeyFrameCommonData.Value();
        value.ts = keyAnchorOffset.relativeTime;
        value.floatValue = RectUtil.scaleFloatInverse(
                keyAnchorOffset.anchorOffset.z, size.width, 1);
        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
        value.offsetOpcodeType = 0;
        value.easingInfo = toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

        return qEffect.insertOrReplaceKeyFrameCommonValue(11, value);
    }

    /**
     * Looks the effect up by group and index, while setEffectFade looks it up by unique id.
     */
    public static int setEffectPosition(QStoryboard qStoryboard, int nGroupID, int nEffectIndex,
                                        float start, float duration, int auto) {
        return EffectUtils.setFitInfo(EffectUtils.getEffectByGroupInStoryboard(qStoryboard,
                nGroupID, nEffectIndex), start, duration, auto);
    }

    public static int setEffectSourceAt(QStoryboard qStoryboard, int nGroupID, int nEffectIndex,
                                        String content, int value, boolean hideWhenEmpty) {
        QEffect qEffect = EffectUtils.getStoryboardEffect(qStoryboard, nGroupID, nEffectIndex);
        if (qEffect == null) {
            return 1;
        } else if (hideWhenEmpty && TextUtils.isEmpty(content)) {
            qEffect.destorySubItemEffect(15, 0.0f);
            return 0;
        } else {
            return applySourceValue(qEffect, content, value);
        }
    }

    /**
     * The removal is attempted only when isDummyAudioEncoded returns true. The result is true only
     * if that removal also returns 0.
     */
    public static boolean isRecordEffectValid(QStoryboard storyboard, QEffect effect,
                                              int groupId, int index) {
        return isDummyAudioEncoded(effect) && removeStoryboardEffect(storyboard, groupId, index) == 0;
    }

    /**
     * The result holds a single attribute with id 1, named after the audio gain uniform and
     * carrying that name's keyframe attributes.
     */
    public static SubPluginInfo getMusicTemplateInfo(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        SubPluginInfo subPluginInfo = new SubPluginInfo(
                "EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem attr = new SubPluginAttriItem();
        attr.name = ShaderUniforms.INSTANCE
                .getAudioGain();
        attr.id = 1;
        subPluginInfo.attributeList.add(attr);
        attr.keyAttriList = EffectKeyFrameUtils.getKeyframeAttributes(
                qEffect, attr.name);
        return subPluginInfo;
    }

    /**
     * Returns 2 for null input, a missing effect file or a negative source or destination
     * position, and 1 when there is no data clip. Any other failure returns the engine code.
     */
    public static int addAudioEffect(QStoryboard qStoryboard, EffectDataModel llrModel) {
        if (qStoryboard == null
                || llrModel == null
                || !FileUtils2.fileExists(llrModel.getEffectPath())
                || llrModel.getDestVeRange().getPosition() < 0
                || llrModel.getSrcVeRange().getPosition() < 0) {
            return 2;
        }
        QClip qClip = qStoryboard.getDataClip();
        if (qClip == null) {
            return 1;
        }
        QEffect qEffect = new QEffect();
        int retCode = EffectUtils.createEffect(
                qEffect, 3,
                llrModel.groupId,
                EffectConstants.getParamCategory(llrModel.groupId),
                llrModel.effectLayerId,
                llrModel.getEffectPath());
        if (retCode != 0) {
            return retCode;
        }
        retCode = qEffect.setProperty(4302,
                llrModel.getUniqueId());
        if (retCode != 0) {
            qEffect.destory();
            return retCode;
        }
        retCode = qEffect.setProperty(4210, Boolean.TRUE);
        if (retCode != 0) {
            qEffect.destory();
            return retCode;
        }

        if (llrModel.audioInfo != null) {
            setEffectValue(qEffect, llrModel.audioInfo.soundTone);
        }

        // Before this insert, a failure only destroys the effect. From here on, every failure path
        // also removes it from the clip first.
        retCode = qClip.insertEffect(qEffect);
        if (retCode != 0) {
            qEffect.destory();
            return retCode;
        }

        if (1 == llrModel.groupId
                || 62 == llrModel.groupId
                || 4 == llrModel.groupId
                || 11 == llrModel.groupId
                || 52 == llrModel.groupId) {
            retCode = applyAlpha(qEffect, llrModel.speed, llrModel.keepTone);
            if (0 != retCode) {
                qClip.removeEffect(qEffect);
                qEffect.destory();
                return retCode;
            }
        }

        retCode = applyAudioModel(
                qEffect, llrModel,
                StoryboardUtils.getPreviewSize(qStoryboard));
        if (retCode != 0) {
            qClip.removeEffect(qEffect);
            qEffect.destory();
            return retCode;
        }

        // 设置默认音量
        QAudioGain gain = (QAudioGain) qEffect.getProperty(4209);
        if (gain == null) {
            //error, set default
            llrModel.audioVolume = 0;
        } else {
            // Gain is stored as a fraction and kept as a percent: gain[0] of 0.8 gives audioVolume
            // 80. A missing gain gives 0, and videoVolume always mirrors audioVolume.
            llrModel.audioVolume = (int) (gain.gain[0] * 100);
        }
        llrModel.videoVolume = llrModel.audioVolume;

        if (1 == llrModel.groupId
                || 62 == llrModel.groupId
                || 52 == llrModel.groupId) {
            retCode = qEffect.setProperty(4146, 0);
            if (retCode != 0) {
                qClip.removeEffect(qEffect);
                qEffect.destory();
                return retCode;
            }

            if (52 == llrModel.groupId) {
                // For group 52, audioInfo is dereferenced here, so it must be non-null.
                retCode = setFlagEnabled(qEffect, llrModel.audioInfo.isRemoveNoise);
                if (retCode != 0) {
                    qClip.removeEffect(qEffect);
                    qEffect.destory();
                    return retCode;
                }
            }
        }

        // A negative destination length means the effect runs to the end of the storyboard: a
        // 30000 storyboard with position 5000 gives 25000.
        int duration = llrModel.getDestVeRange().getLength();
        if (duration < 0) {
            duration = qStoryboard.getDuration() - llrModel.getDestVeRange().getPosition();
        }
        // audioInfo is dereferenced unconditionally here, so every model reaching this point must
        // carry it.
        retCode = EffectUtils.setFitInfo(
                qEffect,
                llrModel.audioInfo.fadeInDuration,
                llrModel.audioInfo.fadeOutDuration,
                duration);
        if (retCode != 0) {
            qClip.removeEffect(qEffect);
            qEffect.destory();
            return retCode;
        }

        // Only group 1 models are bound to their engine effect.
        if (llrModel.groupId == 1) {
            EffectUtils.bindModel(llrModel, qEffect);
        }

        ClipAttributeUtils.setEffectAttribute(llrModel.effectAttribute, qEffect);
        return 0;
    }

    public static int setEffectFade(QStoryboard qStoryboard, EffectDataModel llrModel,
                                    float start, float duration, int autoReverse) {
        return EffectUtils.setFitInfo(
                EffectUtils.getEffectByUuidInStoryboard(
                        qStoryboard, llrModel.getUniqueId()),
                start,
                duration,
                autoReverse);
    }

    public static boolean changeEffectFlag(QEffect qEffect, boolean enabled) {
        if (qEffect != null) {
            Object var = qEffect.getProperty(4125);
            // XOR makes this true only when the stored Boolean differs from enabled. A missing or
            // non-Boolean value, an equal value, or a failed set all return false.
            if ((var instanceof Boolean) && ((Boolean) var).booleanValue() ^ enabled) {
                if (qEffect.setProperty(4125, Boolean.valueOf(enabled))
                        == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void fixEffects(QStoryboard qStoryboard, int groupId) {
        // qStoryboard is dereferenced without a check, so it must be non-null.
        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectUtils.getEffectCountByGroup(qClip, groupId);
        // The loop walks from the last index down, so if isRecordEffectValid drops the effect at
        // index, the lower indices still to visit keep their positions. The first null effect ends
        // the whole pass.
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("fixEffect", "Theme qEffect == null");
                return;
            }

            fillEffectTemplateInfo(qStoryboard, qEffect, groupId);
            clampEffectRange(qStoryboard, qEffect, groupId);
            if (!isRecordEffectValid(qStoryboard, qEffect, groupId, index)) {
                qEffect.setProperty(4210, Boolean.TRUE);
                LogUtils.d("changeRecordGroupId",
                        " before use groupId = " + groupId);
                logRecordGroupChange(qStoryboard, qEffect, groupId, index);
                if (1 == groupId) {
                    Object propertyObj = qEffect.getProperty(4187);
                    String connectAudio = null;
                    // Range 4187 counts as unset when it is missing or exactly (0,0). Ranges 4112
                    // and 4315 also treat (0,-1) as unset.
                    if (propertyObj == null
                            || ((propertyObj instanceof QRange)
                            && ((QRange) propertyObj).get(0) == 0
                            && ((QRange) propertyObj).get(1) == 0)) {
                        connectAudio = getEffectSourcePath(qStoryboard, qEffect);
                        VeRange mediaRange = null;
                        if (TextUtils.isEmpty(connectAudio)) {
                            mediaRange = new VeRange(0, qStoryboard.getDuration());
                        } else {
                            // A media duration of 0 or less falls back to the storyboard duration,
                            // so the range is never built with a non-positive length.
                            int duration = MediaFileUtils.getMediaDuration(connectAudio);
                            if (duration <= 0) {
                                duration = qStoryboard.getDuration();
                            }
                            mediaRange = new VeRange(0, duration);
                        }

                        qEffect.setProperty(4187,
                                RangeUtil.toQRange(mediaRange));
                    }

                    propertyObj = qEffect.getProperty(4112);
                    if (propertyObj == null
                            || ((propertyObj instanceof QRange)
                            && ((QRange) propertyObj).get(0) == 0
                            && (((QRange) propertyObj).get(1) == 0
                            || ((QRange) propertyObj).get(1) == -1))) {

                        // The source path is looked up at most once per effect. The value found
                        // for 4187 is reused here.
                        if (TextUtils.isEmpty(connectAudio)) {
                            connectAudio = getEffectSourcePath(qStoryboard, qEffect);
                        }
                        VeRange mediaRange = null;
                        if (TextUtils.isEmpty(connectAudio)) {
                            mediaRange = new VeRange(0, qStoryboard.getDuration());
                        } else {
                            int duration = MediaFileUtils.getMediaDuration(connectAudio);
                            if (duration <= 0) {
                                duration = qStoryboard.getDuration();
                            }
                            mediaRange = new VeRange(0, duration);
                        }
                        qEffect.setProperty(4112,
                                RangeUtil.toQRange(mediaRange));
                    }

                    propertyObj = qEffect.getProperty(4315);
                    if (propertyObj == null
                            || ((propertyObj instanceof QRange)
                            && ((QRange) propertyObj).get(0) == 0
                            && (((QRange) propertyObj).get(1) == 0
                            || ((QRange) propertyObj).get(1) == -1))) {

                        // 轨道音频裁切范围片段 Duration 为 -1 ，表示音乐播放直到 QClip 末尾
                        qEffect.setProperty(4315,
                                RangeUtil.toQRange(new VeRange(0, -1)));
                    }
                }

                // An effect without an id gets a newly generated one, so later lookups by unique
                // id can find it.
                if (qEffect.getProperty(4302) == null) {
                    String uniqueId = IdGenerator.generateEffectId();
                    qEffect.setProperty(4302, uniqueId);
                    Log.d("QEEffectUtils", "Robin----->" + "Theme"
                            + " groupId=" + groupId
                            + ",index=" + index
                            + ",id=" + uniqueId);
                }
            }
        }
    }

    public static String getExternalSourcePath(QEffect qEffect) {
        if (qEffect == null) {
            return "";
        }
        // Placeholders for a range of (0,-1) and an empty path are passed in, and the result is
        // read back from the same object. This returns "" instead of null when the effect or its
        // source is null.
        QEffect.QEffectExternalSource qEffectExternalSource = new QEffect.QEffectExternalSource();
        qEffectExternalSource.mDataRange = new QRange(0, -1);
        qEffectExternalSource.mSource = new QMediaSource(0, false, "");
        qEffect.getExternalSource(0, qEffectExternalSource);
        if (qEffectExternalSource.mSource == null
                || qEffectExternalSource.mSource.getSource() == null) {
            return "";
        }
        return (String) qEffectExternalSource.mSource.getSource();
    }

    /**
     * Returns 2 when the clip or model is null or the effect path is empty. Otherwise returns the
     * first nonzero engine code, or the track flag result.
     */
    public static int addEffectToClip(QClip qClip, EffectDataModel llrModel, VeMSize virVideoSize) {
        if (qClip == null || llrModel == null || TextUtils.isEmpty(llrModel.getEffectPath())) {
            return 2;
        }

        int groupId = llrModel.groupId;
        float layerId = llrModel.effectLayerId;
        TemplateListenerHelper.getTemplateId(llrModel.getEffectPath());

        QEffect qOverlayNormalEffect = new QEffect();
        int retCode = EffectUtils.createEffect(
                qOverlayNormalEffect,
                2,
                groupId,
                2,
                layerId,
                llrModel.getEffectPath());

        if (retCode != 0) {
            return retCode;
        }

        retCode = qClip.insertEffect(qOverlayNormalEffect);
        if (retCode != 0) {
            qOverlayNormalEffect.destory();
            return retCode;
        }

        if (EffectConstants.isTypeGroupB(groupId)) {
            retCode = qOverlayNormalEffect.setProperty(4325, Boolean.TRUE);
            if (retCode != 0) {
                return retCode;
            }
        }

        retCode = qOverlayNormalEffect.setProperty(
                4302,
                llrModel.getUniqueId());
        if (retCode != 0) {
            qClip.removeEffect(qOverlayNormalEffect);
            qOverlayNormalEffect.destory();
            return retCode;
        }

        retCode = qOverlayNormalEffect.setProperty(4210, Boolean.TRUE);
        if (retCode != 0) {
            qClip.removeEffect(qOverlayNormalEffect);
            qOverlayNormalEffect.destory();
            return retCode;
        }

        retCode = EffectUtils.setVolume(
                qOverlayNormalEffect,
                llrModel.audioVolume);
        if (retCode != 0) {
            qClip.removeEffect(qOverlayNormalEffect);
            qOverlayNormalEffect.destory();
            return retCode;
        }

        if (retCode != 0) {
            return retCode;
        }
        retCode = applyModelToEffect(qOverlayNormalEffect,
                llrModel, virVideoSize, true);
        if (retCode != 0) {
            qClip.removeEffect(qOverlayNormalEffect);
            qOverlayNormalEffect.destory();
            return retCode;
        }

        // invert or mirror
        if (llrModel.getScaleRotateViewState().mEffectPosInfo != null) {
            retCode = qOverlayNormalEffect.setProperty(
                    4122,
                    llrModel.getScaleRotateViewState().mEffectPosInfo.isHorFlip);
            if (retCode != 0) {
                qClip.removeEffect(qOverlayNormalEffect);
                qOverlayNormalEffect.destory();
                return retCode;
            }
        }

        if (llrModel.getEffectAttribute().getPrecisionModel().points != null) {
            retCode = applySubItemProperties(
                    qOverlayNormalEffect,
                    llrModel.getEffectAttribute().getPrecisionModel().points,
                    llrModel.getEffectAttribute().getPrecisionModel().getSampleCount(),
                    5404319552844660737L,
                    "assets_android://jallarix/collage/0x4B00000000010001.xyt",
                    true);
            if (retCode != 0) {
                qClip.removeEffect(qOverlayNormalEffect);
                qOverlayNormalEffect.destory();
                return retCode;
            }
        }

        EffectAudioInfo audioInfo = llrModel.audioInfo;
        if(audioInfo != null){
            // Without audioInfo, this step is skipped and retCode keeps the 0 from the previous
            // successful step.
            retCode = EffectUtils.setFitInfo(
                    qOverlayNormalEffect,
                    audioInfo.fadeInDuration,
                    audioInfo.fadeOutDuration,
                    llrModel.getDestVeRange().getLength());
        }

        if (retCode != 0) {
            qClip.removeEffect(qOverlayNormalEffect);
            qOverlayNormalEffect.destory();
            return retCode;
        }

        if (!TextUtils.isEmpty(llrModel.getNote())) {
            int sortOrder = llrModel.getSortOrder();
            EffectUtils.setFontAndSize(
                    qOverlayNormalEffect,
                    llrModel.getNote(),
                    sortOrder);
        }

        retCode = qOverlayNormalEffect.setProperty(4313, 1);
        if (retCode != 0) {
            return retCode;
        }

        if (llrModel.getPipMixInfo() != null &&
                !TextUtils.isEmpty(llrModel.getPipMixInfo().getMixKey())) {
            retCode = applySourceValue(
                    qOverlayNormalEffect,
                    llrModel.getPipMixInfo().getMixKey(),
                    llrModel.mainAudioVolume);
            if (retCode != 0) {
                return retCode;
            }
        }

        if (20 == groupId
                || 3 == groupId
                || 8 == groupId) {
            // A main audio volume of exactly 100 is left as is; any other value is written to the
            // sub-item.
            if (llrModel.mainAudioVolume != 100) {
                retCode = setSubItemProperty(
                        qOverlayNormalEffect,
                        llrModel.mainAudioVolume);
                if (retCode != 0) {
                    return retCode;
                }
            }
        }
        // Group 20 alone gets the rect, the transform and the mask.
        if (groupId == 20) {
            if (llrModel.effectRect != null) {
                retCode = setRectAndTransform(qOverlayNormalEffect,
                        llrModel.effectRect, llrModel.transformInfo);
                if (retCode != 0) {
                    return retCode;
                }
            }
            // Set the mask.
            setMask(qOverlayNormalEffect, llrModel.maskInfo, true);
        }

        if (llrModel.hasKeyFrames()) {
            applyOpacityAndMask(llrModel, qOverlayNormalEffect);
        }

        // The final result comes from the track flag step, so trackInfo must be non-null.
        return setFlagWithSource(qOverlayNormalEffect,
                llrModel.trackInfo.isTrack(),
                llrModel.trackInfo.getTrackJsonPath());
    }

    public static int setNsxEnabled(QEffect qEffect, boolean enabled) {
        // The support check comes first, so an unsupported build returns 4 even for a null effect.
        if (!QUtils.IsSupportNSX()) {
            return 4;
        }

        if (qEffect == null) {
            return 2;
        }

        return qEffect.setProperty(4360, enabled);
    }

    public static boolean hasRecordEffect(QStoryboard qStoryboard, int groupId) {
        boolean recordFound = false;
        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectUtils.getEffectCountByGroup(qClip, groupId);
        // Only the last-indexed effect with property 4128 true is given the selectLimit(true)
        // value. The scan stops there and returns true.
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("changeRecordGroupId", "Theme qEffect == null");
                return false;
            }
            Object objVolume = qEffect.getProperty(4128);
            recordFound = ((objVolume != null) && ((Boolean) objVolume).booleanValue());
            if (recordFound) {
                EffectUtils.setSpeed(qEffect,
                        EffectTimelineUtils.selectLimit(true));
                break;
            }
        }
        return recordFound;
    }

    public static boolean hasAnyTrackEffect(QStoryboard qStoryboard) {
        QClip dataClip = qStoryboard.getDataClip();
        int count = dataClip == null ? 0 : dataClip.getEffectCount();
        for (int i = 0; i < count; i++) {
            if (isFlagEnabled2(dataClip.getEffect(i))) {
                return true;
            }
        }
        return false;
    }

    public static void fixAllEffectLayers(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return;
        }
        // When any track effect exists, no layer is adjusted at all.
        if (hasAnyTrackEffect(qStoryboard)) {
            return;
        }
        // Stages run in a fixed order: theme, then groups 1, 62, 11 and 4. Each stage that reports
        // success moves the next stage's base up by 1, so with base B and all stages succeeding,
        // group 4 starts at B+4.
        float start = EffectTimelineUtils.selectLimit(true);
        boolean hasRecord = fixThemeMusicLayer(qStoryboard);
        if (hasRecord) {
            start++;
        }
        if (fixAudioLayers(qStoryboard, 1, start)) {
            start++;
        }
        if (fixAudioLayers(qStoryboard, 62, start)) {
            start++;
        }
        if (fixAudioLayers(qStoryboard, 11, start)) {
            start++;
        }
        fixAudioLayers(qStoryboard, 4, start);
    }

    /**
     * Returns an empty list, never null, when no property infos exist. Fields are copied one to
     * one, and key_name becomes name.
     */
    public static List<SubPluginAttriItem> getEffectPropertyList(long propertyId) {
        QStyle.QEffectPropertyInfo[] propInfoList =
                ClipUtilsKt.getPropertyInfos(propertyId);
        List<SubPluginAttriItem> subAttriList = new ArrayList<>();
        if (null != propInfoList) {
            for (QStyle.QEffectPropertyInfo propInfo : propInfoList) {
                SubPluginAttriItem effectPropertyItem =
                        new SubPluginAttriItem();
                effectPropertyItem.id = propInfo.id;
                effectPropertyItem.min_value = propInfo.min_value;
                effectPropertyItem.max_value = propInfo.max_value;
                effectPropertyItem.cur_value = propInfo.cur_value;
                effectPropertyItem.step = propInfo.step;
                effectPropertyItem.control_type = propInfo.control_type;
                effectPropertyItem.is_support_key = propInfo.is_support_key;
                effectPropertyItem.is_unlimited_mode = propInfo.is_unlimited_mode;
                effectPropertyItem.name = propInfo.key_name;
                effectPropertyItem.wildcard = propInfo.wildcard;
                effectPropertyItem.unit = propInfo.unit;
                effectPropertyItem.precision = propInfo.precision;
                effectPropertyItem.adjust_pos = propInfo.adjust_pos;
                subAttriList.add(effectPropertyItem);
            }
        }
        return subAttriList;
    }

public static int addClipEffect(QStoryboard qStoryboard, EffectDataModel llrModel,
                                VeMSize virVideoSize) {
    // Same input check as addEffectToClip, plus a non-null storyboard. Any failed check returns 2.
    if (qStoryboard != null && llrModel != null && !TextUtils.isEmpty(llrModel.getEffectPath())) {
        QClip qClip1 = qStoryboard.getDataClip();
        return addEffectToClip(qClip1, llrModel, virVideoSize);
    } else {
        return 2;
    }
}

    /**
     * 图层混合
     */
    public static int applyOverlayEffect(QEffect effect, EffectOverlayInfo overlayInfo) {
        // A null overlayInfo gets the default template at level 100. An empty path is replaced on
        // the caller's own object.
        if (overlayInfo == null) {
            overlayInfo = new EffectOverlayInfo("assets_android://jallarix/collage/0x4B000000000F000B.xyt", 100);
        } else if (TextUtils.isEmpty(overlayInfo.overlayPath)) {
            overlayInfo.overlayPath = "assets_android://jallarix/collage/0x4B000000000F000B.xyt";
        }

        // Returns 19 before the effect is touched, so an unknown template leaves the effect
        // unchanged.
        if (XytManager.getXytInfo(overlayInfo.overlayPath) == null) {
            return 19;
        }

        QEffect.QEffectSubItemSource source = new QEffect.QEffectSubItemSource();
        source.m_fLayerID = 0.0F;
        source.m_nEffctSubType = 15;
        source.m_nFrameType = 1;
        source.m_mediaSource = new QMediaSource(0, false, overlayInfo.overlayPath);
        // The source must be set before the level, because setEffectLevel writes to the sub item
        // returned by getOverlaySubItem and returns 4 when there is none.
        int result = effect.setSubItemSource(source);
        if (result != 0) {
            return result;
        }

        result = setEffectLevel(effect, overlayInfo.level);
        return result;
    }

    public static void clampEffectRange(QStoryboard storyboard, QEffect effect, int groupId) {
        if (storyboard == null || effect == null) {
            return;
        }
        if (groupId < 0) {
            return;
        }
        if (groupId != 1
                && groupId != 62
                && groupId != 4) {
            return;
        }
        Object destRangeProperty = effect.getProperty(4315);
        if (!(destRangeProperty instanceof QRange)) {
            return;
        }
        Object trimRangeProperty = effect.getProperty(4112);
        if (!(trimRangeProperty instanceof QRange)) {
            return;
        }

        QRange destRange = (QRange) destRangeProperty;
        QRange trimRange = (QRange) trimRangeProperty;

        int destLength = destRange.get(1);
        int trimLength = trimRange.get(1);

        // Index 1 of each QRange is read as a length, and -1 stands for open-ended. An enabled
        // effect only follows an open-ended trim length; it is never shortened here.
        if (isPropertyFlagSet(effect)) {
            if (trimLength == -1 && destLength != -1) {
                // The QRange returned by getProperty is changed in place, so setProperty is still
                // needed to apply it.
                destRange.set(1, -1);
                effect.setProperty(4315, destRange);
            }
        } else {
            // When disabled, a negative length or one longer than the trim is cut to the trim
            // length, capped by the storyboard duration. Trim 5000, dest 8000, duration 6000 gives
            // 5000. A trim length of -1 with a dest of -1 gives -1 again.
            if (destLength < 0 || destLength > trimLength) {
                destRange.set(1, Math.min(trimLength, storyboard.getDuration()));
                effect.setProperty(4315, destRange);
            } else if (destLength > storyboard.getDuration()) {
                destRange.set(1, Math.min(destLength, storyboard.getDuration()));
                effect.setProperty(4315, destRange);
            }
        }
    }

    public static String getEffectResourcePath(QEffect effect) {
        String path = "";

        if (effect != null) {
            Object property = effect.getProperty(4103);
            if (property instanceof String) {
                String p = (String) property;
                if (!TextUtils.isEmpty(p)) {
                    // Returns "" rather than null when the effect is null, the property is not a
                    // non-empty String, or the file does not exist.
                    if (FileUtils2.fileExists(p)) {
                        path = p;
                    }
                }
            }
        }

        return path;
    }

    public static int setEffectRect(QEffect effect, Rect rect) {
        if (effect == null) {
            return 2;
        }

        // rect must be non-null. A null effect returns 2 before rect is read.
        QRect rawRect = new QRect(rect.left, rect.top, rect.right, rect.bottom);
        return effect.setProperty(4208, rawRect);
    }

    /**
     * level 范围[0,100]
     */
    public static int setEffectLevel(QEffect effect, int level) {
        if (effect == null) {
            return 2;
        }
        // Out-of-range levels are clamped: -5 becomes 0 and 150 becomes 100.
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }

        QEffect overlaySubItem = getOverlaySubItem(effect, true);
        if (overlaySubItem == null) {
            return 4;
        }

        QStyle.QEffectPropertyData levelProperty = new QStyle.QEffectPropertyData();
        levelProperty.mID = 1;
        levelProperty.mValue = level;
        int result = overlaySubItem.setProperty(4129, levelProperty);
        return result;
    }

    //填充模板信息
    public static void fillEffectTemplateInfo(QStoryboard storyboard, QEffect effect, int groupId) {
        if (storyboard == null || effect == null) {
            return;
        }
        if (groupId < 0) {
            return;
        }
        // Only groups 1, 62 and 4 are handled, the same set as in clampEffectRange.
        if (groupId != 1 && groupId != 62
                && groupId != 4) {
            return;
        }

        String effectPath = getEffectSourcePath(storyboard, effect);
        if (TextUtils.isEmpty(effectPath)) {
            return;
        }

        Object property = effect.getProperty(4188);
        String extraData = null;
        // Property 4188 must hold a String when non-null; any other type makes the cast throw
        // ClassCastException.
        if (property != null && !TextUtils.isEmpty((String) property)) {
            extraData = (String) property;
        }
        // A value that is already non-empty is never replaced. An empty result from the listener
        // is still written, and the next call asks again.
        if (TextUtils.isEmpty(extraData)) {
            extraData = EngineFacade.getTemplateListener().getTemplateFilePath(EngineFacade.getAppContext(), effectPath, extraData);
            effect.setProperty(4188, extraData);
        }
    }

    /**
     * Merges tracks 9, 10 and 11 into one KeyAnchorOffset per timestamp. A timestamp missing from
     * a track keeps the anchor taken from posInfo for that axis. isCurvePath and easing come from
     * the last track holding that timestamp. Z is scaled by the stream width, not a depth.
     */
    public static List<KeyAnchorOffset> buildAnchorOffsetList(QEffect effect, EffectPosInfo posInfo, VeMSize streamSize) {
        Map<Integer, KeyAnchorOffset> anchorOffsetMap = new HashMap<>();
        QKeyFrameCommonData kCXData = effect.getKeyFrameCommonData(9);
        if (kCXData != null && kCXData.values != null) {
            for (QKeyFrameCommonData.Value value : kCXData.values) {
                KeyAnchorOffset offset = anchorOffsetMap.get(value.ts);
                if (offset == null) {
                    offset = new KeyAnchorOffset(value.ts, posInfo.getAnchorX(), posInfo.getAnchorY(), posInfo.getAnchorZ());
                    anchorOffsetMap.put(value.ts, offset);
                }

                offset.anchorOffset.x = RectUtil.ratioValue(value.floatValue, streamSize.width, 1);
                offset.isCurvePath = (value.method == 3);
                offset.baseOffset.x = RectUtil.ratioValue(value.offsetValue, streamSize.width, 1);
                applyEasingInfo(offset, value.easingInfo);
            }
        }
        QKeyFrameCommonData kCYData = effect.getKeyFrameCommonData(10);
        if (kCYData != null && kCYData.values != null) {
            for (QKeyFrameCommonData.Value value : kCYData.values) {
                KeyAnchorOffset offset = anchorOffsetMap.get(value.ts);
                if (offset == null) {
                    offset = new KeyAnchorOffset(value.ts, posInfo.getAnchorX(), posInfo.getAnchorY(), posInfo.getAnchorZ());
                    anchorOffsetMap.put(value.ts, offset);
                }

                offset.anchorOffset.y = RectUtil.ratioValue(value.floatValue, streamSize.height, 1);
                offset.isCurvePath = (value.method == 3);
                offset.baseOffset.y = RectUtil.ratioValue(value.offsetValue, streamSize.height, 1);
                applyEasingInfo(offset, value.easingInfo);
            }
        }

        QKeyFrameCommonData kCZData = effect.getKeyFrameCommonData(11);
        if (kCZData != null && kCZData.values != null) {
            for (QKeyFrameCommonData.Value value : kCZData.values) {
                KeyAnchorOffset offset = anchorOffsetMap.get(value.ts);
                if (offset == null) {
                    offset = new KeyAnchorOffset(value.ts, posInfo.getAnchorX(), posInfo.getAnchorY(), posInfo.getAnchorZ());
                    anchorOffsetMap.put(value.ts, offset);
                }

                offset.anchorOffset.z = RectUtil.ratioValue(value.floatValue, streamSize.width, 1);
                offset.isCurvePath = (value.method == 3);
                offset.baseOffset.z = RectUtil.ratioValue(value.offsetValue, streamSize.width, 1);
                applyEasingInfo(offset, value.easingInfo);
            }
        }

        List<KeyAnchorOffset> anchorOffsetList = new ArrayList<>();
        Set<Integer> keySet = anchorOffsetMap.keySet();
        for (Integer key : keySet) {
            anchorOffsetList.add(anchorOffsetMap.get(key));
        }
        // HashMap iteration order is undefined, so the list is sorted by KeyAnchorOffset's own
        // ordering before it is returned.
        Collections.sort(anchorOffsetList);
        return anchorOffsetList;
    }

    public static int insertPositionKeyFrames(QEffect effect, KeyPosInfo posInfo, VeMSize streamSize) {
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = posInfo.relativeTime;
        valueX.floatValue = RectUtil.scaleFloatInverse(posInfo.center.x, streamSize.width, 1);
        valueX.method = posInfo.isCurvePath ? 3 : 1;
        valueX.offsetOpcodeType = 0;
        valueX.easingInfo = toEasingInfo(posInfo.mKeyBezierCurve);
        // The tracks are written in x, y, z order and the method stops at the first non-zero
        // result, so a failure can leave earlier axes already written. Method 3 marks a curve path
        // and 1 marks any other path, matching how buildAnchorOffsetList reads them back.
        int result = effect.insertOrReplaceKeyFrameCommonValue(3, valueX);
        if (result != 0) {
            return result;
        }
        QKeyFrameCommonData.Value valueY = new QKeyFrameCommonData.Value();
        valueY.ts = posInfo.relativeTime;
        valueY.floatValue = RectUtil.scaleFloatInverse(posInfo.center.y, streamSize.height, 1);
        valueY.method = posInfo.isCurvePath ? 3 : 1;
        valueY.offsetOpcodeType = 0;
        valueY.easingInfo = toEasingInfo(posInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(4, valueY);
        if (result != 0) {
            return result;
        }
        QKeyFrameCommonData.Value valueZ = new QKeyFrameCommonData.Value();
        valueZ.ts = posInfo.relativeTime;
        valueZ.floatValue = RectUtil.scaleFloatInverse(posInfo.center.z, streamSize.width, 1);
        valueZ.method = posInfo.isCurvePath ? 3 : 1;
        valueZ.offsetOpcodeType = 0;
        valueZ.easingInfo = toEasingInfo(posInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(5, valueZ);
        return result;
    }

    public static int applyPosTransform(QEffect effect, EffectPosInfo posInfo, boolean addBubbleValue, VeMSize streamSize, EffectDataModel effectDataModel, boolean isSwitchTheme) {
        // streamSize is not checked and must be non-null.
        if (effect == null || posInfo == null || posInfo.getSize() == null || posInfo.getWidth() == 0 || posInfo.getHeight() == 0) {
            return 2;
        }
        QTransformInfo transformInfo = new QTransformInfo();
        transformInfo.mScaleX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getWidth(), streamSize.width, 10000), streamSize.width, 1);
        transformInfo.mScaleY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getHeight(), streamSize.height, 10000), streamSize.height, 1);
        transformInfo.mScaleZ = 1.0f;
        if (posInfo.getDegree() != null) {
            transformInfo.mAngleX = posInfo.getXDegree();
            transformInfo.mAngleY = posInfo.getYDegree();
            transformInfo.mAngleZ = posInfo.getZDegree();
        }
        if (posInfo.getAnchorOffset() != null) {
            // The anchor in posInfo is measured from the stream centre, so half the stream size is
            // added first. An anchorX of 0 on a 1080-wide stream passes 540.
            transformInfo.mAnchorX = RectUtil.scaleFloatInverse(posInfo.getAnchorX() + streamSize.width / 2.0f, streamSize.width, 1);
            transformInfo.mAnchorY = RectUtil.scaleFloatInverse(posInfo.getAnchorY() + streamSize.height / 2.0f, streamSize.height, 1);
            transformInfo.mAnchorZ = RectUtil.scaleFloatInverse(posInfo.getAnchorZ() + streamSize.width / 2.0f, streamSize.width, 1);
        }
        if (posInfo.getCenter() != null) {
            transformInfo.mShiftX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getCenterX(), streamSize.width, 10000), streamSize.width, 1);
            transformInfo.mShiftY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getCenterY(), streamSize.height, 10000), streamSize.height, 1);
            transformInfo.mShiftZ = RectUtil.scaleFloatInverse(posInfo.getCenterZ(), streamSize.width, 1);
        }

        // A failed transform returns before the pivot and bubble steps run.
        int result = effect.set3DTransformInfo(transformInfo);
        if (result != 0) {
            return result;
        }

        //set pivots
        if (!addBubbleValue) {
            QPoint pivot = new QPoint();
            pivot.x = streamSize.width;
            pivot.y = streamSize.height;
            effect.setProperty(4110, pivot);
        }

        // Theme switching keeps only the transform and pivot and skips bubble text, always
        // returning 0.
        if (isSwitchTheme) return 0;

        //气泡特殊处理
        if (effectDataModel != null && EffectConstants.isSpecialTypeOne(effectDataModel.groupId)) {
            if (!addBubbleValue) {
                if (effectDataModel.getScaleRotateViewState() != null
                        && effectDataModel.getScaleRotateViewState().mTextBubbleInfo != null && effectDataModel.getScaleRotateViewState().mTextBubbleInfo.getDftTextBubble() != null) {
                    result = applyBubbleText(effect, effectDataModel.getEffectPath(), posInfo, effectDataModel.getScaleRotateViewState().mTextBubbleInfo.getDftTextBubble());
                } else {
                    result = 2;
                }
            }
        }

        return result;
    }

    public static void initThemeEffectGroups(QStoryboard storyboard, int groupId, Map<Integer, List<QEffect>> effectListMap) {
        int count = getEffectCountByGroup(storyboard.getDataClip(), groupId);
        for (int index = 0; index < count; index++) {
            QEffect effect = getStoryboardEffect(storyboard, groupId, index);
            if (effect == null) {
                continue;
            }

            effect.setProperty(4211, true);
            effect.setProperty(4212, false);
            effect.setProperty(4210, true);

            // Flags are rewritten on every call. An id and a timeline place are given only when
            // property 4302 is still null, so a second run does not place the same effect again.
            if (effect.getProperty(4302) == null) {
                String trackId = IdGenerator.generateEffectId();
                effect.setProperty(4302, trackId);
                Log.d("QEEffectUtils", "Robin----->Theme groupId=" + groupId + ",index=" + index + ",id=" + trackId);
                EffectTimelineUtils.placeEffect(effect, effectListMap);
            }
        }
    }

    public static int insertRotationKeyFrames(QEffect effect, KeyRotationInfo rotationInfo) {
        int result;
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = rotationInfo.relativeTime;
        valueX.floatValue = rotationInfo.rotation.x;
        valueX.method = rotationInfo.isCurvePath ? 3 : 1;
        valueX.offsetOpcodeType = 0;
        valueX.easingInfo = toEasingInfo(rotationInfo.mKeyBezierCurve);
        // Rotation values go in unscaled, unlike position, which is converted against the stream
        // size.
        result = effect.insertOrReplaceKeyFrameCommonValue(6, valueX);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueY = new QKeyFrameCommonData.Value();
        valueY.ts = rotationInfo.relativeTime;
        valueY.floatValue = rotationInfo.rotation.y;
        valueY.method = rotationInfo.isCurvePath ? 3 : 1;
        valueY.offsetOpcodeType = 0;
        valueY.easingInfo = toEasingInfo(rotationInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(7, valueY);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueZ = new QKeyFrameCommonData.Value();
        valueZ.ts = rotationInfo.relativeTime;
        valueZ.floatValue = rotationInfo.rotation.z;
        valueZ.method = rotationInfo.isCurvePath ? 3 : 1;
        valueZ.offsetOpcodeType = 0;
        valueZ.easingInfo = toEasingInfo(rotationInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(8, valueZ);
        return result;
    }

    public static int applySubPluginAttributes(QEffect qEffect, SubPluginInfo subPluginInfo) {
        int result = 2;
        if (qEffect != null && subPluginInfo != null) {
            List<SubPluginAttriItem> mAttriItemList = subPluginInfo.getAttributeList();
            // A null or empty attribute list returns 2.
            if (mAttriItemList != null && mAttriItemList.size() >= 1) {
                result = 0;
                Iterator<SubPluginAttriItem> iterator = mAttriItemList.iterator();

                while (iterator.hasNext()) {
                    SubPluginAttriItem curAttriItem = iterator.next();
                    result = EffectKeyFrameUtils.saveKeyframeList(qEffect, curAttriItem.name, curAttriItem.keyAttriList);
                    // Stops at the first failing attribute. Attributes saved before it stay saved.
                    if (result != 0) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static void removeOldSuperFx(QStoryboard storyboard) {
        int count = getEffectCountByGroup(storyboard.getDataClip(), 6);
        // The scan runs from the last index down so that removing the effect at index i does not
        // shift the indices still to be visited. A null effect ends the whole scan rather than
        // skipping one entry.
        for (int i = count - 1; i >= 0; i--) {
            QEffect qEffect = getStoryboardEffect(storyboard, 6, i);
            if (qEffect == null) {
                LogUtils.d("fixOldSuperFx", "Theme qEffect == null");
                return;
            }
            String effectPath = getBubbleSourcePath(qEffect);
            if (TextUtils.isEmpty(effectPath)) {
                continue;
            }

            if (EngineFacade.getTemplateListener() == null) {
                continue;
            }

            long ttid = EngineFacade.getTemplateListener().getTemplateID(effectPath);
            String extrPath = XytManager.ttidLongToHex(ttid);
            if (TextUtils.isEmpty(extrPath)) {
                continue;
            }

            if (app.effects.EffectConstants.particleTemplateIds.contains(extrPath)) {
                if (storyboard.getDataClip().removeEffect(qEffect) == 0) {
                    qEffect.destory();
                }
            }
        }
    }

    public static int insertScaleKeyFrames(QEffect effect, KeyScaleInfo scaleInfo) {
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = scaleInfo.relativeTime;
        valueX.floatValue = scaleInfo.scale.x;
        valueX.offsetValue = 1.0f;
        valueX.method = scaleInfo.isCurvePath ? 3 : 1;
        valueX.offsetOpcodeType = 1;
        valueX.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
        // Unlike position and rotation, scale values carry offsetValue 1.0 with offsetOpcodeType
        // 1.
        int result = effect.insertOrReplaceKeyFrameCommonValue(0, valueX);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueY = new QKeyFrameCommonData.Value();
        valueY.ts = scaleInfo.relativeTime;
        valueY.floatValue = scaleInfo.scale.y;
        valueY.offsetValue = 1.0f;
        valueY.method = scaleInfo.isCurvePath ? 3 : 1;
        valueY.offsetOpcodeType = 1;
        valueY.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(1, valueY);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueZ = new QKeyFrameCommonData.Value();
        valueZ.ts = scaleInfo.relativeTime;
        valueZ.floatValue = scaleInfo.scale.z;
        valueZ.offsetValue = 1.0f;
        valueZ.method = scaleInfo.isCurvePath ? 3 : 1;
        valueZ.offsetOpcodeType = 1;
        valueZ.easingInfo = toEasingInfo(scaleInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(2, valueZ);
        return result;
    }

    public static int updateTextBubble(EffectDataModel effectDataModel, QEffect qEffect, int bubbleIndex, String content, VeMSize streamSize) {
        TextBubbleInfo oldTextBubbleInfo = getBubbleInfo(qEffect, streamSize);
        if (bubbleIndex < 0 || oldTextBubbleInfo == null || oldTextBubbleInfo.mTextBubbleList == null || oldTextBubbleInfo.mTextBubbleList.size() <= bubbleIndex) {
            return 2;
        } else {
            TextBubbleInfo oldtextbub = null;

            try {
                // The clone keeps the values from before the save, so updatePosInfoForBubble can
                // compare old and new. If cloning fails, null is passed in its place.
                oldtextbub = oldTextBubbleInfo.clone();
            } catch (CloneNotSupportedException clExc) {
                clExc.printStackTrace();
            }

            // The bubble info read from the effect is changed in place and becomes the new info.
            // effectDataModel and its view state must be non-null.
            oldTextBubbleInfo.save(effectDataModel.getScaleRotateViewState().mTextBubbleInfo);
            oldTextBubbleInfo.setDftTextFontSize(effectDataModel.getScaleRotateViewState().getTextBubble().fontSize);
            TextBubbleInfo newTextBubbleInfo = oldTextBubbleInfo;

            //修改了文字动画参数，则气泡也作相应的修改
            EffectPosInfo newposInfo = getEffectPosInfo(qEffect, streamSize);
            if (BubbleStyleUtil.updatePosInfoForBubble(effectDataModel, newTextBubbleInfo, oldtextbub, newposInfo, getBubbleSourcePath(qEffect), streamSize)) {
                applyPosTransform(qEffect, newposInfo, false, streamSize, effectDataModel, false);
            }

            return setTextBubbleSources(qEffect, null, newTextBubbleInfo, streamSize);
        }

    }
    public static boolean fixThemeMusicLayer(QStoryboard storyboard) {
        int count = getEffectCountByGroup(storyboard.getDataClip(), 1);
        // The scan runs from the last index down, and only the first theme-music effect it meets
        // is changed before the method returns. It returns false when no effect in group 1 has
        // property 4128 set to true.
        for (int i = count - 1; i >= 0; i--) {
            QEffect effect = getStoryboardEffect(storyboard, 1, i);
            if (effect == null) {
                LogUtils.d("fixThemeMusicLayer", "Theme qEffect == null");
                return false;
            }

            Object isThemeMusic = effect.getProperty(4128);
            boolean isTheme = false;
            if (isThemeMusic != null) {
                isTheme = (Boolean) isThemeMusic;
            }
            if (!isTheme) {
                continue;
            }

            int result = setSpeed(effect, EffectTimelineUtils.selectLimit(true));
            if (result != 0) {
                return false;
            }

            // Length -1 leaves the destination range open-ended from 0.
            result = effect.setProperty(4315, RangeUtil.toQRange(new VeRange(0, -1)));
            return result == 0;
        }

        return false;
    }

    public static EffectPosInfo getKeyFramedPosInfo(QEffect effect, VeMSize streamSize) {
        // effect must be non-null. Returns null when it holds no keyframe data at all.
        if (effect.getKeyFrameCommonDataList() == null) {
            return null;
        }

        return getEffectPosInfo(effect, streamSize);
    }

    /**
     * 指定时间点有没有特效
     */
    public static boolean hasEffectAtTime(QStoryboard storyboard, int timeMs) {
        if (storyboard == null || timeMs < 0) {
            return false;
        }

        List<EffectDataModel> overlayEffects = EffectDao.getEffectList(storyboard, 6);
        if (overlayEffects == null || overlayEffects.isEmpty()) {
            return false;
        }

        boolean result = false;
        // Only group 6 is checked. The loop stops at the first range containing the time.
        for (EffectDataModel effectDataModel : overlayEffects) {
            if (effectDataModel == null) {
                continue;
            }

            VeRange range = effectDataModel.getDestVeRange();
            if (range != null && range.contains(timeMs)) {
                result = true;
            } else {
                result = false;
            }

            if (result) {
                break;
            }
        }

        return result;
    }

    public static int setTextBubbleSources(QEffect qEffect, String bubbleTtfFile, TextBubbleInfo textBubbleInfo, VeMSize streamSize) {
        // A null or empty bubble list, or a missing position, returns 2 without writing.
        if (qEffect == null || textBubbleInfo == null || textBubbleInfo.mTextBubbleList == null || textBubbleInfo.mTextBubbleList.size() == 0) {
            return 2;
        } else {
            EffectPosInfo posInfo = getEffectPosInfo(qEffect, streamSize);
            if (posInfo == null) {
                return 2;
            } else {
                QRect qInRect = RectUtil.toQRect(RectUtil.rectFToRectBySize(posInfo.getRectArea(), streamSize));
                // An empty ttf argument falls back to the bubble source path stored on the effect.
                String bubblePath = TextUtils.isEmpty(bubbleTtfFile) ? getBubbleSourcePath(qEffect) : bubbleTtfFile;
                // Integer midpoint of the rect: left 100 and right 301 give x 200.
                QPoint centerPoint = new QPoint((qInRect.left + qInRect.right) / 2, (qInRect.top + qInRect.bottom) / 2);
                int srcCount = textBubbleInfo.mTextBubbleList.size();
                QBubbleTextSource[] srcs = new QBubbleTextSource[srcCount];
                int effectIndex = getIndexProperty(qEffect);
                for (int i = 0; i < srcCount; ++i) {
                    // An index property of 3 turns editing off for every bubble source.
                    boolean editEnable = (effectIndex != 3);
                    srcs[i] = createBubbleTextSource(bubblePath, editEnable, centerPoint, qInRect, posInfo.isHorFlip, posInfo.isVerFlip, textBubbleInfo.mTextBubbleList.get(i));
                }

                return qEffect.setProperty(4185, new QMediaMulSource(2, true, srcs));
            }
        }
    }

    public static boolean isStoryboardDummy(QStoryboard stb) {
        // Only the first effect of type 1 (index 0) is checked for the dummy source.
        return isDummyAudio(getStoryboardEffect(stb, 1, 0));
    }

    public static boolean hasRealAudio(QStoryboard stb) {
        // True only when at least one type-1 effect exists and the first one is not the dummy
        // audio.
        return getStoryboardEffectCount(stb, 1) > 0 && !isStoryboardDummy(stb);
    }

    public static boolean isDummyAudio(QEffect audioEffect) {
        String source = getMediaSourcePath(audioEffect);
        return !TextUtils.isEmpty(source) && source.endsWith("engine/ini/dummy.mp3");
    }

    /**
     * Unlike isDummyAudio, this matches against the name produced by MediaFileUtils.getFileName
     * for the dummy path, not the literal path.
     */
    public static boolean isDummyAudioEncoded(QEffect audioEffect) {
        String source = getMediaSourcePath(audioEffect);
        return !TextUtils.isEmpty(source) && source.endsWith(MediaFileUtils.getFileName("engine/ini/dummy.mp3"));
    }

    /**
     * This never returns null. A missing effect or media source gives "", so callers can test with
     * TextUtils.isEmpty.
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

    public static boolean isFlagSet2(QEffect effect) {
        // effect must be non-null. A missing or non-Boolean property reads as false.
        Object property = effect.getProperty(4338);
        if (property instanceof Boolean) {
            return (boolean) property;
        }
        return false;
    }

    public static int setFlagWithSource(QEffect rootEffect, boolean isEnable, String source) {
        if (rootEffect == null) {
            return 2;
        }
        // Any non-zero result from setting property 4366 is reported as 2. When the flag is
        // disabled, the source property is never written.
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

    public static int getGroupMode(QEffect subItem) {
        QEffect.QEffectGroupData data = subItem.getEffectGroupData(2);
        QEffect.QEffectGroupData scope = subItem.getEffectGroupData(1);
        if (scope != null && data != null) {
            // The first match wins. If counter equals currentMode, a sub-item whose values match
            // both ways returns 3, never 2. Missing group data of either type gives 1.
            if (scope.mValue == counter && data.mValue == currentMode) {
                return 3;
            }
            if (scope.mValue == currentMode && data.mValue == counter) {
                return 2;
            }
        }
        return 1;
    }

    public static int appendLayerPoint(QEffect rootEffect, Point point, VeMSize streamSize) {
        if (rootEffect == null || point == null) {
            return 2;
        }
        // streamSize is not null-checked and must be non-null. The pixel point is converted
        // against the stream width and height before it is passed to the engine.
        QPointFloat pointFloat = new QPointFloat(RectUtil.scaleFloatInverse(point.x, streamSize.width, 1), RectUtil.scaleFloatInverse(point.y, streamSize.height, 1));
        return rootEffect.appendLayerLinePoint(pointFloat);
    }

    public static int addPaintEffect(QEffect rootEffect, int easFileId, VeMSize streamSize) {
        // Only a QBoxEffect can hold the inserted sub-item, so any other root type returns 2
        // before anything is created.
        if (!(rootEffect instanceof QBoxEffect)) {
            return 2;
        }
        QEffect subItem = new QEffect();
        String xytPath = "assets_android://jallarix/paint/0x0400700000000321.xyt";
        int ret = addSubItemEffectWithDefaults(subItem, 1, 53, xytPath);
        if (ret != 0) {
            return ret;
        }
        ret = ((QBoxEffect) rootEffect).insertEffect(subItem, easFileId);
        // On every failure after insertion, the sub-item is deleted from the box and destroyed, so
        // no half-configured paint item remains.
        if (ret != 0) {
            rootEffect.deleteEffect(subItem);
            subItem.destory();
            return ret;
        }
        // From here on, changes go to the instance looked up in the box by the uuid from
        // getTextProperty, not to the local object created above.
        subItem = ((QBoxEffect) rootEffect).getEffectByUuid(getTextProperty(subItem));
        ret = setEffectRange(subItem, new VeRange(0, -1));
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

    public static int applyShiftKeyFrames(QEffect rootEffect, boolean isX, boolean isXReverse, boolean isYReverse, QRange range, boolean isMp4, CameraTrackUserDataModel cameraTrackUserDataModel, List<KeyAttributeInfo> xShiftKeyFrameList, List<KeyAttributeInfo> yShiftKeyFrameList) {
        if (rootEffect == null) {
            return 2;
        }
        // Sub-types are searched from 1001 to 2000. A result above 2000 means no slot is free, and
        // that is reported as 4.
        int subType = nextFreeSubType(rootEffect, 1001, 2000);
        if (subType > 2000) {
            return 4;
        }
        float layerIndex = EffectConstants.VALUE_1_0;
        // A new sub-item is created only when none exists at this sub-type and layer. An existing
        // one keeps its media source, whatever isYReverse is.
        QEffect subItem = rootEffect.getSubItemEffect(subType, layerIndex);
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
            QStyle.QEffectPropertyData propertyData = new QStyle.QEffectPropertyData();
            propertyData.mID = 8;
            propertyData.mValue = 0;
            subItem.setProperty(4129, propertyData);

            int ret = 0;
            // A null range leaves the sub-item's existing range untouched.
            if (range != null) {
                ret = subItem.setProperty(4098, range);
                if (ret != 0) {
                    return ret;
                }
            }
            subItem.setProperty(4362, isMp4);
            if (cameraTrackUserDataModel != null) {
                applyScaleKeyFrames(subItem, xShiftKeyFrameList, yShiftKeyFrameList, cameraTrackUserDataModel.trackOriginSize, isX, isXReverse);
            }
            // Both saves always run, and their return codes are OR-ed together. A non-zero result
            // means at least one save failed, but it does not say which one.
            ret |= EffectKeyFrameUtils.saveKeyframeList(subItem, "u_shiftX", xShiftKeyFrameList);
            ret |= EffectKeyFrameUtils.saveKeyframeList(subItem, "u_shiftY", yShiftKeyFrameList);
            return ret;
        }
    }

    public static SubPluginInfo createMusicInfo() {
        SubPluginInfo subPluginInfo = new SubPluginInfo("EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem audioGain = new SubPluginAttriItem();
        audioGain.name = ShaderUniforms.INSTANCE.getAudioGain();
        audioGain.id = 1;
        subPluginInfo.attributeList.add(audioGain);
        return subPluginInfo;
    }

    public static SubPluginInfo createSubPluginInfo(String ttidHex) {
        // An empty id returns null. An id unknown to XytManager still returns an info object, just
        // without the template's property list.
        if (TextUtils.isEmpty(ttidHex)) {
            return null;
        } else {
            SubPluginInfo subPluginInfo = new SubPluginInfo(ttidHex);
            XytInfo xytInfo = XytManager.getXytInfo(ttidHex);
            if (xytInfo != null) {
                subPluginInfo.attributeList = EffectUtils.getEffectPropertyList(xytInfo.ttidLong);
            }
            return subPluginInfo;
        }
    }

    public static int setExternalSourcePath(QEffect subItem, String source) {
        if (subItem == null) {
            // A null sub-item returns -1 here, while most other methods in this class use 2.
            return -1;
        } else {
            QEffect.QEffectExternalSource sourceData = new QEffect.QEffectExternalSource();
            sourceData.mDataRange = new QRange(0, -1);
            sourceData.mSource = new QMediaSource(0, false, source);
            int nResult = subItem.setExternalSource(0, sourceData);
            return nResult;
        }
    }

    public static Rect getTransformRect(QEffect subItem, QKeyFrameTransformData.Value value) {
        // This returns null when either argument is null, when the raw rect property is absent, or
        // when the transform cannot be computed.
        if (value != null && subItem != null) {
            QRect rawRect = (QRect) subItem.getProperty(4208);
            if (rawRect == null) {
                return null;
            } else {
                QRect rect = getKeyFrameRect(value, rawRect);
                return rect != null ? new Rect(rect.left, rect.top, rect.right, rect.bottom) : null;
            }
        } else {
            return null;
        }
    }

    public static List<KeyPosInfo> buildPosKeyFrames(QEffect effect, EffectPosInfo cachePosInfo, VeMSize layoutSize) {
        Map<Integer, KeyPosInfo> temp = new HashMap<>();
        KeyPosInfo posInfo = null;
        QKeyFrameCommonData keyCenterX = effect.getKeyFrameCommonData(3);
        if (keyCenterX != null && keyCenterX.values != null) {
            for (QKeyFrameCommonData.Value value : keyCenterX.values) {
                posInfo = temp.get(value.ts);
                if (posInfo == null) {
                    // An axis with no key at this timestamp keeps the cached position value, so
                    // each merged entry is complete on all three axes.
                    posInfo = new KeyPosInfo(value.ts, cachePosInfo.getCenterX(), cachePosInfo.getCenterY(), cachePosInfo.getCenterZ());
                    temp.put(value.ts, posInfo);
                }
                posInfo.center.x = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.floatValue, layoutSize.width, 1), layoutSize.width, 10000);
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.x = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.width, 1), layoutSize.width, 10000);
                applyEasingInfo(posInfo, value.easingInfo);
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
                // All three axes write isCurvePath and easing into the same entry. When several
                // axes have a key at the same timestamp, the axis handled last wins, with Z over Y
                // over X. Reordering these loops changes the result.
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.y = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.height, 1), layoutSize.height, 10000);
                applyEasingInfo(posInfo, value.easingInfo);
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
                // Z is converted against the layout width with a final factor of 1, not 10000 as
                // for x and y.
                posInfo.center.z = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.floatValue, layoutSize.width, 1), layoutSize.width, 1);
                posInfo.isCurvePath = value.method == 3;
                posInfo.baseOffset.z = RectUtil.scaleFloatInverse(RectUtil.ratioValue(value.offsetValue, layoutSize.width, 1), layoutSize.width, 1);
                applyEasingInfo(posInfo, value.easingInfo);
            }
        }

        List<KeyPosInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        // HashMap iteration order is undefined, so this sort is the only thing that gives the
        // returned list a stable order.
        Collections.sort(result);
        return result;
    }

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
                applyEasingInfo(rotationInfo, value.easingInfo);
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
                applyEasingInfo(rotationInfo, value.easingInfo);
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
                applyEasingInfo(rotationInfo, value.easingInfo);
            }
        }

        List<KeyRotationInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        Collections.sort(result);
        return result;
    }

    public static List<KeyScaleInfo> buildScaleKeyFrames(QEffect effect) {
        Map<Integer, KeyScaleInfo> temp = new HashMap<>();
        KeyScaleInfo scaleInfo = null;
        QKeyFrameCommonData keyScaleX = effect.getKeyFrameCommonData(0);
        if (keyScaleX != null && keyScaleX.values != null) {
            for (QKeyFrameCommonData.Value value : keyScaleX.values) {
                scaleInfo = temp.get(value.ts);
                if (scaleInfo == null) {
                    // Unlike position and rotation, a missing scale axis defaults to 1 rather than
                    // to a cached value.
                    scaleInfo = new KeyScaleInfo(value.ts, 1, 1, 1);
                    temp.put(value.ts, scaleInfo);
                }
                scaleInfo.scale.x = value.floatValue;
                scaleInfo.isCurvePath = value.method == 3;
                scaleInfo.baseOffset.x = value.offsetValue;
                applyEasingInfo(scaleInfo, value.easingInfo);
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
                applyEasingInfo(scaleInfo, value.easingInfo);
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
                applyEasingInfo(scaleInfo, value.easingInfo);
            }
        }

        List<KeyScaleInfo> result = new ArrayList<>();
        for (Integer d : temp.keySet()) {
            result.add(temp.get(d));
        }
        Collections.sort(result);
        return result;
    }

    public static void applyOpacityAndMask(EffectDataModel effectDataModel, QEffect effect) {
        SubPluginInfo subPluginInfo = null;
        // Opacity (sub-item 15) and mask (sub-item 4) are handled independently. Each is applied
        // only when both the sub-item and its matching plugin info exist.
        QEffect efOpacity = getSubItemEffect(effect, 15, 0f);
        subPluginInfo = effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY);
        if (null != efOpacity &&
                subPluginInfo != null) {
            applySubPluginAttributes(efOpacity, subPluginInfo);
        }

        //蒙层
        QEffect efMask = getSubItemEffect(effect, 4, 0f);
        subPluginInfo = effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_MASK);
        if (null != efMask &&
                subPluginInfo != null) {
            applySubPluginAttributes(efMask, subPluginInfo);
        }
    }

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
            // Position, rotation and scale keys that share a relative time are merged into one
            // KeyFrameRange.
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
        // The result is not sorted. Its order follows HashMap iteration, so callers must not
        // assume time order. curTime is absolute: with frameIndex 1000 and relative key 250,
        // curTime is 1250.
        for (Map.Entry<Integer, KeyFrameRange> detailRangeEntry : temp.entrySet()) {
            int key = detailRangeEntry.getKey();
            KeyFrameRange value = detailRangeEntry.getValue();
            value.curTime = frameIndex + key;
            value.setRelativeTime(key);
            result.add(value);
        }
        return result;
    }

    public static int applyEffectData(QEffect rootEffect, TrackGroup trackGroup, int groupId) {
        if (rootEffect == null) {
            return 2;
        }
        // A null track group or an empty key means the only step is to remove the sub-item for
        // groupId.
        if (trackGroup == null || TextUtils.isEmpty(trackGroup.key)) {
            return destroySubItemIfExists(rootEffect, groupId);
        }
        int result = ensureSubItemEffect(rootEffect);
        if (result != 0) {
            return result;
        }
        // remember the main track key and the current overlay settings
        QEffect mainSubItem = rootEffect.getSubItemEffect(1000, 0f);
        String mainTrackKey = getEffectResourcePath(mainSubItem);
        QEffect overlaySubItem = rootEffect.getSubItemEffect(2, 0f);
        String oldOverlayPath = getEffectResourcePath(overlaySubItem);
        String oldOverlayText = getExternalSourcePath(overlaySubItem);
        QEffect.QEffectGroupData oldOverlayLoop = getGroupData(overlaySubItem, 2);
        QEffect.QEffectGroupData oldOverlayClone = getGroupData(overlaySubItem, 1);
        // Only the main group can return early, and only when its track key and title are
        // unchanged. Nothing below runs then, so the overlay sub-item is left as it is.
        if (groupId == 1000 && trackGroup.key.equals(mainTrackKey) && (TextUtils.isEmpty(trackGroup.getTitle()) || trackGroup.getTitle().equals(mainTrackKey))) {
            return result;
        }
        // Overlay sub-item 2 is removed for every group id, but it is rebuilt below only when
        // groupId is 1000. For any other group the overlay stays gone after this call.
        result = destroySubItemIfExists(rootEffect, 2);
        if (result != 0) {
            return result;
        }

        result = addSubItemMedia(rootEffect, trackGroup.key, groupId);
        if (result != 0) {
            return result;
        }

        //title
        String title = trackGroup.getTitle();
        if (!TextUtils.isEmpty(title)) {
            QEffect.QEffectExternalSource externalSource = new QEffect.QEffectExternalSource();
            externalSource.mDataRange = new QRange(0, -1);
            externalSource.mSource = new QMediaSource(0, false, title);
            // This assumes addSubItemMedia just created the sub-item at groupId, since the lookup
            // result is used without a null check.
            result = rootEffect.getSubItemEffect(groupId, 0f).setExternalSource(0, externalSource);
            if (result != 0) {
                return result;
            }
        }

        result = setSubItemOpacityAt(rootEffect, trackGroup, groupId);
        if (groupId == 1000 && !TextUtils.isEmpty(oldOverlayPath)) {
            result = addSubItemMedia(rootEffect, oldOverlayPath, 2);
            if (result != 0) {
                return result;
            }
            // The rebuilt overlay takes its opacity from the new trackGroup, not from the overlay
            // that was destroyed.
            result = setSubItemOpacityAt(rootEffect, trackGroup, 2);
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

            // Loop data (group type 2) is restored before clone data (group type 1). The first
            // failure returns at once and skips the rest.
            if (overlaySubItem != null) {
                // loop
                if (oldOverlayLoop != null) {
                    result = setGroupData(overlaySubItem, oldOverlayLoop);
                    if (result != 0) {
                        return result;
                    }
                }
                // clone
                if (oldOverlayClone != null) {
                    result = setGroupData(overlaySubItem, oldOverlayClone);
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }
        return result;
    }
    public static int sDefaultMode = 1;

    public static int setBoxExternSource(QEffect qEffect, String str) {
        if (!(qEffect instanceof QBoxEffect)) {
            // Non-box effects return 2 without reaching the engine.
            return 2;
        }
        return ((QBoxEffect) qEffect).setExternSource(str);
    }

    public static float getEffectFloatProp(QEffect qEffect) {
        if (qEffect == null) {
            return 0.0f;
        }
        float f = 0.0f;
        try {
            Object property = qEffect.getProperty(4314);
            if (property != null) {
                f = ((Float) property).floatValue();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return f;
    }

    public static Coordinate getEffectPropPoint(QEffect qEffect) {
        // Each missing coordinate reads as 0; qEffect must not be null.
        int i = qEffect.getEffectPropData(1) != null ? qEffect.getEffectPropData(1).mValue : 0;
        int i2 = qEffect.getEffectPropData(2) != null ? qEffect.getEffectPropData(2).mValue : 0;
        return new Coordinate(i, i2);
    }

    public static boolean hasFileSource(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4311);
        return (property instanceof QMediaSource) && ((QMediaSource) property).getSourceType() == 0;
    }

    public static int setFitInfo(QEffect qEffect, float f, float f2, int i) {
        // Stops at the first nonzero result, so the second axis is never set if the first fails.
        int result = setFadeDuration(qEffect, true, f, i);
        if (result != 0) {
            return result;
        }
        return setFadeDuration(qEffect, false, f2, i);
    }

    public static void logRecordGroupChange(QStoryboard qStoryboard, QEffect qEffect, int i, int i2) {
        if (qStoryboard == null || qEffect == null || i < 0) {
            return;
        }
        // Only group 4 is handled; every other group returns without logging.
        if (i == 4) {
            String mediaSourcePath = getMediaSourcePath(qEffect);
            if (TextUtils.isEmpty(mediaSourcePath)) {
                LogUtils.d("changeRecordGroupId", " path null");
                return;
            }
            String parentDirectory = MediaFileUtils.getParentDirectory(mediaSourcePath);
            if (TextUtils.isEmpty(parentDirectory)) {
                LogUtils.d("changeRecordGroupId", " fileParentPath null");
                return;
            }
            // Only files whose parent directory contains "/.sound/" get marked as recordings.
            if (parentDirectory.contains("/.sound/")) {
                LogUtils.d("changeRecordGroupId", " 是录音 , succ = " + markTextEffect(qStoryboard, i, i2));
            }
            // The cast of the group id property can throw; the exception is caught here so that
            // logging can never break the caller.
            try {
                LogUtils.d("changeRecordGroupId", " groupId = " + i + " , engineGroupId = " + ((Integer) qEffect.getProperty(4099)).intValue() + " , path = " + mediaSourcePath + " , fileParentPath = " + parentDirectory);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static EffectPosInfo fitPosInfoToSize(ScaleRotateViewState scaleRotateViewState, VeMSize veMSize) {
        EffectPosInfo effectPosInfo = scaleRotateViewState.mEffectPosInfo;
        if (effectPosInfo == null) {
            return null;
        }
        QStyle.QAnimatedFrameTemplateInfo qAnimatedFrameTemplateInfo = null;
        try {
            qAnimatedFrameTemplateInfo = QUtils.getAnimatedFrameInfo(EngineFacade.getQEngine(), scaleRotateViewState.mStylePath, new QSize(veMSize.width, veMSize.height));
        } catch (StackOverflowError ignored) {
        }
        if (qAnimatedFrameTemplateInfo == null) {
            return null;
        }
        QRect qRect = qAnimatedFrameTemplateInfo.defaultRegion;
        effectPosInfo.save(RectUtil.toRectF(new Rect(qRect.left, qRect.top, qRect.right, qRect.bottom)));
        Rect rectByDisplaySize = effectPosInfo.getRectByDisplaySize(veMSize);
        float width = rectByDisplaySize.width();
        float height = rectByDisplaySize.height();
        if (height <= 0.0f || width <= 0.0f) {
            return null;
        }
        // Keep the aspect ratio, cover a third of the display area, at most 80% of each side, centered
        float f = (veMSize.width * veMSize.height) / 3.0f;
        if (f > 0.0f) {
            float f2 = height / width;
            int sqrt = (int) Math.sqrt(f / f2);
            int i = (int) (sqrt * f2);
            int i2 = veMSize.width;
            float f3 = sqrt;
            // The height is checked only when the width was not clamped.
            if (f3 > i2 * 0.8f) {
                float f4 = i2 * 0.8f;
                i = (int) (i / (f3 / f4));
                sqrt = (int) f4;
            } else {
                float f5 = i;
                int i3 = veMSize.height;
                if (f5 > i3 * 0.8f) {
                    float f6 = i3 * 0.8f;
                    sqrt = (int) (f3 / (f5 / f6));
                    i = (int) f6;
                }
            }
            float f7 = (i2 - sqrt) / 2.0f;
            int i4 = (int) (f7 + sqrt);
            int i5 = veMSize.height;
            float f8 = (int) ((i5 - i) / 2.0f);
            effectPosInfo.setRectByDisplaySize(new RectF(f7, f8, i4, (int) (f8 + i)), veMSize);
        }
        return effectPosInfo;
    }

    public static QEffect getClipEffectByGroup(QClip qClip, int i, int i2) {
        // A null clip or a negative index gives null without querying the clip.
        if (qClip != null && i2 >= 0) {
            return qClip.getEffectByGroup(EffectConstants.getParamCategory(i), i, i2);
        }
        return null;
    }

    public static List<SubPluginInfo> getMusicSubPlugins(QEffect qEffect) {
        ArrayList<SubPluginInfo> list = new ArrayList<>();
        if (qEffect == null) {
            return list;
        }
        // Always a single plugin with one attribute, id 1, whose keyframes are read by the
        // attribute name.
        SubPluginInfo subPluginInfo = new SubPluginInfo("EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem subPluginAttriItem = new SubPluginAttriItem();
        subPluginAttriItem.name = ShaderUniforms.UNIFORM_AUDIO_GAIN;
        subPluginAttriItem.id = 1;
        subPluginInfo.attributeList.add(subPluginAttriItem);
        subPluginAttriItem.keyAttriList = EffectKeyFrameUtils.getKeyframeList(qEffect, subPluginAttriItem.name);
        list.add(subPluginInfo);
        return list;
    }

    public static void updateEffectRange(QEffect qEffect, EffectDataModel effectDataModel, QRange qRange, boolean z) {
        List<SubPluginInfo> list;
        int i = effectDataModel.groupId;
        // Only the listed groups are touched; any other group returns without trimming keyframes
        // or reapplying them.
        if (i == 20 || i == 1 || i == 62 || i == 11 || i == 52) {
            if (qEffect == null || qRange == null) {
                return;
            }
            // With z set, the keyframe trimming is skipped but the keyframes below are still
            // pushed back to the engine.
            if (!z) {
                QRange qRange2 = (QRange) qEffect.getProperty(4315);
                // Trimming runs only when the range length differs from the effect's current
                // length; a change of start alone leaves keyframes as they are.
                if (qRange2.get(1) == qRange.get(1) || (list = effectDataModel.subPlugins) == null) {
                    return;
                }
                for (SubPluginInfo subPluginInfo : list) {
                    if (subPluginInfo != null) {
                        List attributeList = subPluginInfo.getAttributeList();
                        if (attributeList != null) {
                            Iterator it = attributeList.iterator();
                            while (it.hasNext()) {
                                SubPluginAttriItem subPluginAttriItem = (SubPluginAttriItem) it.next();
                                if (subPluginAttriItem != null && subPluginAttriItem.keyAttriList != null) {
                                    ArrayList arrayList = new ArrayList();
                                    Iterator it2 = subPluginAttriItem.keyAttriList.iterator();
                                    while (it2.hasNext()) {
                                        KeyAttributeInfo keyAttributeInfo = (KeyAttributeInfo) it2.next();
                                        if (keyAttributeInfo != null) {
                                            // Keyframe times are relative to the old range start,
                                            // so each is made absolute, dropped if it falls
                                            // outside the new range (both ends inclusive), or
                                            // rebased onto the new start. With old start 1000, new
                                            // start 1200 and length 1000, a key at 500 becomes
                                            // 1500 and is kept as 300, while a key at 2500 becomes
                                            // 3500 and is dropped.
                                            int i2 = qRange2.get(0);
                                            int i3 = qRange.get(0);
                                            int relativeTime = i2 + keyAttributeInfo.relativeTime;
                                            if (relativeTime < i3 || relativeTime > i3 + qRange.get(1)) {
                                                arrayList.add(keyAttributeInfo);
                                            } else {
                                                keyAttributeInfo.relativeTime = relativeTime - i3;
                                            }
                                        }
                                    }
                                    // Removal waits until the iteration is done, because removing
                                    // from keyAttriList while iterating it would throw
                                    // ConcurrentModificationException.
                                    subPluginAttriItem.keyAttriList.removeAll(arrayList);
                                }
                            }
                        }
                    }
                }
            }
            // Group 20 reapplies its opacity and mask keyframes; the other listed groups reapply
            // only their volume keyframes.
            int i4 = effectDataModel.groupId;
            if (i4 == 20) {
                EffectDao.setSubPluginKeyFrameAt(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY), 15);
                EffectDao.setSubPluginKeyFrameAt(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_MASK), 4);
            } else if (i4 == 1 || i4 == 62 || i4 == 11 || i4 == 52) {
                EffectDao.setSubPluginKeyFrame(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_MUSIC_VOLUME));
            }
        }
    }

    public static TextBubbleInfo getTextBubbleInfo(String str, VeMSize veMSize) {
        if (!TextUtils.isEmpty(str) && veMSize != null) {
            int width = veMSize.width;
            if (width > 0) {
                int height = veMSize.height;
                if (height > 0) {
                    int layoutMode = QUtils.getLayoutMode(width, height);
                    QStyle qStyle = new QStyle();
                    if (qStyle.create(str, null, layoutMode) != 0) {
                        qStyle.destroy();
                        return null;
                    }
                    int languageId = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
                    QTextMulInfo textMulInfo = qStyle.getTextMulInfo(EngineFacade.getQEngine(), new QSize(veMSize.width, veMSize.height), languageId);
                    // A style with no text entries, or with no multi-bubble array, yields null.
                    if (textMulInfo != null && textMulInfo.mTextCount != 0 && textMulInfo.mMultiBTInfo != null) {
                        List<TextBubbleInfo.TextBubbleItem> bubbleList = new ArrayList<>();
                        int length = textMulInfo.mMultiBTInfo.length;
                        QBubbleTemplateInfo firstTemplateInfo = null;
                        for (int i = 0; i < length; i++) {
                            TextBubbleInfo.TextBubbleItem textBubble = new TextBubbleInfo.TextBubbleItem();
                            QTextMulInfo.QMultiBTInfo multiBTInfo = textMulInfo.mMultiBTInfo[i];
                            QBubbleTemplateInfo templateInfo = multiBTInfo.mBTInfo;
                            // Animation, subtype, duration, translation and default-template flags
                            // all come from the first bubble only.
                            if (i == 0) {
                                firstTemplateInfo = templateInfo;
                            }
                            textBubble.paramId = multiBTInfo.mParamID;
                            textBubble.parentParamId = multiBTInfo.mParentParamID;
                            // A bubble without template info is still added to the list, keeping
                            // its default values.
                            if (templateInfo != null) {
                                int textColor = templateInfo.mTextColor;
                                textBubble.textColor = textColor;
                                textBubble.defaultTextColor = textColor;
                                // A missing color falls back to opaque black
                                if (textColor == 0) {
                                    textBubble.textColor = 0xFF000000;
                                }
                                if (textColor == 0) {
                                    textBubble.defaultTextColor = 0xFF000000;
                                }
                                textBubble.defaultText = textBubble.text = templateInfo.mTextDefaultString;
                                textBubble.shadowInfo.setbEnableShadow(false);
                                // The shadow is turned on only if blur or either shift is
                                // positive; otherwise it stays off and the template's shadow color
                                // is not copied.
                                if (templateInfo.mShadowBlurRadius > 0.0f || templateInfo.mShadowXShift > 0.0f
                                        || templateInfo.mShadowYShift > 0.0f) {
                                    textBubble.shadowInfo.setbEnableShadow(true);
                                    textBubble.shadowInfo.setmShadowBlurRadius(templateInfo.mShadowBlurRadius);
                                    textBubble.shadowInfo.setmShadowColor(templateInfo.mShadowColor);
                                    textBubble.shadowInfo.setmShadowXShift(templateInfo.mShadowXShift);
                                    textBubble.shadowInfo.setmShadowYShift(templateInfo.mShadowYShift);
                                }
                                StrokeInfo strokeInfo = textBubble.strokeInfo;
                                strokeInfo.strokeWPersent = templateInfo.mStrokeWPercent;
                                // A stroke color of 0 falls back to opaque black, just like the
                                // text color.
                                if ((strokeInfo.strokeColor = templateInfo.mStrokeColor) == 0) {
                                    strokeInfo.strokeColor = 0xFF000000;
                                }
                                int textAlignment = templateInfo.mTextAlignment;
                                // Zero or negative alignment falls back to 96.
                                if (textAlignment > 0) {
                                    textBubble.textAlignment = textAlignment;
                                } else {
                                    textBubble.textAlignment = 96;
                                }
                            }
                            bubbleList.add(textBubble);
                        }
                        // If the first entry has no template info, the whole result is null even
                        // when later bubbles have one.
                        if (firstTemplateInfo == null) {
                            qStyle.destroy();
                            return null;
                        }
                        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
                        textBubbleInfo.mTextBubbleList = bubbleList;
                        textBubbleInfo.isAnimOn = firstTemplateInfo.mBubbleIsAnimated;
                        textBubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textMulInfo.mTemplateID);
                        textBubbleInfo.bSupportAnim = firstTemplateInfo.mBubbleIsAnimated;
                        textBubbleInfo.dftDuration = firstTemplateInfo.mBubbleMinDuration;
                        textBubbleInfo.bNeedTranslate = PlaceholderParser.hasBalancedMarkers(firstTemplateInfo.mTextDefaultString);
                        textBubbleInfo.isDftTemplate = firstTemplateInfo.mBubbleBGFormat == 0;
                        qStyle.destroy();
                        return textBubbleInfo;
                    }
                    qStyle.destroy();
                }
            }
        }
        return null;
    }

    public static boolean isFlagEnabled2(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4366);
        if (property == null) {
            return false;
        }
        return ((Boolean) property).booleanValue();
    }

    /**
     * Returns the ratio of rect to the effect's stored rect per axis, so a 200-wide rect against a
     * stored width of 100 gives 2.0. Falls back to 1,1 when the stored rect is missing or has zero
     * width or height.
     */
    public static float[] getScaleFactors(QEffect qEffect, Rect rect) {
        float[] fArr = {1.0f, 1.0f};
        if (qEffect == null) {
            return fArr;
        }
        if (qEffect.getProperty(4208) == null) {
            return fArr;
        }
        QRect qRect = (QRect) qEffect.getProperty(4208);
        if (qRect.right - qRect.left == 0 || qRect.bottom - qRect.top == 0) {
            return fArr;
        }
        fArr[0] = (float) rect.width() / (qRect.right - qRect.left);
        fArr[1] = (float) rect.height() / (qRect.bottom - qRect.top);
        return fArr;
    }

    public static int getEffectCountByGroup(QClip qClip, int i) {
        if (qClip == null) {
            return 0;
        }
        return qClip.getEffectCountByGroup(EffectConstants.getParamCategory(i), i);
    }

    /**
     * The position is kept as it is, while the length is converted through the model's speed; a
     * missing range gives 0,0.
     */
    public static VeRange getVeRange(EffectDataModel effectDataModel) {
        if (effectDataModel.getDestVeRange() == null) {
            return new VeRange(0, 0);
        }
        int length = effectDataModel.getDestVeRange().getLength();
        return new VeRange(effectDataModel.getDestVeRange().getPosition(), QUtils.convertPosition(length, effectDataModel.speed, true));
    }

    /**
     * A missing effect counts as unchanged, and an effect without sub item 15 always counts as
     * changed.
     */
    public static boolean isTextDifferent(QStoryboard qStoryboard, int i, int i2, String str) {
        QEffect storyboardEffect = getStoryboardEffect(qStoryboard, i, i2);
        if (storyboardEffect == null) {
            return false;
        }
        if (storyboardEffect.getSubItemEffect(15, 0.0f) == null) {
            return true;
        }
        String sourcePath = getSourcePath(storyboardEffect);
        if (TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(str)) {
            return true;
        }
        return !TextUtils.equals(sourcePath, str);
    }

    public static void applyScaleKeyFrames(QEffect qEffect, List<KeyAttributeInfo> list, List<KeyAttributeInfo> list2, List<CameraTrackUserDataModel.TrackOriginSizeData> list3, boolean z, boolean z2) {
        int size;
        if (qEffect == null || list == null || (size = list.size()) == 0 || list2 == null || list2.size() == 0
                || list3 == null || list3.size() == 0) {
            return;
        }
        // With neither flag set, both scale keyframe lists are cleared instead of rebuilt.
        if (!z && !z2) {
            EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleX", null);
            EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleY", null);
            return;
        }
        float f = 0.0f;
        float f2 = 0.0f;
        // list2 and list3 are read by index up to the size of list, so both must be at least that
        // long.
        for (int i = 0; i < size; i++) {
            KeyAttributeInfo keyAttributeInfo = list.get(i);
            KeyAttributeInfo keyAttributeInfo2 = list2.get(i);
            CameraTrackUserDataModel.TrackOriginSizeData trackOriginSizeData = list3.get(i);
            // f is the largest distance of either keyframe value from 50000, in units of 5000, so
            // a value of 60000 or 40000 gives 2.0.
            f = Math.max(Math.max((float) (Math.abs(keyAttributeInfo.attrValue - 50000.0d) / 5000.0d), (float) (Math.abs(keyAttributeInfo2.attrValue - 50000.0d) / 5000.0d)), f);
            // Track sizes are in units of 1/10000, so 5000x5000 adds an area fraction of 0.25; f2
            // divided by the count gives the mean area.
            f2 += (trackOriginSizeData.rectWidth / 10000.0f) * (trackOriginSizeData.rectHeight / 10000.0f);
        }
        float size2 = f2 / list.size();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (int i2 = 0; i2 < list.size(); i2++) {
            int relativeTime = list.get(i2).relativeTime;
            CameraTrackUserDataModel.TrackOriginSizeData trackOriginSizeData2 = list3.get(i2);
            float f3 = (trackOriginSizeData2.rectWidth / 10000.0f) * (trackOriginSizeData2.rectHeight / 10000.0f);
            // z alone uses 2f+1, z2 alone uses sqrt(mean area / this area), and both use the
            // larger of the two.
            float sqrt = z && !z2 ? (f * 2.0f) + 1.0f : (z || !z2) ? Math.max((float) Math.sqrt((double) size2 / f3), (f * 2.0f) + 1.0f) : (float) Math.sqrt((double) size2 / f3);
            // Stored as (scale + 10) * 5000, so a scale of 1 becomes 55000; X and Y always get the
            // same values.
            arrayList.add(new KeyAttributeInfo(relativeTime, (sqrt + 10.0f) * 5000.0f));
            arrayList2.add(new KeyAttributeInfo(relativeTime, (sqrt + 10.0f) * 5000.0f));
        }
        EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleX", arrayList);
        EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleY", arrayList2);
    }

    public static boolean isSecondaryFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4338);
        return property != null && ((Boolean) property).booleanValue();
    }

    public static QEffect getSubEffect(QEffect qEffect, int i, String str) {
        if (!(qEffect instanceof QBoxEffect)) {
            return null;
        }
        // A non-empty uuid takes priority, and the index is used only when it is empty.
        if (!TextUtils.isEmpty(str)) {
            return ((QBoxEffect) qEffect).getEffectByUuid(str);
        }
        return qEffect.getEffectByIndex(i);
    }

    /**
     * Each group is compared with its own expected mode, and the first mismatch ends the check.
     */
    public static boolean hasChangedGroupMode(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return false;
        }
        if (isGroupModeChanged(qStoryboard, 1, 4)) {
            return true;
        }
        if (isGroupModeChanged(qStoryboard, 62, 4)) {
            return true;
        }
        if (isGroupModeChanged(qStoryboard, 11, 3)) {
            return true;
        }
        if (isGroupModeChanged(qStoryboard, 4, 2)) {
            return true;
        }
        return isGroupModeChanged(qStoryboard, 52, 4);
    }

    public static int setUserDataText(String str, QEffect qEffect) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int i = 1;
        // A leading zero byte followed by the UTF-8 text
        QUserData qUserData = new QUserData(bytes.length + 1);
        byte[] userData = qUserData.getUserData();
        if (qUserData.getUserDataLength() > 0) {
            userData[0] = 0;
            // The copy is bounded by the user data length, which must equal bytes.length + 1 for
            // the index into bytes to stay in range.
            for (; i < qUserData.getUserDataLength(); i++) {
                userData[i] = bytes[i - 1];
            }
        }
        return qEffect.setProperty(4101, qUserData);
    }

    public static boolean isPrimaryFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4337);
        return property != null && ((Boolean) property).booleanValue();
    }

    public static int getEffectPropValue(QEffect qEffect) {
        if (qEffect == null) {
            return -1;
        }
        // -1 stands for no effect, no sub item 15, or a property of another type.
        if (qEffect.getSubItemEffect(15, 0.0f) == null) {
            return -1;
        }
        Object property = qEffect.getProperty(4129);
        if (!(property instanceof QStyle.QEffectPropertyData)) {
            return -1;
        }
        return ((QStyle.QEffectPropertyData) property).mValue;
    }

    /**
     * Only the first effect of the group is compared; an empty group never counts as changed.
     */
    public static boolean isGroupModeChanged(QStoryboard qStoryboard, int i, int i2) {
        if (qStoryboard == null) {
            return false;
        }
        return getEffectCountByGroup(qStoryboard.getDataClip(), i) > 0 && i2 != getGroupMode(getStoryboardEffect(qStoryboard, i, 0));
    }

    /**
     * Effects that the clip returns as null are skipped, so the count can include slots that are
     * never written.
     */
    public static void setGroupEffectsFlag(QClip qClip, int i, boolean z) {
        int count = getEffectCountByGroup(qClip, i);
        for (int i2 = 0; i2 < count; i2++) {
            QEffect qEffect = getClipEffectByGroup(qClip, i, i2);
            if (qEffect != null) {
                qEffect.setProperty(4125, z);
            }
        }
    }

    public static String getMusicPath(QStoryboard qStoryboard) {
        return getMediaSourcePath(getStoryboardEffect(qStoryboard, 1, 0));
    }

    public static int getStoryboardEffectPropValue(QStoryboard qStoryboard, int i, int i2) {
        return getEffectPropValue(getStoryboardEffect(qStoryboard, i, i2));
    }

    public static boolean isPropertyFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4128);
        return property != null && ((Boolean) property).booleanValue();
    }

    /**
     * Null at every missing step: the effect, sub item 15, its source, or its media source.
     */
    public static String getSourcePath(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        if (qEffect.getSubItemEffect(15, 0.0f) == null) {
            return null;
        }
        QEffect.QEffectSubItemSource subItemSource = qEffect.getSubItemSource(15, 0.0f);
        if (subItemSource == null) {
            return null;
        }
        QMediaSource qMediaSource = subItemSource.m_mediaSource;
        if (qMediaSource == null) {
            return null;
        }
        return (String) qMediaSource.getSource();
    }

    public static boolean isInRange(int i, QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        QRange qRange = (QRange) qEffect.getProperty(4315);
        if (qRange == null) {
            return false;
        }
        return new VeRange(qRange.get(0), qRange.get(1)).contains(i);
    }

    /**
     * In groups 1 and 62, every effect is muted except the one whose index equals mainAudioVolume.
     * Groups 4 and 11 are muted with no exception. The method always returns 0.
     */
    public static int updateAllEffects(QStoryboard storyboard, int defaultSoundVolume, int mainAudioVolume) {
        int brushClipCnt = getStoryboardEffectCount(storyboard, 1);

        for (int i = 0; i < brushClipCnt; i++) {
            if (mainAudioVolume != i) {
                setVolume(getStoryboardEffect(storyboard, 1, i), 0);

            }

        }

        int fxAudioClipCnt = getStoryboardEffectCount(storyboard, 62);
        for (int i = 0; i < fxAudioClipCnt; i++) {
            if (mainAudioVolume != i) {
                setVolume(getStoryboardEffect(storyboard, 62, i), 0);
            }
        }

        int soundEffectCount = getStoryboardEffectCount(storyboard, 4);
        for (int i = 0; i < soundEffectCount; i++) {
            setVolume(getStoryboardEffect(storyboard, 4, i), 0);
        }

        int recordIndexCount = getStoryboardEffectCount(storyboard, 11);
        for (int i = 0; i < recordIndexCount; i++) {
            setVolume(getStoryboardEffect(storyboard, 11, i), 0);
        }

        return 0;
    }



    public static int startLayerPaint(QEffect effect, PaintItem pen, VeMSize vesize) {
        if (effect == null) {
            return 2;
        }

        QDrawLayerPaintPen qDrawLayerPaintPen = new QDrawLayerPaintPen();
        qDrawLayerPaintPen.nType = pen.nType;
        // Pen type 5 keeps only the line thickness from the pen. Colour, dash, light and
        // feathering are reset to fixed values. Thickness, dash and light radius are all converted
        // against the storyboard width.
        if (qDrawLayerPaintPen.nType != 5) {
            qDrawLayerPaintPen.fLineThickness = RectUtil.scaleFloatInverse(pen.fLineThickness, vesize.width, 1);
            qDrawLayerPaintPen.nLineColor = pen.nLineColor;
            qDrawLayerPaintPen.nLineType = pen.nLineType;
            qDrawLayerPaintPen.fDottedLine = RectUtil.scaleFloatInverse(pen.fDottedLine, vesize.width, 1);
            qDrawLayerPaintPen.bEnableLight = pen.bEnableLight;
            qDrawLayerPaintPen.fLightRadius = RectUtil.scaleFloatInverse(pen.fLightRadius, vesize.width, 1);
            qDrawLayerPaintPen.nLightColor = pen.nLightColor;
            qDrawLayerPaintPen.fEdgeFeathering = pen.fEdgeFeathering;
        } else {
            qDrawLayerPaintPen.fLineThickness = RectUtil.scaleFloatInverse(pen.fLineThickness, vesize.width, 1);
            qDrawLayerPaintPen.nLineType = 0;
            qDrawLayerPaintPen.nLineColor = -1;
            qDrawLayerPaintPen.fDottedLine = 0f;
            qDrawLayerPaintPen.bEnableLight = false;
            qDrawLayerPaintPen.fLightRadius = 0f;
            qDrawLayerPaintPen.nLightColor = -1;
            qDrawLayerPaintPen.fEdgeFeathering = 0;
        }
        return effect.startLayerPaintLine(qDrawLayerPaintPen);
    }

    /* 裁剪特效 */
    public static void trimEffectRange(QEffect qEffect, EffectDataModel model, QRange qRange, VeMSize vesize) {
        if (qEffect == null || qRange == null) {
            return;
        }
        QRange range = (QRange) qEffect.getProperty(4315);
        // Key frames are trimmed only when the length (index 1) of the effect's current range
        // differs from the new one. If only the start moves, the key frames are left as they are.
        if (range.get(1) != qRange.get(1)) {
            /* 裁剪关键帧 */
            if (model.keyFrames != null) {
                ArrayList<KeyFrameRange> arrayList = new ArrayList<>();
                // Kept key frames are changed in place: their time from the old start is rebased
                // onto the new start. For example, with old start 0, new start 1000 and length
                // 3000, a frame at 2500 becomes
                // 1500, a frame at 4000 becomes 3000 (both ends are inclusive), and a frame at
                // 4200 is dropped.
                for (KeyFrameRange keyFrame : model.keyFrames) {
                    int oldStart = range.get(0);
                    int start = qRange.get(0);
                    int time = oldStart + keyFrame.relativeTime;
                    // keep only key frames inside the new range, shifted to its start
                    if (time >= start && time <= qRange.get(1) + start) {
                        keyFrame.setRelativeTime(time - start);
                        arrayList.add(keyFrame);
                    }
                }

                model.keyFrames = arrayList;
                setKeyFrames(qEffect, model, false, vesize);
                // The key frames are read back from the effect after they are written, then
                // sorted. If every frame was dropped, model.keyFrames stays an empty list.
                if (model.keyFrames.size() > 0) {
                    List<KeyFrameRange> keyFrameRanges = buildKeyFrames(model.getDestVeRange().getPosition(), qEffect,
                            getEffectPosInfo(qEffect, vesize), vesize);
                    Collections.sort(keyFrameRanges); // 根据关键帧时间排一下序
                    model.keyFrames = new ArrayList<>(keyFrameRanges);
                }
            }
        }
    }

    public static EffectPosInfo createBubblePosInfo(String stylePath, VeMSize destSize) {
        if (TextUtils.isEmpty(stylePath)
                || destSize == null || destSize.width <= 0 || destSize.height <= 0) {
            return null;
        }
        int displayMode = QUtils.getLayoutMode(destSize.width, destSize.height);
        // Once create succeeds, every return below must call destroy on pStyle first. Keep that
        // pairing when adding exits.
        QStyle pStyle = new QStyle();
        int attr = pStyle.create(stylePath, null, displayMode);
        if (attr != 0) {
            pStyle.destroy();
            return null;
        }

        int qLang = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
        QTextMulInfo qTextMulInfo = pStyle.getTextMulInfo(EngineFacade.getQEngine(),
                new QSize(destSize.width, destSize.height), qLang);
        if (qTextMulInfo == null || qTextMulInfo.mTextCount == 0) {
            pStyle.destroy();
            return null;
        }

        if (qTextMulInfo.mMultiBTInfo == null) {
            pStyle.destroy();
            return null;
        }

        if (qTextMulInfo.mMultiBTInfo.length < 1) {
            pStyle.destroy();
            return null;
        }
        // Only the first text's bubble info decides the position and rotation.
        QBubbleTemplateInfo qBubbleTemplateInfo = qTextMulInfo.mMultiBTInfo[0].mBTInfo;

        if (qBubbleTemplateInfo == null) {
            pStyle.destroy();
            return null;
        }

        QRect rectF = qBubbleTemplateInfo.mBubbleRegion;
        if (rectF == null) {
            pStyle.destroy();
            return null;
        }

        EffectPosInfo effectPosInfo = new EffectPosInfo();
        // The bubble region is in destSize pixels. It is normalized against that same size before
        // it is stored.
        effectPosInfo.setRectByDisplaySize(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom), destSize);
        effectPosInfo.setZDegree(qBubbleTemplateInfo.mBubbleRotation);

        pStyle.destroy();

        return effectPosInfo;
    }

    public static String getEffectPath(QStoryboard storyboard, int group, int index) {
        QEffect qEffect = getStoryboardEffect(storyboard, group, index);
        return getSourcePath(qEffect);
    }

    public static int moveEffectInStoryboard(QStoryboard storyboard, int group, int index, int newIndex) {
        // Returns 1 for any negative argument, a missing data clip, or a missing effect. Otherwise
        // it returns the engine's moveEffect result.
        if (storyboard == null || group < 0 || index < 0 || newIndex < 0) {
            return 1;
        }
        QClip qClip = storyboard.getDataClip();
        if (qClip == null) {
            return 1;
        }
        QEffect qEffect = getClipEffectByGroup(qClip, group, index);
        if (qEffect == null) {
            return 1;
        }
        return qClip.moveEffect(qEffect, newIndex);
    }

    public static String getEffectSourcePath(QStoryboard storyboard, QEffect qEffect) {
        if (storyboard == null || qEffect == null) {
            return null;
        }
        // The storyboard is only checked for null. The source path is read from property 4111 and
        // cast to String.
        Object fileSourceProp = qEffect.getProperty(4111);
        if (fileSourceProp == null) {
            return null;
        }
        QMediaSource mediaSource = ((QMediaSource) fileSourceProp);
        Object source = mediaSource.getSource();
        if (source == null) {
            return null;
        }
        return (String) source;
    }

    public static int moveBoxEffect(QEffect boxEffect, QEffect qEffect, int clipIndex) {
        // Returns 2 when boxEffect is not a QBoxEffect or qEffect is null. Otherwise it returns
        // the engine's result.
        if (boxEffect instanceof QBoxEffect == false || qEffect == null) {
            return 2;
        }
        return ((QBoxEffect) boxEffect).moveEffect(qEffect, clipIndex);
    }

    public static int switchBoxEffectStatus(QEffect boxEffect, boolean enable) {
        if (boxEffect instanceof QBoxEffect == false) {
            return 2;
        }
        return ((QBoxEffect) boxEffect).switchEffectStatus(enable);
    }

    public static int layerPaintUndoRedo(QEffect qEffect, boolean bUndo) {
        if (qEffect == null) {
            return 2;
        }
        // This always returns 0 for a non-null effect. The undo and redo calls return nothing.
        if (bUndo) {
            qEffect.layerPaintUndo();
        } else {
            qEffect.layerPaintRedo();
        }
        return 0;
    }

    /**
     * 按关键帧中心点和宽高比例计算矩形
     */
    public static QRect getKeyFrameRect(QKeyFrameTransformData.Value value, QRect rect) {
        if (rect == null) {
            return null;
        }
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        if (width == 0 || height == 0) {
            return null;
        }
        int x = value.x;
        int y = value.y;
        float widthRatio = value.widthRatio;
        float heightRatio = value.heightRatio;
        return new QRect((int) (x - width * widthRatio / 2.0f),
                (int) (y - height * heightRatio / 2.0f),
                (int) (x + width * widthRatio / 2.0f),
                (int) (y + height * heightRatio / 2.0f));
    }

    /**
     * If group 6 has no effects, the method returns before group 20 is visited, so group 20
     * volumes are left unchanged.
     */
    public static void setEffectVolumes(QStoryboard storyboard, VeMSize displaySize, int volume) {
        int count = getEffectCountByGroup(storyboard.getDataClip(), 6);
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            setVolume(getClipEffectByGroup(storyboard.getDataClip(), 6, i), volume);
        }
        int count2 = getEffectCountByGroup(storyboard.getDataClip(), 20);
        if (count2 <= 0) {
            return;
        }
        for (int i = 0; i < count2; i++) {
            setVolume(getClipEffectByGroup(storyboard.getDataClip(), 20, i), volume);
        }
    }

    public static QEffect getEffectByUuidInStoryboard(QStoryboard storyboard, String uuid) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectByUuid2(qClip, uuid);
    }

    public static QEffect getEffectByGroupInStoryboard(QStoryboard storyboard, int groupId, int clipIndex) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectByGroup(qClip, groupId, clipIndex);
    }

    public static QTemplateGroupInfo getTemplateGroupInfo(String stylePath) {
        QStyle qStyle = new QStyle();
        qStyle.create(stylePath, null, 0);
        QTemplateGroupInfo groupInfo = qStyle.getTemplateGroupInfo();
        qStyle.destroy();
        return groupInfo;
    }

    public static QEffect getEffectInGroup(QClip qClip, int group, int index) {
        if (qClip == null || index < 0) {
            return null;
        }
        return qClip.getEffectByGroup(EffectConstants.getParamCategory(group), group, index);
    }

    public static QEffect getEffectByUuid2(QClip qClip, String effectID) {
        if (qClip == null || TextUtils.isEmpty(effectID)) {
            return null;
        }
        return qClip.getEffectByUuid(effectID);
    }

    public static QEffect getEffectByGroup(QClip qClip, int group, int terminalId) {
        if (qClip == null || terminalId < 0) {
            return null;
        }
        int paramCategory = EffectConstants.getParamCategory(group);
        return qClip.getEffectByGroup(paramCategory, group, terminalId);
    }

    public static QTransformInfo getTransformInfo(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        Object property = qEffect.getProperty(4373);
        // Returns null unless property 4373 holds a QTransformInfo.
        if (property != null && property instanceof QTransformInfo) {
            return (QTransformInfo) property;
        }
        return null;
    }

    public static float getEffectOpacity(QEffect qEffect) {
        if (qEffect == null) {
            return 1.0f;
        }
        Object propertyValue = qEffect.getProperty(4164);
        // A null effect or a missing property both count as fully opaque (1.0).
        return (propertyValue != null) ? (float) propertyValue : 1.0f;
    }

    /**
     * 获取多个effect特效
     */
    public static ArrayList<EffectDataModel> getEffectModels(QClip qClip, int groupId,
                                                             VeMSize displaySize) {

        // This never returns null. Effects that fail to build a model are skipped, so the list can
        // be shorter than the group's count.
        ArrayList<EffectDataModel> arrayList = new ArrayList<>();
        if (qClip == null) {
            return arrayList;
        }
        int effectCountByGroup = EffectUtils.getEffectCountByGroup(qClip, groupId);
        if (effectCountByGroup <= 0) {
            return arrayList;
        }
        for (int i = 0; i < effectCountByGroup; i++) {
            QEffect qEffect = EffectUtils.getClipEffectByGroup(qClip, groupId, i);
            EffectDataModel model = buildEffectDataModel(qEffect, groupId, displaySize);
            if (model != null) {
                arrayList.add(model);
            }
        }
        return arrayList;
    }

    public static ArrayList<EffectDataModel> getEffectModelsFromStoryboard(QStoryboard storyboard, int groupId,
                                                                           VeMSize displaySize) {
        if (storyboard == null) {
            return new ArrayList<>();
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectModels(qClip, groupId, displaySize);
    }

    public static ScaleRotateViewState createScaledViewState(String stylePath,
                                                             VeMSize displaySize) {
        if (TextUtils.isEmpty(stylePath)
                || displaySize == null || displaySize.width <= 0 || displaySize.height <= 0) {
            return null;
        }
        ScaleRotateViewState state = buildAnimatedFrameState(stylePath, displaySize);
        if (state == null) {
            return null;
        }

        // Only GIF styles keep the minimum duration from the built state. Every other style gets
        // 0.
        if (!MediaFileUtils.isGifName(stylePath)) {
            state.mMinDuration = 0;
        }

        Rect rect = state.mEffectPosInfo.getRectByDisplaySize(displaySize);
        float viewWidth = rect.width();
        float viewHeight = rect.height();

        if (viewHeight <= 0 || viewWidth <= 0) {
            return null;
        }
        // 动图的默认大小为 storyboard画幅的1/3
        float targetSize = (displaySize.width * displaySize.height) / 3f;
        if (targetSize > 0) {
            float wt = (float) viewHeight / viewWidth;
            int newViewWidth = (int) Math.sqrt(targetSize / wt);
            int newViewHeight = (int) (wt * newViewWidth);

            if (newViewWidth > displaySize.width * 0.8f) {
                // The compound division on an int truncates the float result. For example, 587 /
                // 1.36 stores 431.
                newViewHeight /= newViewWidth / (displaySize.width * 0.8f);
                newViewWidth = (int) (displaySize.width * 0.8f);
            } else if (newViewHeight > displaySize.height * 0.8f) {
                newViewWidth /= newViewHeight / (displaySize.height * 0.8f);
                newViewHeight = (int) (displaySize.height * 0.8f);
            }

            float left = (displaySize.width - newViewWidth) / 2f;
            float right = (int) (left + newViewWidth);
            float top = (int) ((displaySize.height - newViewHeight) / 2f);
            float bottom = top + newViewHeight;

            RectF rectF = new RectF(left, top, right, bottom);
            state.mEffectPosInfo.setRectByDisplaySize(rectF, displaySize);
        }
        return state;
    }


    //将EffectDataModel应用到QEffect
    public static int applyModelToEffect(QEffect effect, EffectDataModel model,
                                         VeMSize displaysize, boolean isAudio) {
        // The model must be non-null and its keyFrames list must be non-null, because size() is
        // called on it below.
        if (effect == null || TextUtils.isEmpty(model.getEffectPath())) {
            return 1;
        }
        int ret;

        // For group 20 with fileType 1, applyAlpha runs before applyModel, and only when the speed
        // is not 1.0.
        if (model.groupId == 20) {
            if (model.fileType == 1) {
                if (model.speed != 1.0f) {
                    EffectUtils.applyAlpha(effect, model.speed, model.keepTone);
                }
            }
        }


        /* 事件状态 */
        ret = applyModel(effect, model, displaysize, false, false);
        if (ret != 0) {
            return 1;
        }

        /* 轨迹 */
        EffectTrackInfo trackInfo = model.trackInfo;
        // With key frames or active tracking, the origin position info is applied. Otherwise the
        // current position info is applied.
        if (model.keyFrames.size() > 0) {
            ret = applyPosInfo(effect, model.getScaleRotateViewState().getOriginEffectPosInfo(),
                    false, model, displaysize, isAudio);
        } else if (trackInfo != null && trackInfo.isTrack()) {
            ret = applyPosInfo(effect, model.getScaleRotateViewState().getOriginEffectPosInfo(),
                    false, model, displaysize, isAudio);
        } else {
            ret = applyPosInfo(effect, model.getScaleRotateViewState().mEffectPosInfo, false, model, displaysize
                    , isAudio);
        }

        if (ret != 0) {
            return ret;
        }

        // A null style here means the view state or its style path is missing, and the method
        // returns 1 before any source is set.
        TextEffectStyle textEffectStyle = buildTextBubbleParams(model.getScaleRotateViewState());
        if (textEffectStyle == null) {
            return 1;
        }

        ClipAttributeUtils.setEffectAttribute(model.effectAttribute, effect);
        /* 文件源 */
        if (!EffectConstants.isSpecialTypeOne(model.groupId)) {
            ret = effect.setProperty(4104,
                    new QMediaSource(0, false, model.getEffectPath()));
        } else {
            ret = setTextBubbleSources(effect, null, model.getScaleRotateViewState().mTextBubbleInfo, displaysize);
        }
        if (ret != 0) {
            return ret;
        }

        /* 原始窗口 */
        QPoint qPoint = new QPoint();
        // Property 4110 receives the display size packed into a QPoint (x = width, y = height).
        qPoint.x = displaysize.width;
        qPoint.y = displaysize.height;
        ret = effect.setProperty(4110, qPoint);
        if (ret != 0) {
            return ret;
        }

        /* 子项透明度 */
        ret = setInPointFactor(effect, model.alpha);
        if (ret != 0) {
            return ret;
        }
        //如果获取和设置的主音量不一致才去设置
        int mainVolume = Math.round(model.alpha * 100);
        if (model.groupId == 20 || model.groupId == 3 || model.groupId == 8) {
            if (model.mainAudioVolume != mainVolume) {
                ret = setSubItemProperty(effect, model.mainAudioVolume);
                if (ret != 0) {
                    return ret;
                }
            }
        }

        //设置远景马赛克的类型
        if (model.groupId == 40) {
            setSubItemStyle(effect, model.mosaicInfo, model.getEffectPath());
        }

        model.isHadAudio = EffectUtils.hasFileSource(effect);

        if (EffectConstants.isSpecialTypeOne(model.groupId)) {
            ret = setEffectFlag(effect, textEffectStyle.isBold());
            if (ret != 0) {
                return ret;
            }
            if (ret != 0) {
                return ret;
            }
        }

        // For group 20 the method returns the result of setMask. The results of the mute, loop and
        // fade setters that follow are ignored.
        if (model.groupId == 20) {
            if (model.effectRect != null) {
                int rectRet = EffectUtils.setRectAndTransform(effect, model.effectRect, model.transformInfo);
                if (rectRet != 0) {
                    return rectRet;
                }
            }
            ret = EffectUtils.setMask(effect, model.maskInfo, true);
            if (model.fileType == 1) {
                if (model.isMute()) {
                    EffectUtils.setEffectFlag(effect, true);
                }
                if (model.isLooping()) {
                    EffectUtils.setFlagEnabled(effect, true);
                }
                if (model.getVolumeFade() != 0.0f) {
                    EffectUtils.setEffectValue(effect, model.getVolumeFade());
                }
            }
        }
        return ret;
    }

    public static TextEffectStyle buildTextBubbleParams(ScaleRotateViewState viewState) {
        if (viewState == null || viewState.mStylePath == null) {
            return null;
        }

        TextEffectStyle qStyle = new TextEffectStyle();

        TextBubbleInfo.TextBubbleItem textBubble = viewState.getTextBubble();
        if (textBubble != null) {
            qStyle.setFontSize((int) textBubble.fontSize);
            qStyle.setFontName(textBubble.fontName);
            qStyle.setText(textBubble.text);
            qStyle.setStroke(textBubble.strokeInfo);
            qStyle.setShadow(textBubble.shadowInfo);
            qStyle.setAlignment(textBubble.textAlignment);
        }
        qStyle.setTitle(viewState.mStylePath);
        qStyle.setBold(viewState.isAnimOn());
        return qStyle;
    }

    public static boolean hasSourcePath(EffectDataModel model) {
        // This is true when either curve info holds a non-empty path.
        return ((model.getCurveInfoAlt() != null && !TextUtils.isEmpty(model.getCurveInfoAlt().key)) ||
                (model.getCurveInfo() != null && !TextUtils.isEmpty(model.getCurveInfo().key)));
    }

    public static boolean hasMusicPoints(EffectDataModel effectDataModel) {
        return effectDataModel.musicPoints != null
                && effectDataModel.musicPoints.pointList != null
                && !effectDataModel.musicPoints.pointList.isEmpty();
    }

    public static int setSubItemProperty(QEffect qEffect, int scale) {
        int retCode = ensureSubItemEffect(qEffect);
        if (retCode != 0) {
            return retCode;
        }
        // This relies on ensureSubItemEffect having returned 0. Property 4129 receives the value
        // under ID 1.
        QEffect subEffectVideo = qEffect.getSubItemEffect(15, 0f);
        QStyle.QEffectPropertyData qEffectPropertyData = new QStyle.QEffectPropertyData();
        qEffectPropertyData.mID = 1;
        qEffectPropertyData.mValue = scale;

        return subEffectVideo.setProperty(4129, qEffectPropertyData);
    }

    /**
     * The sub item of type 15 is created on layer 0 only if it is missing. When it is created, the
     * result of setSubItemSource is returned directly. When it already exists, the effect is
     * fetched again and 0 is returned.
     */
    public static int ensureSubItemEffect(QEffect qEffect) {
        QEffect subEffect = qEffect.getSubItemEffect(15, 0f);
        if (subEffect == null) {
            QEffect.QEffectSubItemSource subItemSource = new QEffect.QEffectSubItemSource();
            subItemSource.m_fLayerID = 0f;
            subItemSource.m_nEffectMode = 0;
            subItemSource.m_nEffctSubType = QEffect.getSubItemType(5404319552845578251L);
            subItemSource.m_nFrameType = 1;
            subItemSource.m_mediaSource = new QMediaSource(0, false, "assets_android://jallarix/collage/0x4B000000000F000B.xyt");
            return qEffect.setSubItemSource(subItemSource);
        }
        subEffect = qEffect.getSubItemEffect(15, 0f);
        if (subEffect == null) {
            return 1;
        }
        return 0;
    }

    public static void updateSubItemState(QEffect qEffect, EffectDataModel model) {
        // Only sub items whose type is in the range 1001–2000 are considered.
        QEffect.QEffectSubItemSource[] sources = getSubItemSourcesInRange(qEffect, 1001, 2000);
        boolean hasSubItem = sources != null && sources.length > 0;
        model.setHasSubItem(hasSubItem);
        if (hasSubItem) {
            // The model is marked enabled as soon as one present sub item has property 4362 null
            // or true. If none does, it is marked disabled.
            for (QEffect.QEffectSubItemSource source : sources) {
                QEffect subItemEffect = qEffect.getSubItemEffect(source.m_nEffctSubType, 0.0f);
                if (subItemEffect != null) {
                    Boolean enabled = (Boolean) subItemEffect.getProperty(4362);
                    // a missing flag counts as enabled
                    if (enabled == null || enabled) {
                        model.setSubItemEnabled(true);
                        return;
                    }
                }
            }
        }
        model.setSubItemEnabled(false);
    }

    public static VeRange getEffectRange(boolean isSource, QEffect qEffect) {
        // qEffect must be non-null. This returns null when the chosen range property is unset.
        Object property = qEffect.getProperty(getRangeProperty(isSource, qEffect));
        if (property == null) {
            return null;
        }
        return RangeUtil.toVeRange((QRange) property);
    }

    /**
     * Builds view state from a native text effect. Returns null when the effect or size is missing
     * or not positive. For special type one, it also returns null when the effect has no usable
     * multi-text source.
     */
    public static ScaleRotateViewState buildTextBubbleState(QEffect effect, int group, VeMSize size) {
        if (effect == null || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        ScaleRotateViewState info = new ScaleRotateViewState();

        info.mEffectPosInfo = getEffectPosInfo(effect, size);
        info.mStylePath = getBubbleSourcePath(effect);
        //○记录一下原始EffectPosInfo
        info.getOriginEffectPosInfo().save(info.mEffectPosInfo);
        // Groups other than special type one get only position and style path, and no text bubble
        // info is built.
        if (!EffectConstants.isSpecialTypeOne(group)) {
            return info;
        }
        QMediaMulSource source = (QMediaMulSource) effect.getProperty(4185);
        if (source == null || source.getSourceCount() == 0 || source.getSource() == null) {
            return null;
        }

        List<TextBubbleInfo.TextBubbleItem> textBubbleList = new ArrayList<>();
        int bubbleTextSourceCount = source.getSourceCount();
        if (bubbleTextSourceCount == 0) {
            return null;
        }
        TextBubbleInfo templateBubbleInfo = createBubbleInfo(info.mStylePath, size);
        List<TextBubbleInfo.TextBubbleItem> templateBubbleItems = new ArrayList<>();
        if (templateBubbleInfo != null) {
            templateBubbleItems = templateBubbleInfo.mTextBubbleList;
        }
        boolean isParentIdExist = false; //气泡文字是否存在父子关系
        boolean bParentID = false;       //该模板是否支持父子关系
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
                // Only index 0 can supply the bubble template. If the first source is not a
                // QBubbleTextSource, bubbleSource stays null and the method returns null, even
                // when later sources are bubble text.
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
                    // Shadow is enabled only when the blur radius or an offset is strictly
                    // positive. Negative offsets alone leave it off, though the values are still
                    // copied.
                    bubbleItem.shadowInfo.setbEnableShadow(extraEffect.shadowBlurRadius > 0
                            || extraEffect.shadowXShift > 0 || extraEffect.shadowYShift > 0);
                    bubbleItem.shadowInfo.setmShadowBlurRadius(extraEffect.shadowBlurRadius);
                    bubbleItem.shadowInfo.setmShadowColor(extraEffect.shadowColor);
                    bubbleItem.shadowInfo.setmShadowXShift(extraEffect.shadowXShift);
                    bubbleItem.shadowInfo.setmShadowYShift(extraEffect.shadowYShift);
                } else {
                    bubbleItem.shadowInfo.setbEnableShadow(false);
                }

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


                // Template rects are matched to sources by index. When the template has more than
                // one item, it must have an item at every source index j, or get(j) throws.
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

        // The position info is marked as having parent ids when either the template or the sources
        // declare one.
        if (isParentIdExist || bParentID) {
            info.mEffectPosInfo.setHasParentId(true);
        }
        //模板存在父子关系而文字源没有时，沿用模板的父ID
        if (bParentID && !isParentIdExist && templateBubbleItems.size() == textBubbleList.size()) {
            // Parent ids are copied by position, and only when template and source counts match.
            // Otherwise the items keep the ids read from the sources.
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
        Object property = effect.getProperty(4126);
        if (property instanceof Boolean) {
            // The engine flag is inverted: a true property turns animation off. A non-Boolean
            // value leaves isAnimOn at its default.
            textBubbleInfo.isAnimOn = !(Boolean) property;
        }
        info.mTextBubbleInfo = textBubbleInfo;
        String templateName = TemplateListenerHelper.getTemplateName(bubbleSource.bubbleTemplateID);
        // Replaces the style path read from the effect with the name looked up from the first
        // source's template ID. An empty name skips loading the template below.
        info.mStylePath = templateName;

        int mode = QUtils.getLayoutMode(size.width, size.height);
        int lcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());


        QStyle bubbleTemplate = null;
        if (!TextUtils.isEmpty(templateName)) {
            QStyle curTemp = new QStyle();
            // Once created, the QStyle must be destroyed on every path: here when create fails,
            // and below right after the template info is read.
            if (curTemp.create(templateName, null, mode) == 0) {
                bubbleTemplate = curTemp;
            } else { // creating template failed
                curTemp.destroy();
            }
        }
        QBubbleTemplateInfo m = null;
        if (bubbleTemplate != null) {
            // Template info is read before destroy(), and nothing may touch bubbleTemplate after
            // it.
            m = bubbleTemplate.getBubbleTemplateInfo(EngineFacade.getQEngine(), lcid,
                    size.width, size.height);
            bubbleTemplate.destroy();
        }
        if (null != info.mEffectPosInfo) {
            info.mEffectPosInfo.isHorFlip = bubbleSource.getHorizontalReversal();
            info.mEffectPosInfo.isVerFlip = bubbleSource.getVerticalReversal();
        }
        // Every item gets the same default text and colour from the single template info.
        if (m != null) {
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
        // Saved a second time so the origin snapshot also holds the sub-rects and flip flags added
        // after the first save.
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
        // Null in gives null out. Curves are set only when both start and stop exist, and missing
        // control points are left unset on the single curve.
        if (keyBezierCurve == null) {
            return null;
        }
        QKeyFrameTransformData.EasingInfo easingInfo = new QKeyFrameTransformData.EasingInfo();
        easingInfo.id = keyBezierCurve.id;
        QBezierCurve curve = new QBezierCurve();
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
     * Returns 0 for a null clip. The param category is derived from the group, so callers pass
     * only the group ID.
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
        // Starts from the group's default value, so the result is never below it. With no effects,
        // or only null ones, the default is returned.
        int count = getEffectCountByGroup(clip, groupId);
        float maxVal = EffectConstants.getDefaultParamValue(groupId);
        for (int i = 0; i < count; i++) {
            QEffect effect = getClipEffectByGroup(clip, groupId, i);
            if (null != effect) {
                float val = getOpacity(effect);
                if (val > maxVal) {
                    maxVal = val;
                }
            }
        }

        return maxVal;
    }

    /**
     * Builds view state for an animated frame style. Returns null for an empty path, a
     * non-positive size, or when the engine gives no info.
     */
    public static ScaleRotateViewState buildAnimatedFrameState(String stylePath, VeMSize size) {
        if (TextUtils.isEmpty(stylePath) || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        QStyle.QAnimatedFrameTemplateInfo info = null;
        try {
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

        // Without a default region, the state keeps its default position but still carries the
        // style path and minimum duration.
        if (qRect == null) {
            return scaleRotateViewState;
        } else {
            // A zero-height or zero-width default region is widened to one unit. For example,
            // (0,0,0,0) becomes (0,0,1,1). This edits the engine's QRect in place.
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
     * Returns 2 for a null effect, 0 only when both properties are set, and 1 if either fails. The
     * transform is set even when setting the rect failed.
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
     * Reads a native effect into an EffectDataModel. Returns null only for a null effect.
     */
    public static EffectDataModel buildEffectDataModel(QEffect qEffect, int group, VeMSize size) {

        if (qEffect == null) {
            return null;
        }
        // Sets property 4353 on the effect before anything is read, so this builder changes the
        // effect it reads.
        qEffect.setProperty(4353, true);
        boolean isSameInpointScene = EffectConstants.isTypeGroupB(group);

        EffectDataModel effectDataModel = new EffectDataModel();
        KitEffectAttribute effectAttribute = ClipAttributeUtils.getEffectAttribute(qEffect);
        effectDataModel.setEffectAttribute(effectAttribute);

        //精度点读取
        QEffect qeffectL0 = qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552844660737L), 0);
        QEffect qeffectR0 = qEffect.getSubItemEffect(QEffect.getSubItemType(5404319552845578251L), 0);

        // Ensures a precision model exists even when no points are loaded below.
        if (effectAttribute.getPrecisionModel() == null) {
            effectAttribute.setPrecisionModel(new CurveParams());
        }

        // Precision points are read only for group 20, and only when both sub-item effects exist.
        // IDs 0 to 3 fill the points and ID 4 sets the sample count. Any ID not present leaves its
        // point at 0.
        if (qeffectL0 != null && qeffectR0 != null && group == 20) {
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
            QEffect qAudioEffect = qEffect.getSubItemEffect(15, 0);
            if (qAudioEffect != null) {

                QStyle.QEffectPropertyData data = qAudioEffect.getEffectPropData(1);
                if (data != null) {
                    effectDataModel.mainAudioVolume = data.mValue;
                }
            }
        }

        effectDataModel.textAnimInfo = getTextAnimInfo(qEffect);

        effectDataModel.groupId = group;


        Object uniqueIdProperty = qEffect.getProperty(4302);
        Object enableProperty = qEffect.getProperty(4128);
        // A missing enable property means disabled, and a missing unique ID becomes an empty
        // string. A property of another type throws ClassCastException on the cast.
        effectDataModel.isEnabled = enableProperty != null ? (Boolean) enableProperty : false;
        if (uniqueIdProperty != null) {
            effectDataModel.setUniqueId((String) uniqueIdProperty);
        } else {
            effectDataModel.setUniqueId("");
        }
        effectDataModel.effectLayerId = getOpacity(qEffect);
        effectDataModel.isHadAudio = hasFileSource(qEffect);
        //音量
        int audioGain = getVolume(qEffect);
        effectDataModel.audioVolume = audioGain;
        effectDataModel.setVideoVolume(effectDataModel.audioVolume);

        Object destRange = qEffect.getProperty(4315);
        if (destRange != null) {
            effectDataModel.setDestVeRange(RangeUtil.toVeRange((QRange) destRange));
        }
        // Group-B effects read the source and raw trim ranges from different properties than other
        // groups.
        Object srcRange = qEffect.getProperty(getRangeProperty(isSameInpointScene, qEffect));
        if (srcRange != null) {
            effectDataModel.setSrcVeRange(RangeUtil.toVeRange((QRange) srcRange));
        }
        Object rawTrimVeRange = qEffect.getProperty(isSameInpointScene ? 4189 : 4187);
        if (rawTrimVeRange != null) {
            effectDataModel.setRawDestVeRange(RangeUtil.toVeRange((QRange) rawTrimVeRange));
        }

        effectDataModel.audioInfo = new EffectAudioInfo();
        // The fades are kept in ms, as they are applied; getFadeDuration gives seconds.
        effectDataModel.audioInfo.fadeInDuration = (int) (getFadeDuration(qEffect, true) * 1000);
        effectDataModel.audioInfo.fadeOutDuration = (int) (getFadeDuration(qEffect, false) * 1000);

        // Effects outside group B are read as media with audio metadata. Group-B effects get a
        // bubble path, key frames and text bubble state instead.
        if (!isSameInpointScene) {
            String sourcePath = getMediaSourcePath(qEffect);
            effectDataModel.setEffectPath(sourcePath);

            Object effectTitle = qEffect.getProperty(4188);
            if (effectTitle != null) {
                effectDataModel.audioInfo.musicTitle = (String) effectTitle;
            }
            Object effectRepeat = qEffect.getProperty(4113);
            if (effectRepeat != null) {
                effectDataModel.audioInfo.isRepeat = ((int) effectRepeat == 1);
            }

            Object effectTone = qEffect.getProperty(4314);
            if (effectTone != null) {
                effectDataModel.audioInfo.soundTone = (float) effectTone;
            }
        } else {
            String bubblePath = getBubbleSourcePath(qEffect);
            effectDataModel.setEffectPath(bubblePath);
            effectDataModel.fileType = getMediaType(bubblePath);
            effectDataModel.alpha = getEffectOpacity(qEffect);

            if (group == 40) {
                effectDataModel.mosaicInfo = getEffectPropPoint(qEffect);
            }

            EffectPosInfo info = getEffectPosInfo(qEffect, size);
            // Key frames are placed relative to the destination range start, so the destination
            // range must be read from the effect before this call.
            List frameItems = buildKeyFrames(effectDataModel.getDestVeRange().getPosition(), qEffect, info, size);
            // Key frames are sorted before copying, so the items must be mutually Comparable.
            Collections.sort(frameItems);
            effectDataModel.keyFrames = new ArrayList<>(frameItems);
            ScaleRotateViewState scaleRotateViewState = buildTextBubbleState(qEffect, group, size);
            // May store null when buildTextBubbleState rejects the effect.
            effectDataModel.setScaleRotateViewState(scaleRotateViewState);
        }
        if (20 == group) {
            effectDataModel.pipMixInfo.setMixKey(getSourcePath(qEffect));
            List<SubPluginInfo> subPluginInfos = getSubPluginInfos(qEffect, true, 1.0F);
            effectDataModel.setSubPlugins(subPluginInfos);
            SubPluginInfo musicTemplateInfo = getMusicTemplateInfo(qEffect);
            if (musicTemplateInfo != null) {
                // Appended to the list set just above, so getSubPlugins must return a mutable
                // list.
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

            effectDataModel.maskInfo = getMaskInfo(qEffect, true); //获取effect对应的effectMaskInfo
            effectDataModel.setCurveInfo(getSubItemImage(qEffect, 2));
            effectDataModel.curveInfoAlt = getSubItemImage(qEffect, 1000);
            effectDataModel.setMute(isFlagSet(qEffect));
            effectDataModel.setLooping(isFlagEnabled(qEffect));

            Object volume = qEffect.getProperty(4314);
            if (volume instanceof Float) {
                effectDataModel.setVolumeFade((Float) volume);
            }
            Object speedVal = qEffect.getProperty(4334);
            if (speedVal instanceof Float) {
                effectDataModel.speed = (Float) speedVal;
            }

            Object isKeepTone = qEffect.getProperty(4372);
            if (isKeepTone instanceof Boolean) {
                // keepTone is the inverse of the engine property. Other types leave it unchanged.
                effectDataModel.keepTone = !(Boolean) isKeepTone;
            }
        } else if (1 == group || 62 == group
                || 11 == group
                || 52 == group) {
            effectDataModel.setSubPlugins(getMusicSubPlugins(qEffect));
        }
        // Group 20 reads speed and tone in its own branch above. Group 4 gets speed, tone and
        // audio flags here, but no music sub-plugins.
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
            effectDataModel.audioInfo.isRemoveNoise = isFlagEnabled(qEffect);
            effectDataModel.audioInfo.isReverse = isFlagSet2(qEffect);
        }


        boolean bTrack = isFlagEnabled2(qEffect);
        effectDataModel.trackInfo.setTrack(bTrack);
        // The linked path is read only when tracking is on.
        if (bTrack) {
            String path = getOptionalStringProperty(qEffect);
            effectDataModel.trackInfo.setTrackJsonPath(path);
        }

        // Note and sort order are set only when the property has the expected type.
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
     * Counts effects on the storyboard's data clip, and returns 0 for a null storyboard.
     */
    public static int getEffectCountInStoryboard(QStoryboard storyboard, int groupId) {
        if (storyboard == null) {
            return 0;
        }
        QClip qClip = storyboard.getDataClip();
        return getEffectCountByGroup2(qClip, groupId);
    }

    /**
     * Looks up the effect on the storyboard's data clip, and returns null for a null storyboard.
     */
    public static QEffect getStoryboardEffect(QStoryboard storyboard, int groupId, int index) {
        if (storyboard == null) {
            return null;
        }
        QClip qClip = storyboard.getDataClip();
        return getClipEffectByGroup(qClip, groupId, index);
    }

    /**
     * 动画文本
     */
    public static ScaleRotateViewState buildTextMulState(String stylePath, VeMSize size) {
        // Returns null for an empty path or a non-positive size, before any engine object is
        // created.
        if (TextUtils.isEmpty(stylePath) || size == null || size.width <= 0 || size.height <= 0) {
            return null;
        }
        int mode = QUtils.getLayoutMode(size.width, size.height);
        int lcid = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());

        QStyle curTemp = new QStyle();
        // From here on, curTemp is destroyed on every exit, so any new early return must destroy
        // it too.
        if (curTemp.create(stylePath, null, mode) != 0) {
            curTemp.destroy();
            return null;
        }

        QTextMulInfo textMulInfo = curTemp.getTextMulInfo(EngineFacade.getQEngine(), new QSize(size.width, size.height), lcid);
        // A zero mTextCount or a missing info array yields null. The loop below walks the array
        // length, not mTextCount.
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

            // An entry without bubble template info still adds an item, carrying only its param
            // IDs.
            if (textBTInfo != null) {
                bubbleItem.textColor = textBTInfo.mTextColor;
                // The default colour is copied before the text colour is normalised, then goes
                // through the same mapping.
                bubbleItem.defaultTextColor = bubbleItem.textColor;
                if (bubbleItem.textColor == -1) {
                    bubbleItem.textColor = -1;
                } else if (bubbleItem.textColor == 0) {
                    // A zero colour becomes -16777216 (0xFF000000, opaque black in ARGB). Other
                    // values pass through unchanged.
                    bubbleItem.textColor = -16777216;
                }
                if (bubbleItem.defaultTextColor == -1) {
                    bubbleItem.defaultTextColor = -1;
                } else if (bubbleItem.defaultTextColor == 0) {
                    bubbleItem.defaultTextColor = -16777216;
                }
                bubbleItem.defaultText = bubbleItem.text = textBTInfo.mTextDefaultString;
                bubbleItem.shadowInfo.setbEnableShadow(false);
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
                // Alignment falls back to 96 when the template gives zero or a negative value.
                if (textBTInfo.mTextAlignment > 0) {
                    bubbleItem.textAlignment = textBTInfo.mTextAlignment;
                } else {
                    bubbleItem.textAlignment = 96;
                }

                RectF rectF = RectUtil.toRectF(textBT.mTextRegion);
                bubbleItem.textRect = new RectF(rectF);
                // Sub-rects are collected only for templates with more than one text.
                if (textMulInfo.mMultiBTInfo.length > 1) {
                    scaleRotateViewState.mEffectPosInfo.subRects.add(new RectF(bubbleItem.textRect));
                }

                if (bubbleItem.parentParamId > 0) {
                    isParentIdExist = true;
                }
            }

            textBubbleList.add(bubbleItem);
        }
        if (isParentIdExist) {
            scaleRotateViewState.mEffectPosInfo.setHasParentId(true);
        }

        // The first entry supplies the template-wide fields. If it has no template info, the
        // result is null.
        if (templateInfo == null) {
            curTemp.destroy();
            return null;
        }

        scaleRotateViewState.mStylePath = stylePath;

        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
        textBubbleInfo.mTextBubbleList = textBubbleList;
        // Animation is both supported and on exactly when the first text's template is animated.
        textBubbleInfo.isAnimOn = textBubbleInfo.bSupportAnim = templateInfo.mBubbleIsAnimated;

        textBubbleInfo.mBubbleSubtype = BubbleSubtypes.getBubbleSubtype(textMulInfo.mTemplateID);
        scaleRotateViewState.mTextBubbleInfo = textBubbleInfo;

        scaleRotateViewState.mMinDuration = templateInfo.mBubbleMinDuration;
        scaleRotateViewState.bNeedTranslate = PlaceholderParser.hasBalancedMarkers(templateInfo.mTextDefaultString);

        scaleRotateViewState.isDftTemplate = templateInfo.mBubbleBGFormat == 0 ? true : false;
        QRect qRect = templateInfo.mBubbleRegion;

        // With no bubble region, the state keeps its default position and no rotation.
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

    /**
     * Walks effects from last to first. Stops at the first missing effect and returns false,
     * leaving the effects already visited changed.
     */
    public static boolean updateLayerIds(QStoryboard qStoryboard, int layerId) {
        int clipCount = getEffectCountByGroup(qStoryboard.getDataClip(), layerId);
        for (int i = clipCount - 1; i >= 0; i--) {
            QEffect qEffect = getStoryboardEffect(qStoryboard, layerId, i);
            if (qEffect == null) {
                LogUtils.d("updateEffectLayerId", "Theme qEffect == null");
                return false;
            }
            if (!isPropertyFlagSet(qEffect)) {
                setSpeed(qEffect, getOpacity(qEffect) + 1);
            }
        }
        return true;
    }

    /**
     * Returns null for a null transform; veMSize must be non-null.
     */
    public static EffectPosInfo buildPosInfo(QTransformInfo qTransformInfo, VeMSize veMSize) {
        if (qTransformInfo == null) {
            return null;
        }

        float posX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mShiftX, veMSize.width, 1), veMSize.width, 10000);
        float posY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mShiftY, veMSize.height, 1), veMSize.height, 10000);
        float posZ = RectUtil.ratioValue(qTransformInfo.mShiftZ, veMSize.width, 1);
        Ve3DDataF pos = new Ve3DDataF(posX, posY, posZ);

        float scaleX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mScaleX, veMSize.width, 1), veMSize.width, 10000);
        float scaleY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mScaleY, veMSize.height, 1), veMSize.height, 10000);
        Ve3DDataF scale = new Ve3DDataF(scaleX, scaleY, 0);

        Ve3DDataF angle = new Ve3DDataF(qTransformInfo.mAngleX, qTransformInfo.mAngleY, qTransformInfo.mAngleZ);

        // The anchor is shifted by half the frame size first, so it is measured from the frame's
        // center rather than its corner.
        float anchorX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorX, veMSize.width, 1) - veMSize.width / 2f, veMSize.width, 10000);
        float anchorY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorY, veMSize.height, 1) - veMSize.height / 2f, veMSize.height, 10000);
        float anchorZ = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorZ, veMSize.width, 1) - veMSize.width / 2f, veMSize.width, 10000);
        Ve3DDataF anchorPos = new Ve3DDataF(anchorX, anchorY, anchorZ);

        EffectPosInfo mEffectPosInfo = new EffectPosInfo(pos, scale, angle, anchorPos);
        // The anchor offset and the anchor position share the same object.
        mEffectPosInfo.setAnchorOffset(anchorPos);
        return mEffectPosInfo;
    }

    public static float getFadeDuration(QEffect qEffect, boolean is) {
        if (qEffect == null) {
            return 0;
        }
        QFade qFade = (QFade) qEffect.getProperty(is ? 4116 : 4117);
        int duration = 0;
        if (qFade != null) {
            duration = qFade.get(0);
        }
        // Truncates to one decimal of a second rather than rounding: 1570 ms gives 15.7, cut to
        // 15, returned as 1.5.
        return (int) (duration / 1000f * 10) / 10f;
    }

    public static int getStoryboardEffectCount(QStoryboard qStoryboard, int layerId) {
        if (qStoryboard == null) {
            return 0;
        }
        return getEffectCountByGroup(qStoryboard.getDataClip(), layerId);
    }

    /**
     * The image suffix is tested first: 1 means image, 2 means video, 0 means neither.
     */
    public static int getMediaType(String path) {
        return MediaFileUtils.isImagePath(path) ? 1 : MediaFileUtils.isVideoType(MediaFileUtils.getFormatType(path)) ? 2 : 0;
    }

    /**
     * Removes from the highest index down so removals don't shift the indices still to visit.
     * Per-effect failures are ignored; the result is true whenever the clip is non-null.
     */
    public static boolean removeAllEffects(QClip qDataClip, int layerId) {
        if (qDataClip != null) {
            int clipCount = getEffectCountByGroup(qDataClip, layerId);
            for (int i = clipCount - 1; i >= 0; i--) {
                removeEffectAt(qDataClip, layerId, i);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the model's properties in a fixed order and returns the first non-zero engine result;
     * properties written before a failure stay applied. A null effect returns 2, and a null model
     * throws.
     */
    public static int applyModel(QEffect qEffect, EffectDataModel model, VeMSize veMSize, boolean needScale, boolean isOperation) {
        if (qEffect == null) {
            return 2;
        }
        boolean isTypeGroupB = EffectConstants.isTypeGroupB(model.groupId);
        if (model.getRawDestVeRange() != null) {
            int res = qEffect.setProperty(!isTypeGroupB ? 4187 : 4189, RangeUtil.toQRange(model.getRawDestVeRange()));
            if (res != 0) {
                return res;
            }
        }
        if (model.getSrcVeRange() != null) {
            int res = qEffect.setProperty(getRangeProperty(isTypeGroupB, qEffect), RangeUtil.toQRange(model.getSrcVeRange()));
            if (res != 0) {
                return res;
            }
        }
        if (model.getDestVeRange() != null) {
            QRange qRange = RangeUtil.toQRange(model.getDestVeRange());
            // Trim and update run before the write to 4315, so any change they make to qRange is
            // what gets stored.
            if (needScale) {
                trimEffectRange(qEffect, model, qRange, veMSize);
                updateEffectRange(qEffect, model, qRange, isOperation);
            }
            int res = qEffect.setProperty(4315, qRange);
            if (res != 0) {
                return res;
            }
        }
        // The repeat flag is written only for groups 1 and 62 outside group B, and only when audio
        // info is present.
        if (!isTypeGroupB && (model.groupId == 1 || model.groupId == 62) && model.audioInfo != null) {
            int res = qEffect.setProperty(4113, model.audioInfo.isRepeat ? 1 : 0);
            if (res != 0) {
                return res;
            }
        }

        // Fades are handled only when the destination range is 1000 ms or shorter, e.g. an 800 ms
        // clip with fade-in on; longer ranges skip this step.
        if ((model.groupId == 1 || model.groupId == 62) && model.audioInfo != null && model.getDestVeRange() != null) {
            if ((model.audioInfo.fadeInDuration > 0 || model.audioInfo.fadeOutDuration > 0)) {
                int duration = model.getDestVeRange().getLength();
                boolean isShortVideo = duration <= 1000;
                if (isShortVideo) {
                    int res = setFitInfo(qEffect, model.audioInfo.fadeInDuration, model.audioInfo.fadeOutDuration, duration);
                    if (res != 0) {
                        return res;
                    }
                }
            }
        }

        return 0;
    }

    public static QBubbleTextSource createBubbleTextSource(String ttidHexStr, boolean isMulti, QPoint qPoint, QRect qBoundary, boolean reversalH, boolean reversalV, TextBubbleInfo.TextBubbleItem textBubbleItem) {
        int editStep = textBubbleItem.editStep;

        String text = textBubbleItem.text;
        if (text == null) {
            text = "";
        }
        int alphaStep = 100;
        int curTextAlign = textBubbleItem.curTextAlign;
        long bubbleTTID = 0;
        int bubbleTemplateID = textBubbleItem.paramId;
        // The TTID stays 0 when the template can't be resolved.
        XytInfo xytInfo = XytManager.getXytInfo(ttidHexStr);
        if (xytInfo != null) {
            bubbleTTID = xytInfo.ttidLong;
        }
        String fontName = textBubbleItem.fontName;
        QBubbleTextSource bubbleTextSource = new QBubbleTextSource(textBubbleItem.textColor, false, false, 0, qPoint, qBoundary, alphaStep, textBubbleItem.textColor, text, bubbleTTID, fontName);
        bubbleTextSource.horizontalReversal = reversalH;
        bubbleTextSource.verticalReversal = reversalV;
        bubbleTextSource.textAlignment = curTextAlign;
        bubbleTextSource.paramId = bubbleTemplateID;
        bubbleTextSource.parentParamID = textBubbleItem.parentParamId;
        bubbleTextSource.bBold = textBubbleItem.bold;
        bubbleTextSource.bItalic = textBubbleItem.italic;
        bubbleTextSource.fontSize = textBubbleItem.fontRatio;
        QBubbleTextSource.QTextExtraEffect qTextExtraEffect = bubbleTextSource.new QTextExtraEffect();
        // Any shadow info enables the extra effect, even with shadow turned off, in which case
        // every shadow field is zeroed.
        ShadowInfo mShadowInfo = textBubbleItem.shadowInfo;
        if (mShadowInfo != null) {
            qTextExtraEffect.enableEffect = true;
            if (mShadowInfo.isbEnableShadow()) {
                qTextExtraEffect.shadowBlurRadius = textBubbleItem.shadowInfo.getmShadowBlurRadius();
                qTextExtraEffect.shadowColor = textBubbleItem.shadowInfo.getmShadowColor();
                qTextExtraEffect.shadowXShift = textBubbleItem.shadowInfo.getmShadowXShift();
                qTextExtraEffect.shadowYShift = textBubbleItem.shadowInfo.getmShadowYShift();
            } else {
                qTextExtraEffect.shadowBlurRadius = 0;
                qTextExtraEffect.shadowColor = 0;
                qTextExtraEffect.shadowXShift = 0;
                qTextExtraEffect.shadowYShift = 0;

            }
        }

        StrokeInfo mStrokeInfo = textBubbleItem.strokeInfo;

        // Stroke is set independently of shadow; without shadow info enableEffect keeps its
        // default.
        if (mStrokeInfo != null) {

            qTextExtraEffect.strokeWPercent = mStrokeInfo.strokeWPersent;
            qTextExtraEffect.strokeColor = mStrokeInfo.strokeColor;
        }
        bubbleTextSource.tee = qTextExtraEffect;
        if (isMulti) {
            bubbleTextSource.nChangeFlag = 0;
        } else {
            bubbleTextSource.nChangeFlag = 831;
        }
        return bubbleTextSource;
    }

    /**
     * Returns null at each missing level: sub-effect, sub-source or media source, and also for
     * non-string or empty sources.
     */
    @Nullable
    public static TrackGroup getSubItemImage(QEffect qEffect, int i) {
        QEffect qEffectPip = qEffect.getSubItemEffect(i, 0.0f);
        if (qEffectPip == null) {
            return null;
        }
        QEffect.QEffectSubItemSource qEffectSubItemSource = qEffect.getSubItemSource(i, 0.0f);
        if (qEffectSubItemSource == null) {
            return null;
        }
        QMediaSource qMediaSource = qEffectSubItemSource.m_mediaSource;
        if (qMediaSource == null) {
            return null;
        }
        Object obj = qMediaSource.getSource();
        if (obj instanceof String) {
            String examplePath = (String) obj;
            if (!TextUtils.isEmpty(examplePath)) {
                // Unboxing throws if the property is absent. The factor is scaled by 100, so 0.25
                // gives 25.
                float mInPointFactor = (Float) qEffect.getProperty(4164);
                int mInPointMs = (int) (mInPointFactor * 100f);
                TrackGroup trackGroup = new TrackGroup(examplePath, mInPointMs);
                trackGroup.setLayerIndex(getGroupMode(qEffectPip));
                trackGroup.setTitle(getExternalSourcePath(qEffectPip));
                return trackGroup;
            }
        }
        return null;
    }

    /**
     * Sub-item type 15 holds the overlay. When it is missing and isAdd is set, a default overlay
     * is applied and the sub-item read again; the result can still be null.
     */
    public static QEffect getOverlaySubItem(QEffect qEffect, boolean isAdd) {
        QEffect qEffectSubItem = qEffect.getSubItemEffect(15, 0.0f);
        if (qEffectSubItem == null && isAdd) {
            applyOverlayEffect(qEffect, new EffectOverlayInfo("assets_android://jallarix/collage/0x4B000000000F000B.xyt", 100));
            qEffectSubItem = qEffect.getSubItemEffect(15, 0.0f);
        }
        return qEffectSubItem;
    }


    /**
     * The effect is destroyed only after the clip reports a successful removal. A missing effect
     * also returns 0.
     */
    public static int removeEffectAt(QClip qClip, int layerId, int index) {
        QEffect qEffect = getClipEffectByGroup(qClip, layerId, index);
        if (qEffect != null) {
            int remove = qClip.removeEffect(qEffect);
            if (remove == 0) {
                qEffect.destory();
            }
            return remove;
        }
        return 0;
    }

    /**
     * Writes opacity, then the inverted flag, then a range of (0, 1); stops at the first non-zero
     * result.
     */
    public static int applyAlpha(QEffect qEffect, float opacity, boolean flag) {
        int res = qEffect.setProperty(4334, opacity);
        if (res != 0) {
            return res;
        }
        res = qEffect.setProperty(4372, !flag);
        if (res != 0) {
            return res;
        }
        res = setRange(qEffect, new QRange(0, 1));
        return res;
    }


    public static int createEffect(QEffect qEffect, int targetIndex, int groupId, int groupMode, float currentPercent, String path) {
        if (EngineFacade.isSessionEnabled()) {
            // Only the session path reads the path, so a null path throws there alone.
            boolean isThemePath = !path.endsWith(".xyt");
            return qEffect.create(EngineFacade.getQEngine(), targetIndex, groupMode, groupId, currentPercent, isThemePath);
        }
        return qEffect.create(EngineFacade.getQEngine(), targetIndex, groupMode, groupId, currentPercent);
    }

    /**
     * Returns 0 when the effect or its property is absent.
     */
    public static int getIndexProperty(QEffect qEffect) {
        if (qEffect != null) {
            Object obj = qEffect.getProperty(4099);
            if (obj != null) {
                return ((Integer) obj).intValue();
            }
        }
        return 0;
    }

    /**
     * The attribute list is filled only for a resolvable template. An item with no stored property
     * data keeps its existing cur_value, while keyframes are read for every item.
     */
    public static SubPluginInfo getSubPluginInfo(QEffect qEffect) {
        String path = (String) qEffect.getProperty(4103);
        SubPluginInfo subPluginInfo = new SubPluginInfo(path);
        XytInfo xytInfo = XytManager.getXytInfo(path);
        if (xytInfo != null) {
            List<SubPluginAttriItem> pluginAttriItemList = getEffectPropertyList(xytInfo.ttidLong);
            for (SubPluginAttriItem subPluginAttriItem : pluginAttriItemList) {
                QStyle.QEffectPropertyData propertyData = qEffect.getEffectPropData(subPluginAttriItem.id);
                if (propertyData != null) {
                    subPluginAttriItem.cur_value = propertyData.mValue;
                }
                subPluginAttriItem.keyAttriList = EffectKeyFrameUtils.getKeyframeAttributes(qEffect, subPluginAttriItem.name);
            }
            subPluginInfo.attributeList = pluginAttriItemList;
        }
        return subPluginInfo;
    }

    public static int removeStoryboardEffect(QStoryboard qStoryboard, int layerId, int index) {
        if (qStoryboard == null) {
            return 2;
        }
        return removeEffectAt(qStoryboard.getDataClip(), layerId, index);
    }

    public static void applyFlags(QEffect qEffect, Boolean isEnabled, Boolean hasCallback, Boolean isHidden) {
    }

    /**
     * A negative range length is reported as 0.
     */
    public static int getClampedDuration(EffectDataModel effectDataModel) {
        int duration = effectDataModel.getDestVeRange().getLength();

        return Math.max(duration, 0);
    }

    /**
     * Covers the full 0..10000 rect with a default transform.
     */
    public static int applyDefaultTransform(QEffect qEffect) {

        return setRectAndTransform(qEffect, new QRect(0, 0, 10000, 10000), new QTransformInfo());
    }

    /**
     * Always returns 0, whatever happened to the sub-item.
     */
    public static int destroySubItem(QEffect qEffect) {
        qEffect.destorySubItemEffect(4, 0.0f);
        return 0;
    }


    public static void bindModel(EffectDataModel effectDataModel, QEffect qEffect) {
    }

    public static int setGroupData(QEffect qEffect, QEffect.QEffectGroupData qEffectGroupData) {
        return qEffect.setProperty(4381, qEffectGroupData);
    }

    public static int endLayerPaint(QEffect qEffect) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.endLayerPaintLine();
    }

    /**
     * A null effect returns 1 here, not the 2 the sibling setters return.
     */
    public static int setSpeed(QEffect qEffect, float speed) {
        if (qEffect == null) {
            return 1;
        }
        return qEffect.setProperty(4100, speed);
    }


    /**
     * Negative play times return null.
     */
    public static QKeyFrameTransformData.Value getKeyframeValue(QEffect qEffect, int playTimeMs) {
        if (playTimeMs < 0 || qEffect == null) {
            return null;
        }
        return qEffect.getKeyframeTransformValue(playTimeMs);
    }

    public static QKeyFrameTransformData getKeyframeTransformData(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        return (QKeyFrameTransformData) qEffect.getProperty(4198);
    }

    /**
     * Unboxing throws if property 4360 is absent.
     */
    public static boolean isFlagEnabled(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        return (Boolean) qEffect.getProperty(4360);
    }

    public static boolean trySetEffectSource(QEffect qEffect, boolean flag, String path) {
        return setFlagWithSource(qEffect, flag, path) == 0;
    }

    public static boolean isSupported(QStoryboard qStoryboard) {
        return true;
    }

    public static float getRotation(QKeyFrameTransformData.Value value) {
        if (value == null) {
            return 0;
        }
        return value.rotation;
    }


    public static QEffect.QEffectGroupData getGroupData(QEffect qEffect, int groupId) {
        if (qEffect == null) {
            return null;
        }
        return qEffect.getEffectGroupData(groupId);
    }

    public static KeyAttributeInfo getKeyAttribute(QEffect qEffect, String attrName, int index) {
        return EffectKeyFrameUtils.getKeyframeAttribute(qEffect, attrName, index);
    }

    /**
     * Clamps to 0..40000: -5 becomes 0 and 45000 becomes 40000.
     */
    public static int clampValue(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > 40000) {
            value = 40000;
        }
        return value;
    }

    /**
     * Keeps the angle within [-360, 360], not [0, 360): 725 becomes 5, -400 becomes -40, and 360
     * and -360 stay as they are.
     */
    public static float normalizeAngle(float angle) {
        while (angle > 360) {
            angle -= 360;
        }
        while (angle < -360) {
            angle += 360;
        }
        return angle;

    }

    /**
     * True only when both arguments are non-null and the engine returns 0.
     */
    public static boolean setTransformInfo(QEffect qEffect, QTransformInfo qTransformInfo) {
        return qEffect != null && qTransformInfo != null && qEffect.setProperty(4373, qTransformInfo) == 0;
    }

    public static int setRange(QEffect qEffect, QRange qRange) {
        return qEffect.setProperty(4307, qRange);
    }

    public static boolean setEffectValue(QEffect qEffect, float value) {
        if (qEffect == null) {
            return false;
        }
        return qEffect.setProperty(4314, Float.valueOf(value)) == 0;
    }

    public static int setEffectToggle(QEffect qEffect, boolean enable) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4172, enable);
    }

    public static boolean isModelEnabled(EffectDataModel model) {
        return model.isEnabled;
    }

    public static boolean isModelVisible(EffectDataModel model) {
        return model.isVisible();
    }

    public static int setEffectProperty(QEffect qEffect, int propertyId, Object value) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(propertyId, value);
    }

    public static int setEffectFlag(QEffect qEffect, boolean flag) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4148, flag);
    }

    public static boolean hasTemplatePath(EffectDataModel model) {
        return !TextUtils.isEmpty(model.getEffectPath());
    }

    public static boolean hasResource(EffectDataModel model) {
        return !TextUtils.isEmpty(model.getNote());
    }

    /**
     * Writes the same property, 4148, as setEffectFlag.
     */
    public static int updateEffectFlag(QEffect qEffect, boolean flag) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4148, flag);
    }

    public static int setInPointFactor(QEffect qEffect, float factor) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4164, factor);
    }

    /**
     * Group B always uses 4108; otherwise an effect holding 4375 uses it over 4112.
     */
    public static int getRangeProperty(boolean isTypeGroupB, QEffect qEffect) {
        if (isTypeGroupB) {
            return 4108;
        }
        if (qEffect.getProperty(4375) != null) {
            return 4375;
        }
        return 4112;
    }

    public static int clearLayerPaint(QEffect qEffect) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.LayerPaintClear();
    }

    /**
     * A negative index returns 1 without touching the effect.
     */
    public static int setIndexValue(QEffect qEffect, int index) {
        if (qEffect != null && index >= 0) {
            return qEffect.setProperty(4393, index);
        }
        return 1;
    }

    public static int setFlagEnabled(QEffect qEffect, boolean enable) {
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4360, enable);
    }

    /**
     * Returns 2 when the effect or the position is null.
     */
    public static int applyPosInfo(QEffect qEffect, EffectPosInfo posInfo, boolean flag, EffectDataModel model, VeMSize veMSize, boolean isOperation) {
        if (qEffect != null && posInfo != null) {
            return applyPosTransform(qEffect, posInfo, flag, veMSize, model, false);
        }
        return 2;
    }

    /**
     * Copy mode 1 is fixed; returns 2 when either effect is null.
     */
    public static int copyPartFromEffect(QEffect qEffect, QEffect sourceEffect) {
        if (qEffect != null && sourceEffect != null) {
            return qEffect.copyPartFormEffect(sourceEffect, 1);
        }
        return 2;
    }

    public static QEffect getSubItemEffect(QEffect qEffect, int subType, float position) {
        return qEffect.getSubItemEffect(subType, position);
    }

    public static int applyEffectState(QEffect qEffect, boolean flag) {
        return 0;
    }
}
