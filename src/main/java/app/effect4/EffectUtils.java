/*
 * Static helpers that read and write properties on engine QEffect objects for bubble text
 * stickers, text animations, masks, sub-item layers and audio effects. Bubble text makes a round
 * trip: createBubbleInfo reads a template file into a TextBubbleInfo, applyBubbleText writes one
 * item back as a QBubbleTextSource in property 4104, and getBubbleText, getAuxiliaryFont and
 * joinBubbleTexts read that property back. Multi-step setters return the engine's int result code
 * and stop at the first non-zero one, with 0 treated as success. Several methods return 1 or 2 on
 * their own when they reject input.
 */
package app.effect4;

import android.graphics.RectF;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import app.EngineFacade;
import app.TemplateListenerHelper;
import app.effect3.EffectDao;
import app.effects.BubbleSubtypes;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media3.FileSystemUtils;
import app.media3.RectUtil;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ShadowInfo;
import com.dordeno.mobile.engine.model.effect.StrokeInfo;
import com.dordeno.mobile.engine.model.effect.TextAnimInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTextMulInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import jallarix.utils.QSize;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"Deprecated", "unused", "UnusedReturnValue"})
public class EffectUtils {
    public static final String TAG = "QEEffectUtils";

    public static final int DEFAULT_DURATION = 2000;
    public static final int FULL_SCALE = 10000;

    public static int currentMode;
    public static int counter = 1;

    public static int addSubItemEffectWithDefaults(QEffect effect, int itemType, int groupId, String filePath) {
        // Looks up the parameter category and default parameter value for groupId in
        // EffectConstants and hands them to createEffect with the item type and file path,
        // returning its code unchanged.
        return EffectValueUtils.createEffect(effect, itemType, groupId, EffectConstants.getParamCategory(groupId),
                EffectConstants.getDefaultParamValue(groupId), filePath);
    }

