/*
 * Static helpers that write transforms, key frames, overlay blending, text bubble sources and
 * template data onto engine QEffect objects, and scan a QStoryboard's effect groups to repair or
 * remove effects. Most methods return an engine status int in which 0 means success, and they pass
 * back the first nonzero code, so multi-step writers such as the key frame inserters stop at the
 * first failed call. Coordinates arrive in stream pixels described by a VeMSize and are converted
 * through RectUtil before being set. updateTextBubble chains getEffectPosInfo, applyPosTransform
 * and setTextBubbleSources on one effect, so the position is rewritten before the bubble sources
 * are rebuilt from it.
 */
package app.effect4;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import app.EngineFacade;
import app.effect3.EffectDao;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media3.FileSystemUtils;
import app.media3.RangeUtil;
import app.media3.RectUtil;
import app.util.item.EffectTimelineUtils;
import com.dordeno.engine.component.template.XytManager;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectOverlayInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginAttriItem;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAnchorOffset;
import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyScaleInfo;
import jallarix.engine.base.QBubbleTextSource;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QStyle;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameCommonData;
import jallarix.engine.clip.QMediaMulSource;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.LogUtils;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over engine effects: inserting single position, rotation and scale key frames,
 * position transforms, theme effect groups and text bubble sources.
 * Return codes as in {@link EffectUtils}.
 */
public class EffectKeyFrameInsertUtils {
    /**
     * 图层混合
     */
    public static int applyOverlayEffect(QEffect effect, EffectOverlayInfo overlayInfo) {
        // A null info is replaced by a new one that uses the built-in collage template at level
        // 100, while a non-null info with an empty path keeps its level and gets that same default
        // path.
        if (overlayInfo == null) {
            overlayInfo = new EffectOverlayInfo("assets_android://jallarix/collage/0x4B000000000F000B.xyt", 100);
        } else if (TextUtils.isEmpty(overlayInfo.overlayPath)) {
            overlayInfo.overlayPath = "assets_android://jallarix/collage/0x4B000000000F000B.xyt";
        }

        // Code 19 is returned when the template manager has no info for the path, before anything
        // is written to the effect.
        if (XytManager.getXytInfo(overlayInfo.overlayPath) == null) {
            return 19;
        }

        // Builds a sub item source that points at the overlay template, with layer 0, sub type 15
        // and frame type 1 as the values this blending path passes to the engine.
        QEffect.QEffectSubItemSource source = new QEffect.QEffectSubItemSource();
        source.m_fLayerID = 0.0F;
        source.m_nEffctSubType = 15;
        source.m_nFrameType = 1;
        source.m_mediaSource = new QMediaSource(0, false, overlayInfo.overlayPath);
        // The sub item must be set before setEffectLevel, because that method looks up the overlay
        // sub item and returns 4 when it is missing.
        int result = effect.setSubItemSource(source);
        if (result != 0) {
            return result;
        }

        result = setEffectLevel(effect, overlayInfo.level);
        return result;
    }

    /**
     * Keeps an effect's destination length (index 1 of the QRange in property 4315) within its
     * trim length (property 4112) and the storyboard duration, for groups 1, 62 and 4 only; any
     * other group, a negative id, a null argument or a property that is not a QRange leaves the
     * effect untouched.
     */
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

