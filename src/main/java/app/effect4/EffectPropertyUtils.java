/*
 * Static helpers that read and write properties, flags, ranges and keyframes on engine effects
 * held in clips and storyboards. Most readers check for a null effect or a missing property and
 * then return a neutral value: false, 0, -1, null or a scale of 1. Storyboard helpers find effects
 * through EffectModelBuildUtils.getStoryboardEffect. Clip helpers find them through the param
 * category of the group. updateEffectRange rebases keyframes after a range change, and
 * applyScaleKeyFrames builds scale keyframes from camera-track data. getTextBubbleInfo builds a
 * bubble description from a temporary QStyle and destroys that style on each return after create.
 */
package app.effect4;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import app.EngineFacade;
import app.effect.model.Coordinate;
import app.effect3.EffectDao;
import app.effects.BubbleSubtypes;
import app.effects.PlaceholderParser;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.DisplayConfig;
import app.media.EffectConstants;
import app.media.ShaderUniforms;
import app.media3.MediaFileUtils;
import app.media3.RectUtil;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.StrokeInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import jallarix.engine.base.QBubbleTemplateInfo;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTextMulInfo;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.clip.QUserData;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;
import jallarix.utils.QRect;
import jallarix.utils.QSize;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers over engine effects: property and flag reads, group mode changes, ranges and
 * text bubble infos.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectPropertyUtils {
    public static int sDefaultMode = 1;

    /**
     * Returns 2 when the effect is not a QBoxEffect, which includes null. Otherwise it returns the
     * engine's own result code from setExternSource.
     */
    public static int setBoxExternSource(QEffect qEffect, String str) {
        if (!(qEffect instanceof QBoxEffect)) {
            return 2;
        }
        return ((QBoxEffect) qEffect).setExternSource(str);
    }

    /**
     * Reads property 4314 as a Float. A null effect, a null property or any Throwable thrown while
     * reading or casting gives 0.0f.
     */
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

    /**
     * The effect must not be null. Prop data 1 becomes x and prop data 2 becomes y. A missing
     * entry gives 0. Each entry is fetched twice, once for the null check and once for the value.
     */
    public static Coordinate getEffectPropPoint(QEffect qEffect) {
        int i = qEffect.getEffectPropData(1) != null ? qEffect.getEffectPropData(1).mValue : 0;
        int i2 = qEffect.getEffectPropData(2) != null ? qEffect.getEffectPropData(2).mValue : 0;
        return new Coordinate(i, i2);
    }

    public static boolean hasFileSource(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4311);
        // The property must be a QMediaSource whose source type is 0. Any other object, or null,
        // gives false.
        return (property instanceof QMediaSource) && ((QMediaSource) property).getSourceType() == 0;
    }

    /**
     * Applies the fade duration for the true side with f, then for the false side with f2. It
     * stops at the first nonzero code, so a failure on the first call leaves the second side
     * unchanged.
     */
    public static int setFitInfo(QEffect qEffect, float f, float f2, int i) {
        int result = EffectTransformUtils.setFadeDuration(qEffect, true, f, i);
        if (result != 0) {
            return result;
        }
        return EffectTransformUtils.setFadeDuration(qEffect, false, f2, i);
    }

    /**
     * Does work only for group 4. Its one side effect is the markTextEffect call, made when the
     * media file's parent directory contains "/.sound/". Everything else in the method is logging.
     */
    public static void logRecordGroupChange(QStoryboard qStoryboard, QEffect qEffect, int i, int i2) {
        if (qStoryboard == null || qEffect == null || i < 0) {
            return;
        }
        if (i == 4) {
            String mediaSourcePath = EffectKeyFrameBuildUtils.getMediaSourcePath(qEffect);
            if (TextUtils.isEmpty(mediaSourcePath)) {
                LogUtils.d("changeRecordGroupId", " path null");
                return;
            }
            String parentDirectory = MediaFileUtils.getParentDirectory(mediaSourcePath);
            if (TextUtils.isEmpty(parentDirectory)) {
                LogUtils.d("changeRecordGroupId", " fileParentPath null");
                return;
            }
            if (parentDirectory.contains("/.sound/")) {
                LogUtils.d("changeRecordGroupId", " 是录音 , succ = " + EffectUtils.markTextEffect(qStoryboard, i, i2));
            }
            // Property 4099 is cast straight to Integer. A null or non-Integer value throws here,
            // and the catch keeps that failure from escaping.
            try {
                LogUtils.d("changeRecordGroupId", " groupId = " + i + " , engineGroupId = " + ((Integer) qEffect.getProperty(4099)).intValue() + " , path = " + mediaSourcePath + " , fileParentPath = " + parentDirectory);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Mutates scaleRotateViewState.mEffectPosInfo in place and returns the same object. It first
     * loads the template's default region for the style path at the display size. It then resizes
     * that region to the display. A missing pos info, no template info or an empty region gives
     * null. A StackOverflowError from the template lookup is swallowed and treated as no template.
     */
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
        // Saving the default region first is what makes getRectByDisplaySize measure the
        // template's region. On the null return just below, the pos info has already been
        // overwritten by this save.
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
            // Example on a 1280x720 display with a 200x100 region: the target area is 307200 and
            // f2 is 0.5. The width is sqrt(614400), giving 783, and the height is 391. Both fit
            // under their 80% limits. The result is left 248.5, right 1031, top 164 and bottom
            // 555.
            float f2 = height / width;
            int sqrt = (int) Math.sqrt(f / f2);
            int i = (int) (sqrt * f2);
            int i2 = veMSize.width;
            float f3 = sqrt;
            // Here sqrt is the width and i is the height. The width limit is checked first. The
            // height limit is checked only when the width did not need clamping. Either clamp
            // scales both sides by the same factor.
            if (f3 > i2 * 0.8f) {
                float f4 = i2 * 0.8f;
                i = (int) (i / (f3 / f4));
                sqrt = (int) f4;
            } else {
                float f5 = i;
                int i3 = veMSize.height;
                // Example on a 1000x100 display with a square region: the target area is about
                // 33333, so both sides come out as 182. The width fits under 800, but 182 exceeds
                // the height limit of 80, so both sides become 80.
                if (f5 > i3 * 0.8f) {
                    float f6 = i3 * 0.8f;
                    sqrt = (int) (f3 / (f5 / f6));
                    i = (int) f6;
                }
            }
            // Left edge is kept as a float and right edge is truncated. Top edge is truncated
            // before use, so it stays whole-numbered, and bottom is also truncated.
            float f7 = (i2 - sqrt) / 2.0f;
            int i4 = (int) (f7 + sqrt);
            int i5 = veMSize.height;
            float f8 = (int) ((i5 - i) / 2.0f);
            effectPosInfo.setRectByDisplaySize(new RectF(f7, f8, i4, (int) (f8 + i)), veMSize);
        }
        return effectPosInfo;
    }

    /**
     * A null clip or a negative index gives null. The category passed to the clip is derived from
     * the group id.
     */
    public static QEffect getClipEffectByGroup(QClip qClip, int i, int i2) {
        if (qClip != null && i2 >= 0) {
            return qClip.getEffectByGroup(EffectConstants.getParamCategory(i), i, i2);
        }
        return null;
    }

    /**
     * A null effect gives an empty list. Otherwise the list holds one sub-plugin with a single
     * attribute, the audio gain uniform with id 1, whose keyframes are read from the effect by
     * that name. Adding the item before filling keyAttriList works because the list holds the same
     * object.
     */
    public static List<SubPluginInfo> getMusicSubPlugins(QEffect qEffect) {
        ArrayList<SubPluginInfo> list = new ArrayList<>();
        if (qEffect == null) {
            return list;
        }
        SubPluginInfo subPluginInfo = new SubPluginInfo("EFFECT_MUSIC_TEMPLATE");
        SubPluginAttriItem subPluginAttriItem = new SubPluginAttriItem();
        subPluginAttriItem.name = ShaderUniforms.UNIFORM_AUDIO_GAIN;
        subPluginAttriItem.id = 1;
        subPluginInfo.attributeList.add(subPluginAttriItem);
        subPluginAttriItem.keyAttriList = EffectKeyFrameUtils.getKeyframeList(qEffect, subPluginAttriItem.name);
        list.add(subPluginInfo);
        return list;
    }

    /**
     * Acts only for groups 20, 1, 62, 11 and 52, and only with a non-null effect and range. When z
     * is false and the range length changes, keyframes are rebased onto the new start, and those
     * that fall outside are dropped. The sub-plugin keyframes are then written back to the effect.
     */
    public static void updateEffectRange(QEffect qEffect, EffectDataModel effectDataModel, QRange qRange, boolean z) {
        List<SubPluginInfo> list;
        int i = effectDataModel.groupId;
        if (i == 20 || i == 1 || i == 62 || i == 11 || i == 52) {
            if (qEffect == null || qRange == null) {
                return;
            }
            if (!z) {
                QRange qRange2 = (QRange) qEffect.getProperty(4315);
                // Index 1 of a QRange is compared as the length. An equal length, or a model
                // without sub-plugins, returns from the whole method. That also skips the
                // write-back below, which runs only when z is true or the rebase loop ran.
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
                                    // Removals are collected here and applied after the loop.
                                    // Removing during iteration would break the iterator.
                                    ArrayList arrayList = new ArrayList();
                                    Iterator it2 = subPluginAttriItem.keyAttriList.iterator();
                                    while (it2.hasNext()) {
                                        KeyAttributeInfo keyAttributeInfo = (KeyAttributeInfo) it2.next();
                                        if (keyAttributeInfo != null) {
                                            int i2 = qRange2.get(0);
                                            int i3 = qRange.get(0);
                                            // The absolute time is the old start plus the relative
                                            // time. Example with old start 1000, new start 1500
                                            // and new length 2000: relative time 800 gives
                                            // absolute 1800, which is kept as 300. Absolute 1300
                                            // and 3600 are dropped. Absolute 3500, the end point,
                                            // is kept.
                                            int relativeTime = i2 + keyAttributeInfo.relativeTime;
                                            if (relativeTime < i3 || relativeTime > i3 + qRange.get(1)) {
                                                arrayList.add(keyAttributeInfo);
                                            } else {
                                                keyAttributeInfo.relativeTime = relativeTime - i3;
                                            }
                                        }
                                    }
                                    subPluginAttriItem.keyAttriList.removeAll(arrayList);
                                }
                            }
                        }
                    }
                }
            }
            int i4 = effectDataModel.groupId;
            // Group 20 writes its opacity and mask sub-plugins with the values 15 and 4. The audio
            // groups write only the music volume sub-plugin.
            if (i4 == 20) {
                EffectDao.setSubPluginKeyFrameAt(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_OPACITY), 15);
                EffectDao.setSubPluginKeyFrameAt(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_EFFECT_MASK), 4);
            } else if (i4 == 1 || i4 == 62 || i4 == 11 || i4 == 52) {
                EffectDao.setSubPluginKeyFrame(qEffect, effectDataModel.findSubPlugin(EffectDataModel.SubPluginType.TYPE_MUSIC_VOLUME));
            }
        }
    }

    /**
     * Returns null for an empty path, a null or non-positive size, a failed style create, text
     * info with no texts or no multi entries, or a null template in the first entry. Each multi
     * entry yields one item in the same order, and an entry without a template still adds a
     * default item. Bubble-wide fields come from the first entry's template.
     */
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
                    // The language id comes from the display locale. The default strings and
                    // colors may therefore depend on the device language.
                    int languageId = VideoFormatUtils.getLcidForLocale(DisplayConfig.getLocale());
                    QTextMulInfo textMulInfo = qStyle.getTextMulInfo(EngineFacade.getQEngine(), new QSize(veMSize.width, veMSize.height), languageId);
                    if (textMulInfo != null && textMulInfo.mTextCount != 0 && textMulInfo.mMultiBTInfo != null) {
                        List<TextBubbleInfo.TextBubbleItem> bubbleList = new ArrayList<>();
                        int length = textMulInfo.mMultiBTInfo.length;
                        QBubbleTemplateInfo firstTemplateInfo = null;
                        for (int i = 0; i < length; i++) {
                            TextBubbleInfo.TextBubbleItem textBubble = new TextBubbleInfo.TextBubbleItem();
                            QTextMulInfo.QMultiBTInfo multiBTInfo = textMulInfo.mMultiBTInfo[i];
                            QBubbleTemplateInfo templateInfo = multiBTInfo.mBTInfo;
                            if (i == 0) {
                                firstTemplateInfo = templateInfo;
                            }
                            textBubble.paramId = multiBTInfo.mParamID;
                            textBubble.parentParamId = multiBTInfo.mParentParamID;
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
                                // Shadow is turned on only when the blur, x shift or y shift is
                                // positive. A template whose only shadow values are negative
                                // shifts keeps shadow off.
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
                                // A stroke color of 0 falls back to opaque black, the same as the
                                // text colors.
                                if ((strokeInfo.strokeColor = templateInfo.mStrokeColor) == 0) {
                                    strokeInfo.strokeColor = 0xFF000000;
                                }
                                int textAlignment = templateInfo.mTextAlignment;
                                // A non-positive template alignment falls back to 96.
                                if (textAlignment > 0) {
                                    textBubble.textAlignment = textAlignment;
                                } else {
                                    textBubble.textAlignment = 96;
                                }
                            }
                            bubbleList.add(textBubble);
                        }
                        if (firstTemplateInfo == null) {
                            qStyle.destroy();
                            return null;
                        }
                        TextBubbleInfo textBubbleInfo = new TextBubbleInfo();
                        textBubbleInfo.mTextBubbleList = bubbleList;
                        // Both isAnimOn and bSupportAnim are set from the first template's
                        // animated flag. isDftTemplate is true when that template's background
                        // format is 0.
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

    /**
     * Reads property 4366 as a Boolean. A null effect or a missing property gives false. A
     * non-Boolean value throws ClassCastException, since nothing here catches it.
     */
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
     * Returns the target rect's size divided by the size of the effect's property-4208 rect.
     * Example: a 200x100 rect over a stored 400x400 rect gives {0.5, 0.25}. A missing property, or
     * a stored rect with zero width or height, gives {1, 1}.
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

    /**
     * A null clip gives 0. The category is derived from the group id, as in getClipEffectByGroup.
     */
    public static int getEffectCountByGroup(QClip qClip, int i) {
        if (qClip == null) {
            return 0;
        }
        return qClip.getEffectCountByGroup(EffectConstants.getParamCategory(i), i);
    }

    /**
     * Keeps the destination position and converts only the length through QUtils.convertPosition
     * with the model's speed. A model without a destination range gives (0, 0).
     */
    public static VeRange getVeRange(EffectDataModel effectDataModel) {
        if (effectDataModel.getDestVeRange() == null) {
            return new VeRange(0, 0);
        }
        int length = effectDataModel.getDestVeRange().getLength();
        return new VeRange(effectDataModel.getDestVeRange().getPosition(), QUtils.convertPosition(length, effectDataModel.speed, true));
    }

    /**
     * A missing effect means not different. An effect without sub item 15 is always different.
     * Otherwise the source path is compared with str by TextUtils.equals, so a null path against
     * an empty str also counts as different.
     */
    public static boolean isTextDifferent(QStoryboard qStoryboard, int i, int i2, String str) {
        QEffect storyboardEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, i, i2);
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

    /**
     * Needs all three lists non-empty, with list2 and list3 at least as long as list, because all
     * three are indexed by list's size. With neither flag set, both scale keyframe lists are
     * cleared. Otherwise one value per keyframe is written to u_scaleX and u_scaleY at the same
     * relative time.
     */
    public static void applyScaleKeyFrames(QEffect qEffect, List<KeyAttributeInfo> list, List<KeyAttributeInfo> list2, List<CameraTrackUserDataModel.TrackOriginSizeData> list3, boolean z, boolean z2) {
        int size;
        if (qEffect == null || list == null || (size = list.size()) == 0 || list2 == null || list2.size() == 0
                || list3 == null || list3.size() == 0) {
            return;
        }
        if (!z && !z2) {
            EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleX", null);
            EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleY", null);
            return;
        }
        float f = 0.0f;
        float f2 = 0.0f;
        for (int i = 0; i < size; i++) {
            KeyAttributeInfo keyAttributeInfo = list.get(i);
            KeyAttributeInfo keyAttributeInfo2 = list2.get(i);
            CameraTrackUserDataModel.TrackOriginSizeData trackOriginSizeData = list3.get(i);
            // f is the largest distance from 50000 across both lists, in steps of 5000. Example:
            // values 55000 and 45000 give f = 1. f2 sums each track rect's area as a fraction,
            // with width and height in units of 10000.
            f = Math.max(Math.max((float) (Math.abs(keyAttributeInfo.attrValue - 50000.0d) / 5000.0d), (float) (Math.abs(keyAttributeInfo2.attrValue - 50000.0d) / 5000.0d)), f);
            f2 += (trackOriginSizeData.rectWidth / 10000.0f) * (trackOriginSizeData.rectHeight / 10000.0f);
        }
        float size2 = f2 / list.size();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (int i2 = 0; i2 < list.size(); i2++) {
            int relativeTime = list.get(i2).relativeTime;
            CameraTrackUserDataModel.TrackOriginSizeData trackOriginSizeData2 = list3.get(i2);
            float f3 = (trackOriginSizeData2.rectWidth / 10000.0f) * (trackOriginSizeData2.rectHeight / 10000.0f);
            // With only z set, the scale is 2f+1, so f = 1 gives 3. With only z2 set, the scale is
            // sqrt(average area / this area), so a 5000x5000 rect against a 0.25 average gives 1.
            // With both set, the larger of the two is used.
            float sqrt = z && !z2 ? (f * 2.0f) + 1.0f : (z || !z2) ? Math.max((float) Math.sqrt((double) size2 / f3), (f * 2.0f) + 1.0f) : (float) Math.sqrt((double) size2 / f3);
            // The scale is stored shifted and scaled. For example, a scale of 3 is stored as
            // 65000, and a scale of 1 as 55000.
            arrayList.add(new KeyAttributeInfo(relativeTime, (sqrt + 10.0f) * 5000.0f));
            arrayList2.add(new KeyAttributeInfo(relativeTime, (sqrt + 10.0f) * 5000.0f));
        }
        EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleX", arrayList);
        EffectKeyFrameUtils.saveKeyframeList(qEffect, "u_scaleY", arrayList2);
    }

    /**
     * Reads property 4338 as a Boolean. A null effect or a missing value gives false.
     */
    public static boolean isSecondaryFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4338);
        return property != null && ((Boolean) property).booleanValue();
    }

    /**
     * A non-box or null effect gives null. A non-empty uuid takes precedence over the index.
     */
    public static QEffect getSubEffect(QEffect qEffect, int i, String str) {
        if (!(qEffect instanceof QBoxEffect)) {
            return null;
        }
        if (!TextUtils.isEmpty(str)) {
            return ((QBoxEffect) qEffect).getEffectByUuid(str);
        }
        return qEffect.getEffectByIndex(i);
    }

    /**
     * Returns true at the first group whose first effect's mode differs from the expected one.
     * Groups 1, 62 and 52 expect mode 4, group 11 expects mode 3, and group 4 expects mode 2.
     * Groups with no effects in the data clip are skipped.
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

    /**
     * str must not be null. The result is the engine's code from setting property 4101.
     */
    public static int setUserDataText(String str, QEffect qEffect) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int i = 1;
        // A leading zero byte followed by the UTF-8 text
        QUserData qUserData = new QUserData(bytes.length + 1);
        byte[] userData = qUserData.getUserData();
        if (qUserData.getUserDataLength() > 0) {
            userData[0] = 0;
            // The copy is bounded by the buffer's reported length, which is expected to be
            // bytes.length + 1. Example: "ab" becomes the three bytes 0, 'a' and 'b'.
            for (; i < qUserData.getUserDataLength(); i++) {
                userData[i] = bytes[i - 1];
            }
        }
        return qEffect.setProperty(4101, qUserData);
    }

    /**
     * Reads property 4337 as a Boolean. A null effect or a missing value gives false.
     */
    public static boolean isPrimaryFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4337);
        return property != null && ((Boolean) property).booleanValue();
    }

    /**
     * Returns -1 for a null effect, an effect without sub item 15, or a property 4129 that is not
     * a QEffectPropertyData. Otherwise it returns that value's mValue.
     */
    public static int getEffectPropValue(QEffect qEffect) {
        if (qEffect == null) {
            return -1;
        }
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
     * The group mode is read only when the data clip holds at least one effect in the group. An
     * empty group therefore never counts as changed.
     */
    public static boolean isGroupModeChanged(QStoryboard qStoryboard, int i, int i2) {
        if (qStoryboard == null) {
            return false;
        }
        return getEffectCountByGroup(qStoryboard.getDataClip(), i) > 0 && i2 != EffectKeyFrameBuildUtils.getGroupMode(EffectModelBuildUtils.getStoryboardEffect(qStoryboard, i, 0));
    }

    /**
     * A null clip gives a count of 0, so nothing is set. The engine's return codes from
     * setProperty are not checked.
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

    /**
     * Uses the media source path of the first effect in group 1.
     */
    public static String getMusicPath(QStoryboard qStoryboard) {
        return EffectKeyFrameBuildUtils.getMediaSourcePath(EffectModelBuildUtils.getStoryboardEffect(qStoryboard, 1, 0));
    }

    public static int getStoryboardEffectPropValue(QStoryboard qStoryboard, int i, int i2) {
        return getEffectPropValue(EffectModelBuildUtils.getStoryboardEffect(qStoryboard, i, i2));
    }

    /**
     * Reads property 4128 as a Boolean. A null effect or a missing value gives false.
     */
    public static boolean isPropertyFlagSet(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        Object property = qEffect.getProperty(4128);
        return property != null && ((Boolean) property).booleanValue();
    }

    /**
     * Follows sub item 15 at time 0, then its sub-item source, then the media source. A null at
     * any step gives null. The media source's object is cast to String.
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

    /**
     * Property 4315 is read as a start at index 0 and a length at index 1. Containment is decided
     * by VeRange.contains. A null effect or range gives false.
     */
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
}
