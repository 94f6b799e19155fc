/*
 * Wraps engine QEffect, QClip and QStoryboard calls in static helpers. They read or write single
 * numbered effect properties, build position and bubble-text data, walk and remove the effects in
 * one layer group, and fetch sub item effects. Most setters pass the engine's int result straight
 * through, with 0 meaning success. When the effect is null they return 2 without calling the
 * engine; setLayerId and setIndexValue return 1 instead. Loops that remove or renumber the effects
 * of a group walk from the last index down to 0. The class holds no fields, so every method works
 * only on its arguments.
 */
package app.effect4;

import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.EngineFacade;
import app.clip.TrackGroup;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media3.MediaFileUtils;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.engine.component.template.model.XytInfo;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectOverlayInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ShadowInfo;
import com.dordeno.mobile.engine.model.effect.StrokeInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QFade;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import java.util.List;

/**
 * Static helpers over engine effects: single-property setters and getters, sub items, layer
 * paint ends and effect removal.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectValueUtils {
    /**
     * Raises the layer id of every effect in group layerId by one, except effects where
     * isPropertyFlagSet is true. For example, an effect with layer id 5 is written back as 6. It
     * walks from the last index to 0 and returns false at the first null effect, so effects at
     * higher indices that were already visited stay shifted.
     */
    public static boolean updateLayerIds(QStoryboard qStoryboard, int layerId) {
        int clipCount = EffectPropertyUtils.getEffectCountByGroup(qStoryboard.getDataClip(), layerId);
        for (int i = clipCount - 1; i >= 0; i--) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, layerId, i);
            if (qEffect == null) {
                LogUtils.d("updateEffectLayerId", "Theme qEffect == null");
                return false;
            }
            if (!EffectPropertyUtils.isPropertyFlagSet(qEffect)) {
                setLayerId(qEffect, EffectUtils.getLayerId(qEffect) + 1);
            }
        }
        return true;
    }

    /**
     * Converts an engine transform into an EffectPosInfo measured against veMSize, which must be
     * non-null. Each x and y position and scale component goes through RectUtil.ratioValue against
     * the matching width or height, then through scaleFloatInverse with 10000. The z position gets
     * only ratioValue, the z scale is fixed at 0, and angles pass through unchanged. Returns null
     * for a null transform.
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

        // Half of the dimension is subtracted before scaling, so each anchor is stored as an
        // offset from the centre; the z anchor uses the width.
        float anchorX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorX, veMSize.width, 1) - veMSize.width / 2f, veMSize.width, 10000);
        float anchorY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorY, veMSize.height, 1) - veMSize.height / 2f, veMSize.height, 10000);
        float anchorZ = RectUtil.scaleFloatInverse(RectUtil.ratioValue(qTransformInfo.mAnchorZ, veMSize.width, 1) - veMSize.width / 2f, veMSize.width, 10000);
        Ve3DDataF anchorPos = new Ve3DDataF(anchorX, anchorY, anchorZ);

        EffectPosInfo mEffectPosInfo = new EffectPosInfo(pos, scale, angle, anchorPos);
        // The same anchor object serves as both the anchor and the anchor offset.
        mEffectPosInfo.setAnchorOffset(anchorPos);
        return mEffectPosInfo;
    }

    /**
     * The flag picks between property 4116 and 4117. Element 0 of the fade is divided by 1000 and
     * truncated to one decimal rather than rounded. For example, 2375 gives 23.75 after
     * multiplying by 10, which truncates to 23 and returns 2.3. A null effect or an absent fade
     * gives 0.
     */
    public static float getFadeDuration(QEffect qEffect, boolean is) {
        if (qEffect == null) {
            return 0;
        }
        QFade qFade = (QFade) qEffect.getProperty(is ? 4116 : 4117);
        int duration = 0;
        if (qFade != null) {
            duration = qFade.get(0);
        }
        return (int) (duration / 1000f * 10) / 10f;
    }

    /**
     * Returns 0 for a null storyboard; otherwise counts the effects of the layer group on its data
     * clip.
     */
    public static int getStoryboardEffectCount(QStoryboard qStoryboard, int layerId) {
        if (qStoryboard == null) {
            return 0;
        }
        return EffectPropertyUtils.getEffectCountByGroup(qStoryboard.getDataClip(), layerId);
    }

    /**
     * Gives 1 for an image path, 2 for a video format type and 0 otherwise. The image test runs
     * first, so a path matching both gets 1.
     */
    public static int getMediaType(String path) {
        return MediaFileUtils.isImagePath(path) ? 1 : MediaFileUtils.isVideoType(MediaFileUtils.getFormatType(path)) ? 2 : 0;
    }

    public static boolean removeAllEffects(QClip qDataClip, int layerId) {
        if (qDataClip != null) {
            int clipCount = EffectPropertyUtils.getEffectCountByGroup(qDataClip, layerId);
            // Removing from the last index keeps the indices not yet visited stable. The method
            // returns true for any non-null clip, whatever each removal returns.
            for (int i = clipCount - 1; i >= 0; i--) {
                removeEffectAt(qDataClip, layerId, i);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes up to five settings in a fixed order: the raw destination range, the source range,
     * the destination range into 4315, the repeat flag and the fit info. The first non-zero result
     * is returned and later steps are skipped, while earlier writes stay applied. A null effect
     * gives 2, and model must be non-null.
     */
    public static int applyModel(QEffect qEffect, EffectDataModel model, VeMSize veMSize, boolean needScale, boolean isOperation) {
        if (qEffect == null) {
            return 2;
        }
        boolean isTypeGroupB = EffectConstants.isTypeGroupB(model.groupId);
        if (model.getRawDestVeRange() != null) {
            // The raw destination range goes to 4187, or to 4189 for group B.
            int res = qEffect.setProperty(!isTypeGroupB ? 4187 : 4189, RangeUtil.toQRange(model.getRawDestVeRange()));
            if (res != 0) {
                return res;
            }
        }
        if (model.getSrcVeRange() != null) {
            // The property id comes from getRangeProperty, which depends on the group and on
            // whether the effect already holds 4375.
            int res = qEffect.setProperty(getRangeProperty(isTypeGroupB, qEffect), RangeUtil.toQRange(model.getSrcVeRange()));
            if (res != 0) {
                return res;
            }
        }
        if (model.getDestVeRange() != null) {
            QRange qRange = RangeUtil.toQRange(model.getDestVeRange());
            // Only when needScale is set is qRange passed to trimEffectRange and updateEffectRange
            // before the write, so any change they make to it is what 4315 receives.
            if (needScale) {
                EffectLookupUtils.trimEffectRange(qEffect, model, qRange, veMSize);
                EffectPropertyUtils.updateEffectRange(qEffect, model, qRange, isOperation);
            }
            int res = qEffect.setProperty(4315, qRange);
            if (res != 0) {
                return res;
            }
        }
        // The repeat flag is written only for groups 1 and 62 outside group B, as 1 or 0.
        if (!isTypeGroupB && (model.groupId == 1 || model.groupId == 62) && model.audioInfo != null) {
            int res = qEffect.setProperty(4113, model.audioInfo.isRepeat ? 1 : 0);
            if (res != 0) {
                return res;
            }
        }

        // Unlike the repeat flag, this step does not exclude group B.
        if ((model.groupId == 1 || model.groupId == 62) && model.audioInfo != null && model.getDestVeRange() != null) {
            if ((model.audioInfo.fadeInDuration > 0 || model.audioInfo.fadeOutDuration > 0)) {
                int duration = model.getDestVeRange().getLength();
                // Fit info is set only when the destination range is at most 1000 long and some
                // fade is positive. For example, a length of 800 with fadeIn 300 calls
                // setFitInfo(effect, 300, 0, 800), while a length of 1500 skips this step.
                boolean isShortVideo = duration <= 1000;
                if (isShortVideo) {
                    int res = EffectPropertyUtils.setFitInfo(qEffect, model.audioInfo.fadeInDuration, model.audioInfo.fadeOutDuration, duration);
                    if (res != 0) {
                        return res;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Builds a bubble text source from the item, which must be non-null. A null text becomes
     * empty, the TTID is 0 when XytManager has no info for the hex string, alpha is fixed at 100,
     * and the text colour fills two constructor arguments.
     */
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
        ShadowInfo mShadowInfo = textBubbleItem.shadowInfo;
        if (mShadowInfo != null) {
            // The extra effect is enabled whenever shadowInfo exists, even with the shadow off; in
            // that case all shadow fields are zeroed.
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

        if (mStrokeInfo != null) {

            // Stroke width and colour are copied only when strokeInfo is present; otherwise the
            // extra effect keeps its defaults.
            qTextExtraEffect.strokeWPercent = mStrokeInfo.strokeWPersent;
            qTextExtraEffect.strokeColor = mStrokeInfo.strokeColor;
        }
        bubbleTextSource.tee = qTextExtraEffect;
        // A multi-text source gets change flag 0, and a single one gets 831.
        if (isMulti) {
            bubbleTextSource.nChangeFlag = 0;
        } else {
            bubbleTextSource.nChangeFlag = 831;
        }
        return bubbleTextSource;
    }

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
                float mInPointFactor = (Float) qEffect.getProperty(4164);
                int mInPointMs = (int) (mInPointFactor * 100f);
                TrackGroup trackGroup = new TrackGroup(examplePath, mInPointMs);
                trackGroup.setLayerIndex(EffectKeyFrameBuildUtils.getGroupMode(qEffectPip));
                trackGroup.setTitle(EffectAudioUtils.getExternalSourcePath(qEffectPip));
                return trackGroup;
            }
        }
        return null;
    }

    /**
     * Reads sub item 15. When it is absent and isAdd is set, a default overlay with level 100 is
     * applied and the sub item is read again; the result can still be null if that apply produced
     * nothing.
     */
    public static QEffect getOverlaySubItem(QEffect qEffect, boolean isAdd) {
        QEffect qEffectSubItem = qEffect.getSubItemEffect(15, 0.0f);
        if (qEffectSubItem == null && isAdd) {
            EffectKeyFrameInsertUtils.applyOverlayEffect(qEffect, new EffectOverlayInfo("assets_android://jallarix/collage/0x4B000000000F000B.xyt", 100));
            qEffectSubItem = qEffect.getSubItemEffect(15, 0.0f);
        }
        return qEffectSubItem;
    }


    /**
     * The effect is destroyed only after the clip reports 0 for its removal, so a failed removal
     * leaves it attached and alive. When no effect exists at the index, the method returns 0.
     */
    public static int removeEffectAt(QClip qClip, int layerId, int index) {
        QEffect qEffect = EffectPropertyUtils.getClipEffectByGroup(qClip, layerId, index);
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
     * Makes three writes in order and stops at the first non-zero result. Property 4372 receives
     * the negation of flag, and the range is then reset through setRange to QRange(0, 1).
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


    /**
     * With a session enabled, the engine receives an extra boolean that is true when path does not
     * end in ".xyt", so path must then be non-null. The engine call takes groupMode before
     * groupId, the reverse of this method's parameters.
     */
    public static int createEffect(QEffect qEffect, int targetIndex, int groupId, int groupMode, float currentPercent, String path) {
        if (EngineFacade.isSessionEnabled()) {
            boolean isThemePath = !path.endsWith(".xyt");
            return qEffect.create(EngineFacade.getQEngine(), targetIndex, groupMode, groupId, currentPercent, isThemePath);
        }
        return qEffect.create(EngineFacade.getQEngine(), targetIndex, groupMode, groupId, currentPercent);
    }

    /**
     * Returns 0 when the effect is null or property 4099 is unset.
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
     * Takes the template path from 4103 and fills attributes only when XytManager knows that path.
     * Each attribute takes its current value from the engine when property data exists; otherwise
     * it keeps the value the list gave it. It also collects its keyframe attributes by name.
     */
    public static SubPluginInfo getSubPluginInfo(QEffect qEffect) {
        String path = (String) qEffect.getProperty(4103);
        SubPluginInfo subPluginInfo = new SubPluginInfo(path);
        XytInfo xytInfo = XytManager.getXytInfo(path);
        if (xytInfo != null) {
            List<SubPluginAttriItem> pluginAttriItemList = EffectAudioUtils.getEffectPropertyList(xytInfo.ttidLong);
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

    /**
     * Returns 2 for a null storyboard. Otherwise it delegates, so a missing effect at the index
     * also gives 0.
     */
    public static int removeStoryboardEffect(QStoryboard qStoryboard, int layerId, int index) {
        if (qStoryboard == null) {
            return 2;
        }
        return removeEffectAt(qStoryboard.getDataClip(), layerId, index);
    }

    public static void applyFlags(QEffect qEffect, Boolean isEnabled, Boolean hasCallback, Boolean isHidden) {
    }

    /**
     * Clamps a negative destination range length to 0, so -5 gives 0. The destination range must
     * be non-null.
     */
    public static int getClampedDuration(EffectDataModel effectDataModel) {
        int duration = effectDataModel.getDestVeRange().getLength();

        return Math.max(duration, 0);
    }

    public static int applyDefaultTransform(QEffect qEffect) {

        // Covers the full 0 to 10000 rect on both axes with a default transform.
        return EffectModelBuildUtils.setRectAndTransform(qEffect, new QRect(0, 0, 10000, 10000), new QTransformInfo());
    }

    public static int destroySubItem(QEffect qEffect) {
        // Destroys sub item 4 at position 0; the method returns 0 in every case.
        qEffect.destorySubItemEffect(4, 0.0f);
        return 0;
    }


    public static void bindModel(EffectDataModel effectDataModel, QEffect qEffect) {
    }

    public static int setGroupData(QEffect qEffect, QEffect.QEffectGroupData qEffectGroupData) {
        // Writes the group data into property 4381; getGroupData reads group data back by group
        // id.
        return qEffect.setProperty(4381, qEffectGroupData);
    }

    public static int endLayerPaint(QEffect qEffect) {
        if (qEffect == null) {
            return 2;
        }
        // Returns 2 for a null effect; otherwise returns the engine's endLayerPaintLine result.
        return qEffect.endLayerPaintLine();
    }

    /**
     * A null effect gives 1 here, not 2. The layer id is written as a float, which updateLayerIds
     * feeds with the current id plus one.
     */
    public static int setLayerId(QEffect qEffect, float layerId) {
        if (qEffect == null) {
            return 1;
        }
        return qEffect.setProperty(4100, layerId);
    }


    public static QKeyFrameTransformData.Value getKeyframeValue(QEffect qEffect, int playTimeMs) {
        // A negative play time or a null effect gives null without asking the engine.
        if (playTimeMs < 0 || qEffect == null) {
            return null;
        }
        return qEffect.getKeyframeTransformValue(playTimeMs);
    }

    public static QKeyFrameTransformData getKeyframeTransformData(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        // Casts property 4198 to keyframe transform data, or returns null for a null effect.
        return (QKeyFrameTransformData) qEffect.getProperty(4198);
    }

    public static boolean isFlagEnabled(QEffect qEffect) {
        if (qEffect == null) {
            return false;
        }
        // Expects 4360 to hold a Boolean; setFlagEnabled writes the same property.
        return (Boolean) qEffect.getProperty(4360);
    }

    public static boolean trySetEffectSource(QEffect qEffect, boolean flag, String path) {
        // Gives true only when setFlagWithSource returns 0.
        return EffectKeyFrameBuildUtils.setFlagWithSource(qEffect, flag, path) == 0;
    }

    public static boolean isSupported(QStoryboard qStoryboard) {
        return true;
    }

    public static float getRotation(QKeyFrameTransformData.Value value) {
        if (value == null) {
            return 0;
        }
        // A null value gives a rotation of 0.
        return value.rotation;
    }


    public static QEffect.QEffectGroupData getGroupData(QEffect qEffect, int groupId) {
        if (qEffect == null) {
            return null;
        }
        // Returns null for a null effect; otherwise asks the engine for that group's data.
        return qEffect.getEffectGroupData(groupId);
    }

    public static KeyAttributeInfo getKeyAttribute(QEffect qEffect, String attrName, int index) {
        // Delegates the lookup of the attribute at index by name to EffectKeyFrameUtils.
        return EffectKeyFrameUtils.getKeyframeAttribute(qEffect, attrName, index);
    }

    /**
     * Clamps into the range 0 to 40000, so -3 gives 0 and 50000 gives 40000.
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
     * Folds the angle into -360 to 360 in steps of 360, leaving ±360 itself unchanged. For
     * example, 725 gives 5, -400 gives -40 and 360 stays 360.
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

    public static boolean setTransformInfo(QEffect qEffect, QTransformInfo qTransformInfo) {
        // Gives false when either argument is null or the engine returns non-zero.
        return qEffect != null && qTransformInfo != null && qEffect.setProperty(4373, qTransformInfo) == 0;
    }

    public static int setRange(QEffect qEffect, QRange qRange) {
        // Has no null check, so qEffect must be non-null; applyAlpha relies on it.
        return qEffect.setProperty(4307, qRange);
    }

    public static boolean setEffectValue(QEffect qEffect, float value) {
        if (qEffect == null) {
            return false;
        }
        // Boxes the value as a Float for 4314 and reports success as true.
        return qEffect.setProperty(4314, Float.valueOf(value)) == 0;
    }

    public static int setEffectToggle(QEffect qEffect, boolean enable) {
        if (qEffect == null) {
            return 2;
        }
        // Returns 2 for a null effect; otherwise writes enable into 4172.
        return qEffect.setProperty(4172, enable);
    }

    public static boolean isModelEnabled(EffectDataModel model) {
        // Reads the model field directly, so the model must be non-null.
        return model.isEnabled;
    }

    public static boolean isModelVisible(EffectDataModel model) {
        // Reads visibility from the model, which must be non-null.
        return model.isVisible();
    }

    public static int setEffectProperty(QEffect qEffect, int propertyId, Object value) {
        // Writes any property id with the same null handling as the fixed-id setters.
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(propertyId, value);
    }

    public static int setEffectFlag(QEffect qEffect, boolean flag) {
        // Writes 4148, the same property and null handling as updateEffectFlag.
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4148, flag);
    }

    public static boolean hasTemplatePath(EffectDataModel model) {
        // A null or empty effect path gives false.
        return !TextUtils.isEmpty(model.getEffectPath());
    }

    public static boolean hasResource(EffectDataModel model) {
        // A null or empty note gives false.
        return !TextUtils.isEmpty(model.getNote());
    }

    public static int updateEffectFlag(QEffect qEffect, boolean flag) {
        // Writes 4148 exactly like setEffectFlag.
        if (qEffect == null) {
            return 2;
        }
        return qEffect.setProperty(4148, flag);
    }

    public static int setInPointFactor(QEffect qEffect, float factor) {
        // Writes 4164, the factor that getSubItemImage multiplies by 100 for the in-point.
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
        // Reached only outside group B, so only this branch needs a non-null effect.
        if (qEffect.getProperty(4375) != null) {
            return 4375;
        }
        return 4112;
    }

    public static int clearLayerPaint(QEffect qEffect) {
        // Returns 2 for a null effect; otherwise returns the engine's LayerPaintClear result.
        if (qEffect == null) {
            return 2;
        }
        return qEffect.LayerPaintClear();
    }

    public static int setIndexValue(QEffect qEffect, int index) {
        // Index 0 is accepted; a null effect or a negative index gives 1.
        if (qEffect != null && index >= 0) {
            return qEffect.setProperty(4393, index);
        }
        return 1;
    }

    public static int setFlagEnabled(QEffect qEffect, boolean enable) {
        if (qEffect == null) {
            return 2;
        }
        // Writes into 4360, the property isFlagEnabled reads.
        return qEffect.setProperty(4360, enable);
    }

    public static int applyPosInfo(QEffect qEffect, EffectPosInfo posInfo, boolean flag, EffectDataModel model, VeMSize veMSize, boolean isOperation) {
        // Returns 2 when the effect or posInfo is null; otherwise returns the result of
        // applyPosTransform, which is given a fixed false as its last argument.
        if (qEffect != null && posInfo != null) {
            return EffectKeyFrameInsertUtils.applyPosTransform(qEffect, posInfo, flag, veMSize, model, false);
        }
        return 2;
    }

    public static int copyPartFromEffect(QEffect qEffect, QEffect sourceEffect) {
        if (qEffect != null && sourceEffect != null) {
            // Copies from the source effect with mode 1; either argument being null gives 2.
            return qEffect.copyPartFormEffect(sourceEffect, 1);
        }
        return 2;
    }

    public static QEffect getSubItemEffect(QEffect qEffect, int subType, float position) {
        // Has no null check, so qEffect must be non-null.
        return qEffect.getSubItemEffect(subType, position);
    }

    public static int applyEffectState(QEffect qEffect, boolean flag) {
        return 0;
    }
}