    // Maps the string form of each effect's property 4302 to its position within the group. Null
    // effects and effects without the property are skipped. When two effects share a value, put
    // keeps the later index: values "a", "b", "a" give {"a"=2, "b"=1}.
    public static HashMap<String, Integer> getEffectIndexMap(QClip clip, int type) {
        HashMap<String, Integer> indexMap = new HashMap<>();
        int count = EffectPropertyUtils.getEffectCountByGroup(clip, type);
        if (count <= 0) {
            return indexMap;
        }

        for (int index = 0; index < count; index++) {
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, type, index);
            if (effect != null) {
                Object data = effect.getProperty(4302);
                if (data != null) {
                    indexMap.put(data.toString(), index);
                }
            }
        }
        return indexMap;
    }

    public static String joinBubbleTexts(QStoryboard storyboard) {
        if (storyboard == null) {
            return "";
        }

        // Each non-empty text is followed by a comma, so the result keeps a trailing one. Texts
        // "Hi" and "Bye" give "Hi,Bye,", and no texts give "".
        StringBuilder sbBubbleTexts = new StringBuilder();
        int cnt = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), 3);
        for (int i = 0; i < cnt; i++) {
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(storyboard, 3, i);
            String text = getBubbleText(effect);
            if (!TextUtils.isEmpty(text)) {
                sbBubbleTexts.append(text).append(',');
            }
        }

        return sbBubbleTexts.toString();
    }

    public static boolean isClipValid(QStoryboard storyboard, int index) {
        if (storyboard == null) {
            return false;
        }

        // The boolean comes straight from EffectValueUtils.removeAllEffects on the storyboard's
        // data clip with the given index.
        return EffectValueUtils.removeAllEffects(storyboard.getDataClip(), index);
    }

    public static int applyBubbleText(QEffect effect
            , String biResId // biResId 贴纸ID
            , EffectPosInfo realPos // 贴纸真实位置信息
            , TextBubbleInfo.TextBubbleItem textBubbleItem // textBubbleItem 文本气泡贴纸信息
    ) {
        // realPos is not null-checked, so callers must pass a non-null position.
        if (effect == null || textBubbleItem == null) {
            return 2;
        }

        // 对气泡贴纸设置 位置信息
        QRect qRect = RectUtil.toQRect(RectUtil.toRect(realPos.getRectArea()));
        // The centre point below uses integer division: left 100 and right 301 give x = 200.
        effect.setProperty(4102, qRect);

        // 对气泡贴纸设置 文本属性信息
        QPoint align = new QPoint((qRect.left + qRect.right) / 2, (qRect.top + qRect.bottom) / 2);

        int color = textBubbleItem.textColor;
        int shapeColor = textBubbleItem.textColor;
        float angle = realPos.getZDegree(); // 文本角度
        // A null or empty auxiliary font is normalised to "". getAuxiliaryFont later returns this
        // field as stored.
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
        // enableEffect is only set when shadowInfo is non-null. A present but disabled shadow has
        // its radius, colour and shifts zeroed rather than left unset.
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
        // Stroke width and colour are copied only when strokeInfo exists.
        if (strokeInfo != null) {
            ptee.strokeWPercent = strokeInfo.strokeWPersent;
            ptee.strokeColor = strokeInfo.strokeColor;
        }
        // The extra effects must be attached before the source is wrapped. The source goes into
        // property 4104 with source type 2, which is the property that getBubbleText and
        // getAuxiliaryFont cast back to QBubbleTextSource.
        psource.tee = ptee;
        psource.nChangeFlag = 831;
        int rtn = effect.setProperty(4104, new QMediaSource(2, true, psource));
        return rtn;
    }

    // Adds a file as a sub-item of the given type and then reorders the sub-item list. Returns the
    // first failing code, or the result of the last move made.
    public static int addSubItemMedia(QEffect effect, String data, int subItemType) {
        QEffect.QEffectSubItemSource source = new QEffect.QEffectSubItemSource();
        source.m_fLayerID = 0;
        source.m_nEffectMode = 1;
        source.m_nEffctSubType = subItemType;
        source.m_nFrameType = 1;
        source.m_mediaSource = new QMediaSource(0, false, data);

        int result;
        // The type-4 sub-item is fetched before the new source is added so it can be moved
        // afterwards. getMaskInfo reads its mask from this same type-4 slot.
        QEffect outLayer = effect.getSubItemEffect(4, 0);
        result = effect.setSubItemSource(source);
        // When adding fails, nothing is moved and the engine code is returned.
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
                // index - 1 is clamped so a match at position 0 still passes 0. For example, a
                // match at index 3 moves the new item to index 2.
                result = effect.moveSubItemSourceFromIndex(curSubItem, Math.max(0, index - 1));
            }
        }

        // 移到倒数第二的位置
        if (outLayer != null) {
            // The list length is read after the moves, so the type-4 layer goes to length - 2.
            // Five sources give index 3, and a single source gives 0 because of the clamp.
            result = effect.moveSubItemSourceFromIndex(outLayer, Math.max(0,
                    effect.getSubItemSourceList().length - 2));
        }
        return result;
    }

    public static float getLayerId(QEffect effect) {
        if (effect == null) {
            return 0.0f;
        }

        Object valueObj = effect.getProperty(4100);
        if (valueObj == null) {
            return 0.0f;
        }

        // Property 4100 must hold a Float. Unboxing any other type would throw ClassCastException.
        return (float) valueObj;
    }

    public static TextBubbleInfo createBubbleInfo(String filePath, VeMSize streamSize) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (streamSize == null || streamSize.width <= 0 || streamSize.height <= 0) {
            return null;
        }

        // Get text data by text bubble stick
        QTextMulInfo textMultipleInfo;
        // The layout mode comes from the stream width and height, and the locale id comes from the
        // display locale. Both are passed into the style so the template resolves text for this
        // size and language.
        int nAspectRatio = QUtils.getLayoutMode(streamSize.width, streamSize.height);
        int lcId = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
        QStyle qEngineStyle = new QStyle();
        int result = qEngineStyle.create(filePath, null, nAspectRatio);
        if (result != 0) {
            // From here on, every return calls destroy() on the style, so the engine object is
            // released on each failure path as well as on success.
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
        // One item is produced per entry of mMultiBTInfo, not per mTextCount. Entries with a null
        // template still get an item holding only their param ids.
        for (int i = 0; i < textMultipleInfo.mMultiBTInfo.length; i++) {
            TextBubbleInfo.TextBubbleItem textBubbleItem = new TextBubbleInfo.TextBubbleItem();
            QTextMulInfo.QMultiBTInfo multiBTInfo = textMultipleInfo.mMultiBTInfo[i];
            QBubbleTemplateInfo templateInfo = multiBTInfo.mBTInfo;
            // Only the first entry's template supplies the animation, subtype and background
            // flags. If that template is null the whole call returns null, even when later entries
            // have one.
            if (i == 0) {
                localTemplateInfo = templateInfo;
            }
            textBubbleItem.paramId = multiBTInfo.mParamID;
            textBubbleItem.parentParamId = multiBTInfo.mParentParamID;
            if (templateInfo != null) {
                // 文本颜色
                int textColor = templateInfo.mTextColor;
                textBubbleItem.textColor = textColor;
                textBubbleItem.secondaryTextColor = textColor;
                // Only a colour of 0 is changed, to -16777216. Any other value, -1 included, is
                // kept as read.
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
                // The shadow is enabled only when a radius or shift is positive. Negative shifts
                // alone, such as xShift -3 with the rest at 0, leave it disabled and keep the
                // default values.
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
                // The stroke colour is mapped the same way as the text colour: 0 becomes -16777216
                // and everything else is kept.
                if (textBubbleItem.strokeInfo.strokeColor == -1) {
                    textBubbleItem.strokeInfo.strokeColor = -1;
                } else if (textBubbleItem.strokeInfo.strokeColor == 0) {
                    textBubbleItem.strokeInfo.strokeColor = -16777216;
                }

                // 文本对齐
                textBubbleItem.textAlignment = templateInfo.mTextAlignment > 0 ? templateInfo.mTextAlignment : 96;

                //热区
                RectF rectF = RectUtil.toRectF(multiBTInfo.mTextRegion);
                // The text region is copied into its own RectF instance.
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
        // isAnimOn starts equal to bSupportAnim. Both are taken from the first template's animated
        // flag.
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
        // Templates in categories 11 or 13, and templates that fail isValidTemplate, return 1
        // before any property is written.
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
        // From here each step's code is checked and the first non-zero one is returned. The
        // remaining steps are skipped, and anything already written stays set.
        int rtn = effect.setProperty(4111, new QMediaSource(0, false, model.getEffectPath()));
        if (rtn != 0) {
            return rtn;
        }

        rtn = effect.setProperty(4188, model.audioInfo.musicTitle);
        if (rtn != 0) {
            return rtn;
        }

        if (model.audioInfo != null) {
            EffectValueUtils.setEffectValue(effect, model.audioInfo.soundTone);
        }
        rtn = effect.setProperty(4128, model.isEnabled);
        if (rtn != 0) {
            return rtn;
        }
        // Only group 52 sets reverse. For other groups rtn still holds the 0 from the previous
        // step, so the check below passes.
        if (model.groupId == 52) {
            rtn = EffectPositionUtils.setReverseAndRange(effect, model.audioInfo.isReverse, null);
        }
        if (rtn != 0) {
            return rtn;
        }
        // Speed and keep-tone are applied only for groups 1, 62, 4, 11 and 52. Repeat, further
        // down, is set only for 1, 62 and 4.
        if (1 == model.groupId || 62 == model.groupId || 4 == model.groupId || 11 == model.groupId || 52 == model.groupId) {
            rtn = EffectValueUtils.applyAlpha(effect, model.speed, model.keepTone);
        }

        if (rtn != 0) {
            return rtn;
        }

        rtn = EffectValueUtils.applyModel(effect, model, streamSize, false, false);
        if (rtn != 0) {
            return rtn;
        }

        if (model.groupId == 1 || model.groupId == 62 || model.groupId == 4) {
            rtn = effect.setProperty(4113, model.audioInfo.isRepeat ? 1 : 0);
            if (rtn != 0) {
                return rtn;
            }
        }
        // Volume is always the last step, and its code is the method's result.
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
        // Property 4172 is cleared before any attach id is set.
        textEffect.setProperty(4172, false);
        int result;

        result = textEffect.setTextAttachID(2, textAnimInfo.getInAnimId());
        if (result != 0) {
            return result;
        }
        // A duration is sent only when it is enabled and positive. Otherwise no duration call is
        // made for that attach type.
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

        // When this point is reached, result is 0, coming from the last successful engine call.
        return result;
    }

    // Builds the same kind of source as addSubItemMedia, with the subtype derived by
    // QEffect.getSubItemType. No reordering is done, and the code from setSubItemSource is
    // returned.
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
        // The mask type comes from parsing the path string of the type-4 sub-item's media source.
        // A null effect, a missing source or effect, a null media source, or a parsed MASK_NONE
        // all lead to a null return.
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

        // Once past the MASK_NONE check, maskEffect is known to be non-null, so the property reads
        // below need no guard.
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
        propertyRadiusY = maskEffect.getEffectPropData(3);
        propertyRadiusX = maskEffect.getEffectPropData(4);
        propertyRotation = maskEffect.getEffectPropData(5);
        propertySoftRange = maskEffect.getEffectPropData(6);
        propertyReverse = maskEffect.getEffectPropData(7);
        propertyRectRound = maskEffect.getEffectPropData(8);
        if (propertyCenterX != null && propertyCenterY != null) {
            // Engine centre values are shifted by 10000 and halved: 20000 gives 5000, and 10000
            // gives 0. A missing centre defaults to 5000 on both axes.
            info.centerX = (propertyCenterX.mValue - 10000) / 2.f;
            info.centerY = (propertyCenterY.mValue - 10000) / 2.f;
        } else {
            info.centerX = 5000.0f;
            info.centerY = 5000.0f;
        }

        // Property 3 fills radiusY and property 4 fills radiusX. Both are halved, so 8000 gives
        // 4000. A missing X radius copies the Y radius.
        if (propertyRadiusY != null) {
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
            // Rotation is stored in hundredths of a degree: 9000 gives 90 before normalizeAngle.
            info.rotation = EffectValueUtils.normalizeAngle(propertyRotation.mValue / 100.0f);
        } else {
            info.rotation = 0;
        }

        if (propertySoftRange != null) {
            // When softness or rect rounding is missing, the new EffectMaskInfo's own value is
            // kept.
            info.setSoftness(propertySoftRange.mValue);
        }

        if (propertyReverse != null) {
            // Reverse is true only above 50, so exactly 50 gives false.
            info.reverse = propertyReverse.mValue > 50;
        }

        if (propertyRectRound != null) {
            info.rectRound = propertyRectRound.mValue;
        }

        return info;
    }

    public static String getAuxiliaryFont(QEffect effect) {

        if (effect != null) {
            // Reads back the source written by applyBubbleText. The result is "" when the effect
            // is null, the property is missing, or the source is not a QBubbleTextSource.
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

    public static int setFontAndSize(QEffect textEffect, String fontPath, int fontSize) {
        // Font path goes in first, then size. If the font fails, the size is not set.
        int ret = textEffect.setProperty(4401, fontPath);
        if (ret != 0) {
            return ret;
        }

        ret = textEffect.setProperty(4402, fontSize);
        return ret;
    }

    public static int deleteChildEffect(QEffect parentEffect, QEffect effect) {
        // Any parent that is not a QBoxEffect, null included, gives 2. A null child gives 0
        // without calling deleteEffect.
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
            // Reads the same property as getAuxiliaryFont and returns the stored text, or "" on
            // the same conditions.
            QMediaSource qms = (QMediaSource) effect.getProperty(4104);
            if (qms == null || !(qms.getSource() instanceof QBubbleTextSource)) {
                return "";
            }

            QBubbleTextSource psource = (QBubbleTextSource) qms.getSource();
            return psource != null ? psource.text : "";
        }
        return "";
    }

    /**
     * 将第 effectIndex 个 4 组特效删除，并改为 11 组重新添加
     */
    public static boolean markTextEffect(QStoryboard storyboard, int clipIndex, int effectIndex) {
        List<EffectDataModel> arrModels = EffectDao.getEffectList(storyboard, 4);
        // The check covers only the upper bound, so effectIndex must not be negative.
        if (null == arrModels || arrModels.size() <= effectIndex || arrModels.get(effectIndex) == null) {
            return false;
        }
        // The model is read from the list taken before deletion. If re-adding it as group 11
        // fails, the deleted effect is not restored and false is returned.
        int delResult = EffectDao.deleteEffect(storyboard, clipIndex, effectIndex);
        if (delResult != 0) {
            return false;
        }
        EffectDataModel dataModel = arrModels.get(effectIndex);
        dataModel.groupId = 11;
        int ret = EffectAudioUtils.addAudioEffect(storyboard, dataModel);
        if (ret == 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置声音
     */
    public static boolean setClipVolume(QStoryboard storyboard, int clipIndex, int soundValue) {
        // clipIndex is passed as the second argument to both the count and the fetch. Each
        // effect's setVolume result is ignored, so the method always returns true.
        int clipCount = EffectValueUtils.getStoryboardEffectCount(storyboard, clipIndex);
        for (int index = 0; index < clipCount; index++) {
            QEffect audioEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, clipIndex, index);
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
        // Only a Boolean true in property 4148 gives true. A missing or non-Boolean value gives
        // false.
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
        // Only the first exported entry of each clip is used, and clips whose template has no name
        // are skipped. Ids are added as hex strings, duplicates kept, and the list is never null.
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

    public static int updateEffect(QStoryboard storyboard, int groupId, int effectIndex
            , EffectDataModel effectDataModel
            , VeMSize streamSize, boolean setClip) {
        if (storyboard == null || effectDataModel == null) {
            return 1;
        }
        // Only the group-B path receives streamSize. The other path applies the model with the
        // storyboard's preview size, and returns 2 when the effect is missing or the effect file
        // does not exist.
        if (EffectConstants.isTypeGroupB(groupId)) {
            return EffectPositionUtils.applyEffectModel(storyboard, groupId, effectIndex, effectDataModel, streamSize, setClip);
        }
        QEffect swapEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, groupId, effectIndex);
        if (swapEffect != null && FileSystemUtils.isFileExists(effectDataModel.getEffectPath())) {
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
        // The volume is a percentage divided by 100, with no clamping: 50 gives 0.5 and 150 gives
        // 1.5. Both gain entries carry the same value.
        float vol = volume / 100.0f;
        gain.timePos = new int[]{0, -1};
        gain.gain = new float[]{vol, vol};
        return effect.setProperty(4209, gain);
    }
}
