/*
 * Static helpers that create, look up and adjust engine effects on a storyboard's data clip: audio
 * and record effects, overlay effects added to a clip, masks, source sub-items, anchor key frames,
 * and the layer numbering of audio groups. The add methods build a QEffect, insert it into the
 * data clip and then copy an EffectDataModel's settings onto it step by step, returning the first
 * non-zero engine code. The fix methods walk each group from its last index down to 0 and stop at
 * the first index the storyboard can't resolve. fixAllEffectLayers runs the group passes in a
 * fixed order so each group gets its own layer base.
 */
package app.effect4;

import android.text.TextUtils;
import android.util.Log;
import app.TemplateListenerHelper;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media.ShaderUniforms;
import app.media3.FileSystemUtils;
import app.media3.MediaFileUtils;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import app.util.item.EffectTimelineUtils;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAnchorOffset;
import jallarix.engine.base.QAudioGain;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over engine effects: audio and record effects, adding effects to clips and the
 * storyboard, masks, and fixing effect layers.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectAudioUtils {
    //设置mask效果。需要先判断是否支持，然后判断mask子效果是否存在，不存在则先创建subItem
    public static int setMask(QEffect qEffect, EffectMaskInfo maskInfo, boolean reload) {
        // A null effect gives 2; a missing mask sub-item gives 4; otherwise the code is the one
        // from the last property write.
        if (qEffect == null) {
            return 2;
        }

        // Null info or MASK_NONE removes the mask sub-item (type 4, layer 0) and counts as
        // success.
        if (maskInfo == null || maskInfo.maskType == EffectMaskInfo.MaskType.MASK_NONE) {
            qEffect.destorySubItemEffect(4, 0.0f);
            return 0;
        }

        // The overlay sub-item must exist before a mask can be attached; 4 is returned when it
        // can't be had.
        QEffect maskEffect = EffectValueUtils.getOverlaySubItem(qEffect, true);
        if (maskEffect == null) {
            return 4;
        }

        QEffect mask = qEffect.getSubItemEffect(4, 0.0f);

        // The sub-item's effect mode follows the parent effect's type, so a mask on a special-type
        // effect uses the other mode.
        boolean isDurationMode = EffectConstants.isSpecialTypeOne(
                EffectConstants.getEffectTypeProperty(qEffect));

        // reload makes a fresh mask source replace the existing one, for example when the mask
        // shape changes and the mask file must change with it.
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

            // The sub-item is read again from the same layer because setSubItemSource creates it
            // inside the engine.
            mask = qEffect.getSubItemEffect(4, qEffectSubItemSource.m_fLayerID);
        }

        if (mask == null) {
            return 4;
        }

        // Center x
        QStyle.QEffectPropertyData propData = new QStyle.QEffectPropertyData();
        propData.mID = 1;
        // The center is doubled and moved by 10000 before clamping, e.g. centerX 2500 gives 2500 *
        // 2 + 10000 = 15000.
        propData.mValue = EffectValueUtils.clampValue((int) (maskInfo.centerX * 2) + 10000);
        mask.setProperty(4129, propData);

        // Center y
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 2;
        propData.mValue = EffectValueUtils.clampValue((int) (maskInfo.centerY * 2) + 10000);
        mask.setProperty(4129, propData);

        // Radius y
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 3;
        // Radii are only doubled, with no offset or clamp: radiusY 1200 gives 2400.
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
        // The normalized angle goes in hundredths, e.g. a normalized 45 becomes 4500.
        propData.mValue = (int) (EffectValueUtils.normalizeAngle(maskInfo.rotation) * 100.0f);
        mask.setProperty(4129, propData);

        // Softness
        propData = new QStyle.QEffectPropertyData();
        propData.mID = 6;
        propData.mValue = maskInfo.getSoftness();
        mask.setProperty(4129, propData);

        // Only rectangles also write rounding (id 8); both branches return just the last write's
        // code, so an earlier failed write in the sequence goes unreported.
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
     * Attaches the content as a type-15 sub-item at layer 0 and writes value as its property 4129
     * with id 1; returns 1 for a null effect, otherwise the code of that write.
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

    /**
     * Gives every effect of the group that is not flagged by property 4128 a layer just above
     * start, returning true when the whole group was handled, which includes an empty group.
     */
    public static boolean fixAudioLayers(QStoryboard qStoryboard,
                                         int groupId, float start) {
        if (qStoryboard == null) {
            return false;
        }

        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectPropertyUtils.getEffectCountByGroup(qClip, groupId);
        // Effects are visited from the last index down. The pass stops with false at the first
        // null effect or the first failed setLayerId.
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("fixAudioEffectLayer", "Theme qEffect == null");
                return false;
            }

            boolean track = false;
            Object objProp = qEffect.getProperty(4128);
            if (objProp != null && ((Boolean) objProp).booleanValue()) {
                track = true;
            }
            if (!track) {
                // start is this call's copy; each non-flagged effect adds one epsilon before use,
                // so with start 5 the last three effects get 5 + e, 5 + 2e and 5 + 3e, and the
                // caller's value is unchanged.
                if (EffectValueUtils.setLayerId(qEffect, start += EffectTimelineUtils.positionEpsilon) != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Volume of the effect found at the group and index, read through EffectTransformUtils.
     */
    public static int getEffectValue(QStoryboard qStoryboard,
                                     int groupId, int index) {
        QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupId, index);
        return EffectTransformUtils.getVolume(qEffect);
    }

    /**
     * Writes the anchor offset as three key frames at the same time: x (9) and z (11) scaled
     * against the width, y (10) against the height; a curve path uses method 3, otherwise 1. The
     * first non-zero code stops the rest.
     */
    public static int setAnchorKeyFrames(QEffect qEffect, KeyAnchorOffset keyAnchorOffset,
                                         VeMSize size) {
        QKeyFrameCommonData.Value value = new QKeyFrameCommonData.Value();
        value.ts = keyAnchorOffset.relativeTime;
        value.floatValue = RectUtil.scaleFloatInverse(
                keyAnchorOffset.anchorOffset.x, size.width, 1);
        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
        value.offsetOpcodeType = 0;
        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

        int ret = qEffect.insertOrReplaceKeyFrameCommonValue(9, value);
        if (ret != 0) {
            return ret;
        }

        value = new QKeyFrameCommonData.Value();
        value.ts = keyAnchorOffset.relativeTime;
        value.floatValue = RectUtil.scaleFloatInverse(keyAnchorOffset.anchorOffset.y, size.height, 1);
        value.method = keyAnchorOffset.isCurvePath ? 3 : 1;
        value.offsetOpcodeType = 0;
        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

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
        value.easingInfo = EffectModelBuildUtils.toEasingInfo(keyAnchorOffset.mKeyBezierCurve);

        return qEffect.insertOrReplaceKeyFrameCommonValue(11, value);
    }

    /**
     * Looks the effect up by group and index and passes start, duration and auto to setFitInfo.
     */
    public static int setEffectPosition(QStoryboard qStoryboard, int nGroupID, int nEffectIndex,
                                        float start, float duration, int auto) {
        return EffectPropertyUtils.setFitInfo(EffectLookupUtils.getEffectByGroupInStoryboard(qStoryboard,
                nGroupID, nEffectIndex), start, duration, auto);
    }

    /**
     * Returns 1 when no effect is at the index; with hideWhenEmpty and empty content the source
     * sub-item is removed instead of being set.
     */
    public static int setEffectSourceAt(QStoryboard qStoryboard, int nGroupID, int nEffectIndex,
                                        String content, int value, boolean hideWhenEmpty) {
        QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, nGroupID, nEffectIndex);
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
     * True only when the effect passes isDummyAudioEncoded and is then removed from the storyboard
     * with code 0, so a true result means the effect is gone.
     */
    public static boolean isRecordEffectValid(QStoryboard storyboard, QEffect effect,
                                              int groupId, int index) {
        return EffectKeyFrameBuildUtils.isDummyAudioEncoded(effect) && EffectValueUtils.removeStoryboardEffect(storyboard, groupId, index) == 0;
    }

    /**
     * One attribute with id 1, named by the audio gain uniform, whose key frames are read from the
     * effect under that name; null for a null effect.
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
     * Adds an audio effect for the model to the storyboard's data clip: 2 for a null storyboard or
     * model, a missing effect file or a negative destination or source position, 1 with no data
     * clip. Once the effect is inserted, each failure removes it from the clip and destroys it
     * before returning the code.
     */
    public static int addAudioEffect(QStoryboard qStoryboard, EffectDataModel llrModel) {
        if (qStoryboard == null
                || llrModel == null
                || !FileSystemUtils.fileExists(llrModel.getEffectPath())
                || llrModel.getDestVeRange().getPosition() < 0
                || llrModel.getSrcVeRange().getPosition() < 0) {
            return 2;
        }
        QClip qClip = qStoryboard.getDataClip();
        if (qClip == null) {
            return 1;
        }
        QEffect qEffect = new QEffect();
        // The first argument 3 and the category from the group id select what kind of effect the
        // engine builds from the file.
        int retCode = EffectValueUtils.createEffect(
                qEffect, 3,
                llrModel.groupId,
                EffectConstants.getParamCategory(llrModel.groupId),
                llrModel.effectLayerId,
                llrModel.getEffectPath());
        if (retCode != 0) {
            return retCode;
        }
        // The model's unique id is stored on the effect, which is how setEffectFade finds it
        // later.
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
            EffectValueUtils.setEffectValue(qEffect, llrModel.audioInfo.soundTone);
        }

        // Insertion comes after the id, flag and tone are set, so failures before this point only
        // destroy the effect.
        retCode = qClip.insertEffect(qEffect);
        if (retCode != 0) {
            qEffect.destory();
            return retCode;
        }

        // Speed and tone keeping are applied only for groups 1, 62, 4, 11 and 52.
        if (1 == llrModel.groupId
                || 62 == llrModel.groupId
                || 4 == llrModel.groupId
                || 11 == llrModel.groupId
                || 52 == llrModel.groupId) {
            retCode = EffectValueUtils.applyAlpha(qEffect, llrModel.speed, llrModel.keepTone);
            if (0 != retCode) {
                qClip.removeEffect(qEffect);
                qEffect.destory();
                return retCode;
            }
        }

        retCode = EffectUtils.applyAudioModel(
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
            llrModel.audioVolume = (int) (gain.gain[0] * 100);
        }
        llrModel.videoVolume = llrModel.audioVolume;

        // Groups 1, 62 and 52 get property 4146 set to 0; group 52 also takes its noise removal
        // flag from the audio info.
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
                retCode = EffectValueUtils.setFlagEnabled(qEffect, llrModel.audioInfo.isRemoveNoise);
                if (retCode != 0) {
                    qClip.removeEffect(qEffect);
                    qEffect.destory();
                    return retCode;
                }
            }
        }

        // A negative length means the effect runs to the storyboard's end: with a storyboard of
        // 60000 and position 15000 the duration is 45000.
        int duration = llrModel.getDestVeRange().getLength();
        if (duration < 0) {
            duration = qStoryboard.getDuration() - llrModel.getDestVeRange().getPosition();
        }
        retCode = EffectPropertyUtils.setFitInfo(
                qEffect,
                llrModel.audioInfo.fadeInDuration,
                llrModel.audioInfo.fadeOutDuration,
                duration);
        if (retCode != 0) {
            qClip.removeEffect(qEffect);
            qEffect.destory();
            return retCode;
        }

        // Only group 1 binds the model to the effect.
        if (llrModel.groupId == 1) {
            EffectValueUtils.bindModel(llrModel, qEffect);
        }

        ClipAttributeUtils.setEffectAttribute(llrModel.effectAttribute, qEffect);
        return 0;
    }

    /**
     * Finds the effect by the model's unique id rather than by index, so it works after
     * reordering.
     */
    public static int setEffectFade(QStoryboard qStoryboard, EffectDataModel llrModel,
                                    float start, float duration, int autoReverse) {
        return EffectPropertyUtils.setFitInfo(
                EffectLookupUtils.getEffectByUuidInStoryboard(
                        qStoryboard, llrModel.getUniqueId()),
                start,
                duration,
                autoReverse);
    }

    /**
     * Writes property 4125 only when its current Boolean differs from enabled; returns true only
     * for a changed value written with code 0, and false for a null effect, a non-Boolean value or
     * no change.
     */
    public static boolean changeEffectFlag(QEffect qEffect, boolean enabled) {
        if (qEffect != null) {
            Object var = qEffect.getProperty(4125);
            if ((var instanceof Boolean) && ((Boolean) var).booleanValue() ^ enabled) {
                if (qEffect.setProperty(4125, Boolean.valueOf(enabled))
                        == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repairs every effect of a group, last index first, stopping at the first index that gives no
     * effect: template info and range are filled, and effects not removed by isRecordEffectValid
     * get property 4210 set, ranges for group 1, and an id when they have none.
     */
    public static void fixEffects(QStoryboard qStoryboard, int groupId) {
        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectPropertyUtils.getEffectCountByGroup(qClip, groupId);
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("fixEffect", "Theme qEffect == null");
                return;
            }

            EffectKeyFrameInsertUtils.fillEffectTemplateInfo(qStoryboard, qEffect, groupId);
            EffectKeyFrameInsertUtils.clampEffectRange(qStoryboard, qEffect, groupId);
            // A true result means the effect has already been removed, so none of the repairs
            // below run for it.
            if (!isRecordEffectValid(qStoryboard, qEffect, groupId, index)) {
                qEffect.setProperty(4210, Boolean.TRUE);
                LogUtils.d("changeRecordGroupId",
                        " before use groupId = " + groupId);
                EffectPropertyUtils.logRecordGroupChange(qStoryboard, qEffect, groupId, index);
                if (1 == groupId) {
                    Object propertyObj = qEffect.getProperty(4187);
                    String connectAudio = null;
                    // A missing range or one of (0, 0) counts as unset; it becomes 0 up to the
                    // source file's duration, e.g. a 30000 source gives (0, 30000), or up to the
                    // storyboard duration with no source or a duration of 0 or less.
                    if (propertyObj == null
                            || ((propertyObj instanceof QRange)
                            && ((QRange) propertyObj).get(0) == 0
                            && ((QRange) propertyObj).get(1) == 0)) {
                        connectAudio = EffectLookupUtils.getEffectSourcePath(qStoryboard, qEffect);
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

                        qEffect.setProperty(4187,
                                RangeUtil.toQRange(mediaRange));
                    }

                    propertyObj = qEffect.getProperty(4112);
                    // This range also counts as unset when its length is -1; the source path found
                    // above is reused so it is looked up at most once.
                    if (propertyObj == null
                            || ((propertyObj instanceof QRange)
                            && ((QRange) propertyObj).get(0) == 0
                            && (((QRange) propertyObj).get(1) == 0
                            || ((QRange) propertyObj).get(1) == -1))) {

                        if (TextUtils.isEmpty(connectAudio)) {
                            connectAudio = EffectLookupUtils.getEffectSourcePath(qStoryboard, qEffect);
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

                    // Same unset test as above, but the range is set without reading any media
                    // duration.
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

                // Effects without a unique id get a freshly generated one so later lookups by id
                // can find them.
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

    /**
     * Returns an empty string for a null effect or when the engine leaves no source; the
     * placeholder source and range give the engine objects to fill.
     */
    public static String getExternalSourcePath(QEffect qEffect) {
        if (qEffect == null) {
            return "";
        }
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
     * Builds an overlay effect from the model and inserts it into the clip, then copies volume,
     * position, flip, precision points, fades, text, mix, sub-item volume, rectangle, mask and key
     * frames onto it; 2 for a null clip or model or an empty effect path. The result is the first
     * non-zero code, or that of setFlagWithSource at the end.
     */
    public static int addEffectToClip(QClip qClip, EffectDataModel llrModel, VeMSize virVideoSize) {
        if (qClip == null || llrModel == null || TextUtils.isEmpty(llrModel.getEffectPath())) {
            return 2;
        }

        int groupId = llrModel.groupId;
        float layerId = llrModel.effectLayerId;
        TemplateListenerHelper.getTemplateId(llrModel.getEffectPath());

        QEffect qOverlayNormalEffect = new QEffect();
        int retCode = EffectValueUtils.createEffect(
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

        // Group B effects get property 4325 set before the id and other settings.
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

        // The model's audio volume is written before the model's position and size are applied.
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
        retCode = EffectLookupUtils.applyModelToEffect(qOverlayNormalEffect,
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

        // Precision points are written only when the model has a points list, together with its
        // sample count.
        if (llrModel.getEffectAttribute().getPrecisionModel().points != null) {
            retCode = EffectTransformUtils.applySubItemProperties(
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
        // Fades are set only with audio info; retCode keeps the previous step's value otherwise,
        // which was 0.
        if(audioInfo != null){
            retCode = EffectPropertyUtils.setFitInfo(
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

        // Text, and the sort order passed with it, is only applied for a non-empty note.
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

        // A mix key is attached as the source sub-item with the main audio volume as its value.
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

        // Groups 20, 3 and 8 write the main volume to a sub-item only when it differs from 100, so
        // the default needs no write.
        if (20 == groupId
                || 3 == groupId
                || 8 == groupId) {
            if (llrModel.mainAudioVolume != 100) {
                retCode = EffectLookupUtils.setSubItemProperty(
                        qOverlayNormalEffect,
                        llrModel.mainAudioVolume);
                if (retCode != 0) {
                    return retCode;
                }
            }
        }
        // Group 20 gets its rectangle and transform when the model has a rectangle, then its mask
        // is rebuilt; the mask's return code is not used.
        if (groupId == 20) {
            if (llrModel.effectRect != null) {
                retCode = EffectModelBuildUtils.setRectAndTransform(qOverlayNormalEffect,
                        llrModel.effectRect, llrModel.transformInfo);
                if (retCode != 0) {
                    return retCode;
                }
            }
            // Set the mask.
            setMask(qOverlayNormalEffect, llrModel.maskInfo, true);
        }

        if (llrModel.hasKeyFrames()) {
            EffectKeyFrameBuildUtils.applyOpacityAndMask(llrModel, qOverlayNormalEffect);
        }

        return EffectKeyFrameBuildUtils.setFlagWithSource(qOverlayNormalEffect,
                llrModel.trackInfo.isTrack(),
                llrModel.trackInfo.getTrackJsonPath());
    }

    /**
     * Support is checked first, so an unsupported device returns 4 even for a null effect; a null
     * effect otherwise returns 2.
     */
    public static int setNsxEnabled(QEffect qEffect, boolean enabled) {
        if (!QUtils.IsSupportNSX()) {
            return 4;
        }

        if (qEffect == null) {
            return 2;
        }

        return qEffect.setProperty(4360, enabled);
    }

    /**
     * Scans the group from its last index; the first effect flagged by property 4128 is moved to
     * the selectLimit layer and the scan stops. False when none is flagged or an index gives no
     * effect.
     */
    public static boolean hasRecordEffect(QStoryboard qStoryboard, int groupId) {
        boolean recordFound = false;
        QClip qClip = qStoryboard.getDataClip();
        int effectCount = EffectPropertyUtils.getEffectCountByGroup(qClip, groupId);
        for (int index = effectCount - 1; index >= 0; index--) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(qStoryboard, groupId, index);
            if (qEffect == null) {
                LogUtils.d("changeRecordGroupId", "Theme qEffect == null");
                return false;
            }
            Object objVolume = qEffect.getProperty(4128);
            recordFound = ((objVolume != null) && ((Boolean) objVolume).booleanValue());
            if (recordFound) {
                EffectValueUtils.setLayerId(qEffect,
                        EffectTimelineUtils.selectLimit(true));
                break;
            }
        }
        return recordFound;
    }

    /**
     * True as soon as any data clip effect has the flag checked by isFlagEnabled2; a missing data
     * clip counts as none.
     */
    public static boolean hasAnyTrackEffect(QStoryboard qStoryboard) {
        QClip dataClip = qStoryboard.getDataClip();
        int count = dataClip == null ? 0 : dataClip.getEffectCount();
        for (int i = 0; i < count; i++) {
            if (EffectPropertyUtils.isFlagEnabled2(dataClip.getEffect(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is renumbered when any effect is flagged; otherwise the theme music, then groups 1,
     * 62, 11 and 4 each start one above the previous base, e.g. with all passes true and base L,
     * group 1 uses L + 1, 62 L + 2, 11 L + 3 and 4 L + 4.
     */
    public static void fixAllEffectLayers(QStoryboard qStoryboard) {
        if (qStoryboard == null) {
            return;
        }
        if (hasAnyTrackEffect(qStoryboard)) {
            return;
        }
        float start = EffectTimelineUtils.selectLimit(true);
        boolean hasRecord = EffectKeyFrameInsertUtils.fixThemeMusicLayer(qStoryboard);
        if (hasRecord) {
            start++;
        }
        // A group that is empty still returns true, so the base moves up for it as well.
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
     * One attribute item per engine property info, copied field by field with key_name as the
     * name; an empty list when the engine gives no infos.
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

/**
 * Checks the storyboard and model, then adds the effect to the storyboard's data clip through
 * addEffectToClip; 2 when either is null or the effect path is empty.
 */
public static int addClipEffect(QStoryboard qStoryboard, EffectDataModel llrModel,
                                VeMSize virVideoSize) {
    if (qStoryboard != null && llrModel != null && !TextUtils.isEmpty(llrModel.getEffectPath())) {
        QClip qClip1 = qStoryboard.getDataClip();
        return addEffectToClip(qClip1, llrModel, virVideoSize);
    } else {
        return 2;
    }
}
}