        // When the property flag is set, only the -1 case is copied: a trim length of -1 forces
        // the destination length to -1, and every other combination is left as it is.
        if (EffectPropertyUtils.isPropertyFlagSet(effect)) {
            if (trimLength == -1 && destLength != -1) {
                destRange.set(1, -1);
                effect.setProperty(4315, destRange);
            }
        } else {
            // With a duration of 5000, a destLength of -1 and a trimLength of 3000 become
            // min(3000, 5000) = 3000, and a destLength of 4000 with a trimLength of 3000 also
            // becomes 3000. A destLength of 8000 with a trimLength of 9000 falls to the second
            // branch and becomes 5000. A trimLength of -1 makes the first branch store -1 for any
            // non-negative destLength.
            if (destLength < 0 || destLength > trimLength) {
                destRange.set(1, Math.min(trimLength, storyboard.getDuration()));
                effect.setProperty(4315, destRange);
            } else if (destLength > storyboard.getDuration()) {
                destRange.set(1, Math.min(destLength, storyboard.getDuration()));
                effect.setProperty(4315, destRange);
            }
        }
    }

    /**
     * Returns the effect's property 4103 only when it is a non-empty String and FileSystemUtils
     * reports that the file exists; otherwise, including for a null effect, the result is an empty
     * string and never null.
     */
    public static String getEffectResourcePath(QEffect effect) {
        String path = "";

        if (effect != null) {
            Object property = effect.getProperty(4103);
            if (property instanceof String) {
                String p = (String) property;
                if (!TextUtils.isEmpty(p)) {
                    if (FileSystemUtils.fileExists(p)) {
                        path = p;
                    }
                }
            }
        }

        return path;
    }

    /**
     * Copies the Android Rect edges into a QRect unchanged and stores it as property 4208; returns
     * 2 for a null effect, and rect must be non-null.
     */
    public static int setEffectRect(QEffect effect, Rect rect) {
        if (effect == null) {
            return 2;
        }

        QRect rawRect = new QRect(rect.left, rect.top, rect.right, rect.bottom);
        return effect.setProperty(4208, rawRect);
    }

    /**
     * level 范围[0,100]
     */
    public static int setEffectLevel(QEffect effect, int level) {
        // Returns 2 for a null effect; levels outside the range are clamped, so -5 becomes 0 and
        // 150 becomes 100.
        if (effect == null) {
            return 2;
        }
        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }

        // The overlay sub item is looked up with true as the second argument, and if none is found
        // the method returns 4 without writing anything.
        QEffect overlaySubItem = EffectValueUtils.getOverlaySubItem(effect, true);
        if (overlaySubItem == null) {
            return 4;
        }

        // The level is wrapped in a property data entry with id 1 and set as property 4129 on the
        // overlay sub item, not on the parent effect.
        QStyle.QEffectPropertyData levelProperty = new QStyle.QEffectPropertyData();
        levelProperty.mID = 1;
        levelProperty.mValue = level;
        int result = overlaySubItem.setProperty(4129, levelProperty);
        return result;
    }

    //填充模板信息
    public static void fillEffectTemplateInfo(QStoryboard storyboard, QEffect effect, int groupId) {
        // Only groups 1, 62 and 4 are handled, as in clampEffectRange; other groups, negative ids
        // or null arguments return without a change.
        if (storyboard == null || effect == null) {
            return;
        }
        if (groupId < 0) {
            return;
        }
        if (groupId != 1 && groupId != 62
                && groupId != 4) {
            return;
        }

        // An effect without a source path is skipped, since the template listener needs that path
        // to resolve the file.
        String effectPath = EffectLookupUtils.getEffectSourcePath(storyboard, effect);
        if (TextUtils.isEmpty(effectPath)) {
            return;
        }

        Object property = effect.getProperty(4188);
        String extraData = null;
        if (property != null && !TextUtils.isEmpty((String) property)) {
            extraData = (String) property;
        }
        // Only an empty property 4188 is filled: the template listener resolves a path from the
        // app context and the effect path, and its result is written back as returned.
        if (TextUtils.isEmpty(extraData)) {
            extraData = EngineFacade.getTemplateListener().getTemplateFilePath(EngineFacade.getAppContext(), effectPath, extraData);
            effect.setProperty(4188, extraData);
        }
    }

    /**
     * Merges the engine's three per-axis key frame lists (ids 9, 10 and 11) into one
     * KeyAnchorOffset per timestamp, converts each stored value to stream pixels, and returns the
     * offsets sorted by KeyAnchorOffset's own ordering. The effect must be non-null, and posInfo
     * and streamSize must be non-null once any list has values.
     */
    public static List<KeyAnchorOffset> buildAnchorOffsetList(QEffect effect, EffectPosInfo posInfo, VeMSize streamSize) {
        // The map is keyed by timestamp so that X, Y and Z values sharing a ts land in one object,
        // and an offset first created for one axis starts from the posInfo anchor values passed to
        // its constructor.
        Map<Integer, KeyAnchorOffset> anchorOffsetMap = new HashMap<>();
        QKeyFrameCommonData kCXData = effect.getKeyFrameCommonData(9);
        if (kCXData != null && kCXData.values != null) {
            for (QKeyFrameCommonData.Value value : kCXData.values) {
                KeyAnchorOffset offset = anchorOffsetMap.get(value.ts);
                if (offset == null) {
                    offset = new KeyAnchorOffset(value.ts, posInfo.getAnchorX(), posInfo.getAnchorY(), posInfo.getAnchorZ());
                    anchorOffsetMap.put(value.ts, offset);
                }

                // The X anchor and base offsets are scaled against the stream width through
                // ratioValue with factor 1, and method 3 marks a curved path.
                offset.anchorOffset.x = RectUtil.ratioValue(value.floatValue, streamSize.width, 1);
                // isCurvePath and the easing are overwritten by each axis list in turn, so for a
                // shared timestamp the last list holding it (Z after Y after X) decides them.
                offset.isCurvePath = (value.method == 3);
                offset.baseOffset.x = RectUtil.ratioValue(value.offsetValue, streamSize.width, 1);
                EffectTransformUtils.applyEasingInfo(offset, value.easingInfo);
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
                EffectTransformUtils.applyEasingInfo(offset, value.easingInfo);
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

                // Z uses the stream width, not the height, for both its anchor offset and base
                // offset, just as insertPositionKeyFrames scales center.z against the width.
                offset.anchorOffset.z = RectUtil.ratioValue(value.floatValue, streamSize.width, 1);
                offset.isCurvePath = (value.method == 3);
                offset.baseOffset.z = RectUtil.ratioValue(value.offsetValue, streamSize.width, 1);
                EffectTransformUtils.applyEasingInfo(offset, value.easingInfo);
            }
        }

        // HashMap iteration order is arbitrary, so the list is sorted before it is returned; when
        // no axis has key frames the result is an empty list.
        List<KeyAnchorOffset> anchorOffsetList = new ArrayList<>();
        Set<Integer> keySet = anchorOffsetMap.keySet();
        for (Integer key : keySet) {
            anchorOffsetList.add(anchorOffsetMap.get(key));
        }
        Collections.sort(anchorOffsetList);
        return anchorOffsetList;
    }

    /**
     * Writes one key frame at posInfo.relativeTime into each of lists 3, 4 and 5 for the X, Y and
     * Z of the center. It stops at the first nonzero engine result, so the later axes are not
     * written after a failure.
     */
    public static int insertPositionKeyFrames(QEffect effect, KeyPosInfo posInfo, VeMSize streamSize) {
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = posInfo.relativeTime;
        // scaleFloatInverse converts the pixel coordinate against the stream width, and Z below
        // also uses the width.
        valueX.floatValue = RectUtil.scaleFloatInverse(posInfo.center.x, streamSize.width, 1);
        // Method 3 is written for curved paths and 1 otherwise, and 3 is the value
        // buildAnchorOffsetList reads back as a curve.
        valueX.method = posInfo.isCurvePath ? 3 : 1;
        // The offset opcode is 0 here, while insertScaleKeyFrames uses opcode 1 with an offset
        // value of 1.0.
        valueX.offsetOpcodeType = 0;
        valueX.easingInfo = EffectModelBuildUtils.toEasingInfo(posInfo.mKeyBezierCurve);
        int result = effect.insertOrReplaceKeyFrameCommonValue(3, valueX);
        if (result != 0) {
            return result;
        }
        QKeyFrameCommonData.Value valueY = new QKeyFrameCommonData.Value();
        valueY.ts = posInfo.relativeTime;
        valueY.floatValue = RectUtil.scaleFloatInverse(posInfo.center.y, streamSize.height, 1);
        valueY.method = posInfo.isCurvePath ? 3 : 1;
        valueY.offsetOpcodeType = 0;
        valueY.easingInfo = EffectModelBuildUtils.toEasingInfo(posInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(4, valueY);
        if (result != 0) {
            return result;
        }
        QKeyFrameCommonData.Value valueZ = new QKeyFrameCommonData.Value();
        valueZ.ts = posInfo.relativeTime;
        valueZ.floatValue = RectUtil.scaleFloatInverse(posInfo.center.z, streamSize.width, 1);
        valueZ.method = posInfo.isCurvePath ? 3 : 1;
        valueZ.offsetOpcodeType = 0;
        valueZ.easingInfo = EffectModelBuildUtils.toEasingInfo(posInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(5, valueZ);
        return result;
    }

    /**
     * Returns 2 before touching the effect when the effect, posInfo or its size is null, or when
     * the width or height is 0.
     */
    public static int applyPosTransform(QEffect effect, EffectPosInfo posInfo, boolean addBubbleValue, VeMSize streamSize, EffectDataModel effectDataModel, boolean isSwitchTheme) {
        if (effect == null || posInfo == null || posInfo.getSize() == null || posInfo.getWidth() == 0 || posInfo.getHeight() == 0) {
            return 2;
        }
        QTransformInfo transformInfo = new QTransformInfo();
        // Width and height go through ratioValue with factor 10000 and then scaleFloatInverse,
        // both against the same stream dimension.
        transformInfo.mScaleX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getWidth(), streamSize.width, 10000), streamSize.width, 1);
        transformInfo.mScaleY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getHeight(), streamSize.height, 10000), streamSize.height, 1);
        // Scale Z is fixed at 1, and the angles, anchor and shift keep QTransformInfo's defaults
        // when their source in posInfo is null.
        transformInfo.mScaleZ = 1.0f;
        if (posInfo.getDegree() != null) {
            transformInfo.mAngleX = posInfo.getXDegree();
            transformInfo.mAngleY = posInfo.getYDegree();
            transformInfo.mAngleZ = posInfo.getZDegree();
        }
        if (posInfo.getAnchorOffset() != null) {
            // Anchor values are offsets from the stream centre, so half the stream size is added
            // before conversion; with a width of 1080, an anchorX of 0 becomes 540. Anchor Z is
            // centred on half the width.
            transformInfo.mAnchorX = RectUtil.scaleFloatInverse(posInfo.getAnchorX() + streamSize.width / 2.0f, streamSize.width, 1);
            transformInfo.mAnchorY = RectUtil.scaleFloatInverse(posInfo.getAnchorY() + streamSize.height / 2.0f, streamSize.height, 1);
            transformInfo.mAnchorZ = RectUtil.scaleFloatInverse(posInfo.getAnchorZ() + streamSize.width / 2.0f, streamSize.width, 1);
        }
        if (posInfo.getCenter() != null) {
            transformInfo.mShiftX = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getCenterX(), streamSize.width, 10000), streamSize.width, 1);
            transformInfo.mShiftY = RectUtil.scaleFloatInverse(RectUtil.ratioValue(posInfo.getCenterY(), streamSize.height, 10000), streamSize.height, 1);
            // Unlike X and Y, center Z is converted directly, without the ratioValue step.
            transformInfo.mShiftZ = RectUtil.scaleFloatInverse(posInfo.getCenterZ(), streamSize.width, 1);
        }

        // The transform is applied first, and on failure its code is returned without setting the
        // pivot or the bubble text.
        int result = effect.set3DTransformInfo(transformInfo);
        if (result != 0) {
            return result;
        }

        //set pivots
        if (!addBubbleValue) {
            // Without bubble values, the stream width and height are stored as the pivot in
            // property 4110.
            QPoint pivot = new QPoint();
            pivot.x = streamSize.width;
            pivot.y = streamSize.height;
            effect.setProperty(4110, pivot);
        }

        // A theme switch ends after the transform and pivot and reports 0.
        if (isSwitchTheme) return 0;

        //气泡特殊处理
        if (effectDataModel != null && EffectConstants.isSpecialTypeOne(effectDataModel.groupId)) {
            if (!addBubbleValue) {
                if (effectDataModel.getScaleRotateViewState() != null
                        && effectDataModel.getScaleRotateViewState().mTextBubbleInfo != null && effectDataModel.getScaleRotateViewState().mTextBubbleInfo.getDftTextBubble() != null) {
                    result = EffectUtils.applyBubbleText(effect, effectDataModel.getEffectPath(), posInfo, effectDataModel.getScaleRotateViewState().mTextBubbleInfo.getDftTextBubble());
                } else {
                    result = 2;
                }
            }
        }

        // In every other case, result still holds the 0 returned by set3DTransformInfo.
        return result;
    }

    /**
     * Sets properties 4211, 4212 and 4210 on every effect in one storyboard group and skips null
     * entries. Each effect that has no track id in property 4302 gets a newly generated id and is
     * then placed into effectListMap through EffectTimelineUtils. Effects that already have an id
     * get the flags but are not placed again.
     */
    public static void initThemeEffectGroups(QStoryboard storyboard, int groupId, Map<Integer, List<QEffect>> effectListMap) {
        int count = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), groupId);
        for (int index = 0; index < count; index++) {
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(storyboard, groupId, index);
            if (effect == null) {
                continue;
            }

            effect.setProperty(4211, true);
            effect.setProperty(4212, false);
            effect.setProperty(4210, true);

            if (effect.getProperty(4302) == null) {
                String trackId = IdGenerator.generateEffectId();
                effect.setProperty(4302, trackId);
                Log.d("QEEffectUtils", "Robin----->Theme groupId=" + groupId + ",index=" + index + ",id=" + trackId);
                EffectTimelineUtils.placeEffect(effect, effectListMap);
            }
        }
    }

    /**
     * Follows the pattern of insertPositionKeyFrames on lists 6, 7 and 8, but stores the rotation
     * values as given, without any stream-size conversion.
     */
    public static int insertRotationKeyFrames(QEffect effect, KeyRotationInfo rotationInfo) {
        int result;
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = rotationInfo.relativeTime;
        valueX.floatValue = rotationInfo.rotation.x;
        valueX.method = rotationInfo.isCurvePath ? 3 : 1;
        valueX.offsetOpcodeType = 0;
        valueX.easingInfo = EffectModelBuildUtils.toEasingInfo(rotationInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(6, valueX);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueY = new QKeyFrameCommonData.Value();
        valueY.ts = rotationInfo.relativeTime;
        valueY.floatValue = rotationInfo.rotation.y;
        valueY.method = rotationInfo.isCurvePath ? 3 : 1;
        valueY.offsetOpcodeType = 0;
        valueY.easingInfo = EffectModelBuildUtils.toEasingInfo(rotationInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(7, valueY);
        if (result != 0) {
            return result;
        }

        QKeyFrameCommonData.Value valueZ = new QKeyFrameCommonData.Value();
        valueZ.ts = rotationInfo.relativeTime;
        valueZ.floatValue = rotationInfo.rotation.z;
        valueZ.method = rotationInfo.isCurvePath ? 3 : 1;
        valueZ.offsetOpcodeType = 0;
        valueZ.easingInfo = EffectModelBuildUtils.toEasingInfo(rotationInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(8, valueZ);
        return result;
    }

    /**
     * Returns 2 for a null argument or a null or empty attribute list. Otherwise it saves each
     * attribute's key frames by name in list order and returns the first nonzero result, and
     * attributes before the failing one stay saved.
     */
    public static int applySubPluginAttributes(QEffect qEffect, SubPluginInfo subPluginInfo) {
        int result = 2;
        if (qEffect != null && subPluginInfo != null) {
            List<SubPluginAttriItem> mAttriItemList = subPluginInfo.getAttributeList();
            if (mAttriItemList != null && mAttriItemList.size() >= 1) {
                result = 0;
                Iterator<SubPluginAttriItem> iterator = mAttriItemList.iterator();

                while (iterator.hasNext()) {
                    SubPluginAttriItem curAttriItem = iterator.next();
                    result = EffectKeyFrameUtils.saveKeyframeList(qEffect, curAttriItem.name, curAttriItem.keyAttriList);
                    if (result != 0) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Walks group 6 from the last index down, so removing an effect does not shift the indices
     * still to be visited.
     */
    public static void removeOldSuperFx(QStoryboard storyboard) {
        int count = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), 6);
        for (int i = count - 1; i >= 0; i--) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(storyboard, 6, i);
            // A null effect ends the whole scan rather than skipping that index.
            if (qEffect == null) {
                LogUtils.d("fixOldSuperFx", "Theme qEffect == null");
                return;
            }
            String effectPath = EffectPositionUtils.getBubbleSourcePath(qEffect);
            if (TextUtils.isEmpty(effectPath)) {
                continue;
            }

            if (EngineFacade.getTemplateListener() == null) {
                continue;
            }

            // The template id is turned into a hex string through XytManager and looked up in the
            // particle template id set, and only matching effects are removed.
            long ttid = EngineFacade.getTemplateListener().getTemplateID(effectPath);
            String extrPath = XytManager.ttidLongToHex(ttid);
            if (TextUtils.isEmpty(extrPath)) {
                continue;
            }

            if (app.effects.EffectConstants.particleTemplateIds.contains(extrPath)) {
                // The effect is destroyed only after the data clip confirms its removal with 0, so
                // a failed removal leaves it attached and intact.
                if (storyboard.getDataClip().removeEffect(qEffect) == 0) {
                    qEffect.destory();
                }
            }
        }
    }

    /**
     * Lists 0, 1 and 2 take the X, Y and Z scale as given, each with an offset value of 1.0 and
     * offset opcode 1, where the position and rotation inserters use opcode 0. Like them, it stops
     * at the first nonzero result.
     */
    public static int insertScaleKeyFrames(QEffect effect, KeyScaleInfo scaleInfo) {
        QKeyFrameCommonData.Value valueX = new QKeyFrameCommonData.Value();
        valueX.ts = scaleInfo.relativeTime;
        valueX.floatValue = scaleInfo.scale.x;
        valueX.offsetValue = 1.0f;
        valueX.method = scaleInfo.isCurvePath ? 3 : 1;
        valueX.offsetOpcodeType = 1;
        valueX.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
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
        valueY.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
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
        valueZ.easingInfo = EffectModelBuildUtils.toEasingInfo(scaleInfo.mKeyBezierCurve);
        result = effect.insertOrReplaceKeyFrameCommonValue(2, valueZ);
        return result;
    }

    /**
     * Returns 2 when bubbleIndex is negative or not below the number of bubbles currently read
     * from the effect; effectDataModel and its scale rotate view state must be non-null past that
     * check.
     */
    public static int updateTextBubble(EffectDataModel effectDataModel, QEffect qEffect, int bubbleIndex, String content, VeMSize streamSize) {
        TextBubbleInfo oldTextBubbleInfo = EffectTransformUtils.getBubbleInfo(qEffect, streamSize);
        if (bubbleIndex < 0 || oldTextBubbleInfo == null || oldTextBubbleInfo.mTextBubbleList == null || oldTextBubbleInfo.mTextBubbleList.size() <= bubbleIndex) {
            return 2;
        } else {
            TextBubbleInfo oldtextbub = null;

            try {
                // A clone is taken before save overwrites the info, so BubbleStyleUtil can compare
                // the old bubbles with the new ones; if cloning fails, the old copy stays null.
                oldtextbub = oldTextBubbleInfo.clone();
            } catch (CloneNotSupportedException clExc) {
                clExc.printStackTrace();
            }

            oldTextBubbleInfo.save(effectDataModel.getScaleRotateViewState().mTextBubbleInfo);
            oldTextBubbleInfo.setDftTextFontSize(effectDataModel.getScaleRotateViewState().getTextBubble().fontSize);
            TextBubbleInfo newTextBubbleInfo = oldTextBubbleInfo;

            //修改了文字动画参数，则气泡也作相应的修改
            EffectPosInfo newposInfo = EffectPositionUtils.getEffectPosInfo(qEffect, streamSize);
            if (BubbleStyleUtil.updatePosInfoForBubble(effectDataModel, newTextBubbleInfo, oldtextbub, newposInfo, EffectPositionUtils.getBubbleSourcePath(qEffect), streamSize)) {
                applyPosTransform(qEffect, newposInfo, false, streamSize, effectDataModel, false);
            }

            // The bubble sources are rebuilt last so they use the position just written, and the
            // null ttf argument makes setTextBubbleSources fall back to the effect's own bubble
            // path.
            return setTextBubbleSources(qEffect, null, newTextBubbleInfo, streamSize);
        }

    }
    /**
     * Scans group 1 from the end and acts on the first effect whose property 4128 is true. It sets
     * that effect's layer id from selectLimit(true) and its destination range to start 0 and
     * length -1. Returns true only when both writes succeed, and false when no theme effect is
     * found, when an effect is null or when either write fails.
     */
    public static boolean fixThemeMusicLayer(QStoryboard storyboard) {
        int count = EffectPropertyUtils.getEffectCountByGroup(storyboard.getDataClip(), 1);
        for (int i = count - 1; i >= 0; i--) {
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(storyboard, 1, i);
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

            int result = EffectValueUtils.setLayerId(effect, EffectTimelineUtils.selectLimit(true));
            if (result != 0) {
                return false;
            }

            result = effect.setProperty(4315, RangeUtil.toQRange(new VeRange(0, -1)));
            // The method returns after the first theme effect it finds, so any earlier theme
            // effects in the group are left as they are.
            return result == 0;
        }

        return false;
    }

    /**
     * Returns null when the effect has no key frame data list at all; otherwise it returns the
     * plain position info from EffectPositionUtils. The effect must be non-null.
     */
    public static EffectPosInfo getKeyFramedPosInfo(QEffect effect, VeMSize streamSize) {
        if (effect.getKeyFrameCommonDataList() == null) {
            return null;
        }

        return EffectPositionUtils.getEffectPosInfo(effect, streamSize);
    }

    /**
     * 指定时间点有没有特效
     */
    public static boolean hasEffectAtTime(QStoryboard storyboard, int timeMs) {
        // A null storyboard, a negative time or an empty or missing group 6 list gives false.
        if (storyboard == null || timeMs < 0) {
            return false;
        }

        List<EffectDataModel> overlayEffects = EffectDao.getEffectList(storyboard, 6);
        if (overlayEffects == null || overlayEffects.isEmpty()) {
            return false;
        }

        boolean result = false;
        // result is reassigned for each model and the loop breaks on true, so the final value is
        // true exactly when some model's destination range contains timeMs; null models and null
        // ranges count as no match.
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
        // Returns 2 for a null effect, a missing or empty bubble list, or when no position info
        // can be read from the effect.
        if (qEffect == null || textBubbleInfo == null || textBubbleInfo.mTextBubbleList == null || textBubbleInfo.mTextBubbleList.size() == 0) {
            return 2;
        } else {
            EffectPosInfo posInfo = EffectPositionUtils.getEffectPosInfo(qEffect, streamSize);
            if (posInfo == null) {
                return 2;
            } else {
                // The effect's rect area is converted to pixels of the stream size, and its
                // integer midpoint becomes the centre for every bubble; for example, left 100 and
                // right 301 give x = 200.
                QRect qInRect = RectUtil.toQRect(RectUtil.rectFToRectBySize(posInfo.getRectArea(), streamSize));
                String bubblePath = TextUtils.isEmpty(bubbleTtfFile) ? EffectPositionUtils.getBubbleSourcePath(qEffect) : bubbleTtfFile;
                QPoint centerPoint = new QPoint((qInRect.left + qInRect.right) / 2, (qInRect.top + qInRect.bottom) / 2);
                int srcCount = textBubbleInfo.mTextBubbleList.size();
                QBubbleTextSource[] srcs = new QBubbleTextSource[srcCount];
                // Editing is disabled for every bubble when the effect's index property is 3.
                int effectIndex = EffectValueUtils.getIndexProperty(qEffect);
                for (int i = 0; i < srcCount; ++i) {
                    boolean editEnable = (effectIndex != 3);
                    srcs[i] = EffectValueUtils.createBubbleTextSource(bubblePath, editEnable, centerPoint, qInRect, posInfo.isHorFlip, posInfo.isVerFlip, textBubbleInfo.mTextBubbleList.get(i));
                }

                // All sources are set together as property 4185, in one multi source built with
                // the arguments 2 and true.
                return qEffect.setProperty(4185, new QMediaMulSource(2, true, srcs));
            }
        }
    }
}
