/*
 * Static entry points that resolve an engine QEffect inside a QStoryboard or QClip from a group id
 * and an index, then hand it to one of the effect4 helper classes and pass that helper's int code
 * or value back to the caller. Effects are found through
 * EffectModelBuildUtils.getStoryboardEffect, EffectLookupUtils.getEffectByGroupInStoryboard or
 * EffectPropertyUtils.getClipEffectByGroup, and many methods answer 1 or 2 before that when the
 * storyboard, clip or model is null. Read paths turn keyframe attributes at a time position into
 * EffectPosInfo, EffectMaskInfo or an integer volume by fixed arithmetic. Hit testing combines
 * keyframe rectangles with a ScaleRotateViewState and falls back to that state when no keyframe
 * data exists. The paint methods work on the group 53 effect at a track index and on a child
 * effect chosen by index and uuid. Nothing is cached between calls, so the storyboard passed in is
 * the only shared data.
 */
package app.effect3;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.PaintItem;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.model.effect.TextBubbleInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.clip.TrackGroup;
import app.effect.model.Coordinate;
import app.effect.model.EffectSegment;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectAudioUtils;
import app.effect4.EffectKeyFrameBuildUtils;
import app.effect4.EffectKeyFrameInsertUtils;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.EffectTransformUtils;
import app.effect4.EffectUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import app.keyframe.util.EffectKeyFrameUtils;
import app.media.EffectConstants;
import app.media.ShaderUniforms;
import app.media3.AppLogger;
import app.media3.RectUtil;
import app.EngineFacade;

import jallarix.engine.base.QRange;
import jallarix.engine.base.QTransformInfo;
import jallarix.engine.clip.QBoxEffect;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QKeyFrameTransformData;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QRect;

/**
 * Holds no instance state; every member is static.
 */
public class EffectDao {
    /**
     * Tag used for both android Log and AppLogger messages written by the methods below.
     */
    public static final String TAG = "QEEffectDao";

    /**
     * Builds the group's model list at the storyboard preview size and scans it in order, so the
     * result is the position of the first model whose unique id equals uuid, or -1 when the list
     * is null or nothing matches. uuid must be non-null whenever the list has entries, because
     * uuid.equals is called on it.
     */
    public static int indexOfEffectUuid(QStoryboard stb, String uuid, int groupId) {
        // The models are built at the preview size, so the list and its order match what
        // getEffectList returns for the same group.
        VeMSize prevStbSize = StoryboardUtils.getPreviewSize(stb);
        ArrayList<EffectDataModel> list = EffectLookupUtils.getEffectModelsFromStoryboard(stb, groupId, prevStbSize);
        if (list != null) {
            int index = 0;
            for (EffectDataModel data : list) {
                if (uuid.equals(data.getUniqueId())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Same linear scan as indexOfEffectUuid but over a list the caller already holds; with
     * duplicate ids the first one wins, and a null list gives -1.
     */
    public static int indexOfModel(List<EffectDataModel> list, String uuid) {
        if (list != null) {
            int position = 0;
            for (EffectDataModel model : list) {
                if (uuid.equals(model.getUniqueId()))
                    return position;
                position++;
            }
        }
        return -1;
    }


    /**
     * Returns the helper's list as is, which may be null; callers such as deleteAllEffect check
     * for that.
     */
    public static ArrayList<EffectDataModel> getEffectList(QStoryboard stb, int groupId) {
        VeMSize prevStbSize = StoryboardUtils.getPreviewSize(stb);
        return EffectLookupUtils.getEffectModelsFromStoryboard(stb, groupId, prevStbSize);
    }


    /**
     * Builds one inner map per group id, read from the storyboard's data clip, and keys the outer
     * map by that group id. Five groups are always read; recalculate adds five more, so the result
     * holds 5 or 10 entries.
     */
    public static HashMap<Integer, HashMap<String, Integer>> getEffectIndexMap(QStoryboard stb, boolean recalculate) {
        HashMap<Integer, HashMap<String, Integer>> maps = new HashMap<>();
        QClip dataClip = stb.getDataClip();
        maps.put(8, EffectUtils.getEffectIndexMap(dataClip, 8));
        maps.put(20, EffectUtils.getEffectIndexMap(dataClip, 20));
        maps.put(6, EffectUtils.getEffectIndexMap(dataClip, 6));
        maps.put(3, EffectUtils.getEffectIndexMap(dataClip, 3));
        maps.put(40, EffectUtils.getEffectIndexMap(dataClip, 40));
        // With recalculate false a caller asking for key 1 gets null from the outer map, since
        // only 8, 20, 6, 3 and 40 were filled.
        if (recalculate) {
            maps.put(1, EffectUtils.getEffectIndexMap(dataClip, 1));
            maps.put(62, EffectUtils.getEffectIndexMap(dataClip, 62));
            maps.put(4, EffectUtils.getEffectIndexMap(dataClip, 4));
            maps.put(11, EffectUtils.getEffectIndexMap(dataClip, 11));
            maps.put(52, EffectUtils.getEffectIndexMap(dataClip, 52));
        }
        return maps;
    }

    /**
     * Returns 1 when stb or model is null. Otherwise the model's layer id is passed to setLayerId on
     * the looked-up effect.
     */
    public static int addEffectSubModel(QStoryboard stb, int groupId, int effectIndex, EffectDataModel model) {
        if (stb == null || model == null)
            return 1;
        // No null check here; a missing effect goes straight into setLayerId, unlike
        // setEffectFloatValue, which answers 2 itself.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectIndex);
        return EffectValueUtils.setLayerId(effect, model.effectLayerId);
    }

    /**
     * Answers 2 when the storyboard, the model, its destination range or the preview size is
     * missing; streamStbSize is not checked. Group B models go to addClipEffect with the stream
     * size, and every other group goes to addAudioEffect with only the model.
     */
    public static int addEffectByModel(QStoryboard stb, EffectDataModel model, VeMSize prevStbSize, VeMSize streamStbSize) {
        if (stb == null || model == null || model.getDestVeRange() == null || prevStbSize == null)
            return 2;
        int groupId = model.groupId;
        if (EffectConstants.isTypeGroupB(groupId)) {
            return EffectAudioUtils.addClipEffect(stb, model, streamStbSize);
        } else {
            return EffectAudioUtils.addAudioEffect(stb, model);
        }
    }

    /**
     * Returns the helper's code unchanged; indices after the removed one are those the helper
     * leaves.
     */
    public static int deleteEffect(QStoryboard stb, int groupId, int effectIndex) {
        return EffectValueUtils.removeStoryboardEffect(stb, groupId, effectIndex);
    }

    /**
     * Answers 1 for a null storyboard and 0 when the group is already empty.
     */
    public static int deleteAllEffect(QStoryboard stb, int groupId) {
        if (stb == null) {
            return 1;
        }
        ArrayList<EffectDataModel> list = getEffectList(stb, groupId);
        if (list == null || list.size() == 0) {
            return 0;
        }
        AppLogger.debug(TAG, "deleteAllEffect groupId = " + groupId + ", size = " + list.size());
        // Removes from the highest index down so each removal leaves the lower indices still
        // pointing at their effects; with three effects it removes 2, 1 and then 0. The codes from
        // deleteEffect are not checked, and the method returns 0 once the loop ends.
        for (int i = list.size() - 1; i >= 0; i--) {
            deleteEffect(stb, groupId, i);
        }
        return 0;
    }

    /**
     * The theme index is the value handed to setEffectIntValue for the effect at groupId and
     * effectIndex.
     */
    public static int resetEffectParam(QStoryboard stb, int groupId, int effectIndex, int themeIndex) {
        return EffectPositionUtils.setEffectIntValue(stb, groupId, effectIndex, themeIndex);
    }

    /**
     * Answers 2 when no effect exists at that index; otherwise the float is written through
     * setLayerId.
     */
    public static int setEffectFloatValue(QStoryboard stb, int groupId, int dataIndex, float layerId) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, dataIndex);
        if (effect == null)
            return 2;
        return EffectValueUtils.setLayerId(effect, layerId);
    }


    /**
     * Answers 1 when the storyboard or the model is null. Otherwise the model is applied at the
     * storyboard preview size with the third flag fixed to true and keyFrame passed through.
     */
    public static int updateEffectModel(QStoryboard stb, int groupId, int indexID, EffectDataModel data, boolean keyFrame) {
        int result = 0;
        if (stb != null && data != null) {
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, indexID);
            VeMSize stbSize = StoryboardUtils.getPreviewSize(stb);
            // The effect is not checked for null before being handed to applyModel.
            result = EffectValueUtils.applyModel(effect, data, stbSize, true, keyFrame);
        } else {
            result = 1;
        }
        return result;
    }

    public static int applyEffectModel(QStoryboard stb, int groupId, int index, EffectDataModel data) {
        // Uses the preview size and a fixed false flag; insertEffectModel lets the caller choose
        // both size and flag.
        return EffectPositionUtils.applyEffectModel(stb, groupId, index, data, StoryboardUtils.getPreviewSize(stb), false);
    }

    public static int insertEffectModel(QStoryboard stb, int groupId, int dataIndex, EffectDataModel data, VeMSize prevStbSize, boolean applyInsideKeyFrames) {
        // Delegates to EffectUtils.updateEffect with the caller's size and applyInsideKeyFrames
        // flag.
        return EffectUtils.updateEffect(stb, groupId, dataIndex, data, prevStbSize, applyInsideKeyFrames);
    }

    /**
     * Answers 2 for a null storyboard. The position is written in two steps, and the second runs
     * only when the first returns 0. editEffectModel and its ScaleRotateViewState must be
     * non-null, since both are dereferenced without a check.
     */
    public static int setEffectModelInfo(QStoryboard stb, int groupId, int index, EffectDataModel editEffectModel) {
        if (stb == null) {
            return 2;
        }
        QEffect stbEffect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, index);
        int ret = EffectPositionUtils.applyPosInfo(stbEffect, editEffectModel);
        if (ret != 0) {
            return ret;
        }
        // Second step: the model's own EffectPosInfo is applied with fitCenter false and the
        // preview size.
        return EffectValueUtils.applyPosInfo(stbEffect, editEffectModel.getScaleRotateViewState().mEffectPosInfo, false, editEffectModel, StoryboardUtils.getPreviewSize(stb), false);
    }

    /**
     * Answers 2 for a null storyboard; otherwise key frames come from the model at the preview
     * size, with trackDataValid passed through.
     */
    public static int setEffectModelTrack(QStoryboard stb, int groupId, int index, EffectDataModel editEffectModel, boolean trackDataValid) {
        if (stb == null) {
            return 2;
        }
        QEffect stbEffect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, index);
        return EffectTransformUtils.setKeyFrames(stbEffect, editEffectModel, trackDataValid, StoryboardUtils.getPreviewSize(stb));
    }

    /**
     * Returns false for a null model, attribute block or effect. The model is changed only after
     * the engine flag is cleared with return code 0, so a failed engine call leaves the model's
     * track settings as they were.
     */
    public static boolean disableEffectTrack(EffectDataModel editEffectModel, QEffect effect) {
        if (editEffectModel == null || editEffectModel.effectAttribute == null || effect == null) {
            return false;
        }
        if (EffectKeyFrameBuildUtils.setFlagWithSource(effect, false, null) != 0) {
            return false;
        }
        // trackInfo is dereferenced without a null check; only effectAttribute is guarded above.
        editEffectModel.trackInfo.setTrack(false);
        editEffectModel.trackInfo.setTrackJsonPath(null);
        editEffectModel.effectAttribute.trackData.setTrackType(0);
        return true;
    }

    /**
     * Besides checking, this writes to the engine: when the model marks tracking and has a
     * non-empty track JSON path, that path is set on the effect with the flag on. It returns true
     * only when that call returns 0.
     */
    public static boolean isTrackEffectValid(EffectDataModel editEffectModel, QEffect effect) {
        if (editEffectModel == null || editEffectModel.effectAttribute == null || effect == null) {
            return false;
        }
        if (!editEffectModel.trackInfo.isTrack() || TextUtils.isEmpty(editEffectModel.trackInfo.getTrackJsonPath())) {
            return false;
        }
        if (EffectKeyFrameBuildUtils.setFlagWithSource(effect, true, editEffectModel.trackInfo.getTrackJsonPath()) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Answers 2 for a null storyboard; otherwise apply is passed to setEffectFlag.
     */
    public static int setEffectFlag(QStoryboard stb, int groupId, int dataIndex, boolean apply) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, dataIndex);
        return EffectValueUtils.setEffectFlag(effect, apply);
    }


    /**
     * stb must be non-null because getDataClip is called before any check. A missing data clip
     * gives false; otherwise the answer is whether the storyboard helper counts at least one
     * effect in the group.
     */
    public static boolean hasEffectInDataClip(QStoryboard stb, int groupId) {
        boolean result;
        QClip dataClip = stb.getDataClip();
        if (dataClip == null) {
            return false;
        }
        int effectCount = EffectModelBuildUtils.getEffectCountInStoryboard(stb, groupId);
        // A count of 0 or a negative count both mean no effect.
        if (effectCount <= 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Answers 2 for a null storyboard; otherwise the fade direction, the fade time and
     * outGifPlayCount go to setFadeDuration.
     */
    public static int setEffectBlend(QStoryboard stb, int groupId, int dataIndex, boolean fadeIn, float fadeInTime,
                                     int outGifPlayCount) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, dataIndex, groupId);
        return EffectTransformUtils.setFadeDuration(effect, fadeIn, fadeInTime, outGifPlayCount);
    }

    /**
     * The same muted value fills both flag arguments of setEffectFlags.
     */
    public static int setEffectMuted(QStoryboard stb, int groupId, int effectId, boolean muted) {
        QEffect stbEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectId);
        return EffectTransformUtils.setEffectFlags(stbEffect, muted, muted);
    }

    /**
     * Answers 0 when no view state is given. For group A it prefers the keyframe rotation at
     * clipPosition and falls back to the state's Z degree when getKeyframeRotation returns null;
     * every other group always uses the Z degree. For example, a group A effect with no keyframe
     * range and a Z degree of 30 yields 30.
     */
    public static float getEffectRotation(int groupId, QEffect effect, int clipPosition, VeMSize streamSize, ScaleRotateViewState modifier) {
        if (modifier == null) {
            return 0;
        }
        float degree = 0;
        if (EffectConstants.isTypeGroupA(groupId)) {
            Float keyDegree = getKeyframeRotation(effect, clipPosition, streamSize);
            if (keyDegree == null) {
                degree = modifier.mEffectPosInfo.getZDegree();
            } else {
                degree = keyDegree;
            }

        } else {
            degree = modifier.mEffectPosInfo.getZDegree();
        }
        return degree;
    }


    /**
     * Compares the group mode of the group's first effect (index 0) on the clip at clipIndex with
     * flag.
     */
    public static boolean isClipEffectFlag(QStoryboard stb, int clipIndex, int groupId, int flag) {
        return EffectKeyFrameBuildUtils.getGroupMode(EffectPropertyUtils.getClipEffectByGroup(stb.getClip(clipIndex), groupId, 0)) == flag;
    }

    /**
     * Reads the sub item of type 2 at time 0.0 of the data clip effect; that effect must exist
     * because getSubItemEffect is called on it directly.
     */
    public static boolean isSubEffectFlag(QStoryboard stb, int groupId, int flag, int effectIndex) {
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(stb.getDataClip(), groupId, effectIndex);
        return EffectKeyFrameBuildUtils.getGroupMode(effect.getSubItemEffect(2, 0.0F)) == flag;
    }

    public static EffectPosInfo getEffectPosInfo(QStoryboard stb, int groupId, int fxId, VeMSize layoutSize) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, fxId, groupId);
        // Position info is built for layoutSize by EffectPositionUtils.
        return EffectPositionUtils.getEffectPosInfo(effect, layoutSize);
    }

    /**
     * The transform comes from a duplicate of the effect, so the flag change made in
     * getDuplicated3DTransform lands on the copy and not on the storyboard's effect.
     */
    public static EffectPosInfo getEffectPosInfoOfEffect(QStoryboard stb, int groupId, int fxId, VeMSize getPrevStbSize) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, fxId);
        QTransformInfo info = getDuplicated3DTransform(effect);
        return EffectValueUtils.buildPosInfo(info, getPrevStbSize);
    }

    // 从 QEffect 获取效果信息
    public static EffectPosInfo getEffectPosInfoFromEffect(QEffect qEffect, VeMSize getPrevStbSize) {
        // A null effect, or a failure anywhere in the duplication, gives buildPosInfo a null
        // transform.
        QTransformInfo info = getDuplicated3DTransform(qEffect);
        return EffectValueUtils.buildPosInfo(info, getPrevStbSize);
    }


    /**
     * Reads five keyframe attributes of the clip effect, with fxId passed as the time argument of
     * getClipKeyAttribute. If any of the five is missing the result is null. Otherwise each value
     * goes into one of five EffectSegments, which readClip turns into the returned EffectPosInfo.
     */
    public static EffectPosInfo getClipEffectPosInfo(QClip editorClip, int position, int groupId, int fxId) {
        EffectPosInfo model = new EffectPosInfo();
        ShaderUniforms mShaderUniforms = ShaderUniforms.INSTANCE;
        KeyAttributeInfo attributesInfoSubX = getClipKeyAttribute(editorClip, position, groupId, mShaderUniforms.getShiftX(), fxId);
        KeyAttributeInfo attributesInfoSubY = getClipKeyAttribute(editorClip, position, groupId, mShaderUniforms.getShiftY(), fxId);

        KeyAttributeInfo attributesInfoSilerX = getClipKeyAttribute(editorClip, position, groupId, mShaderUniforms.getScaleX(), fxId);
        KeyAttributeInfo attributesInfoSilerY = getClipKeyAttribute(editorClip, position, groupId, mShaderUniforms.getScaleY(), fxId);
        KeyAttributeInfo attributesInfoRotation = getClipKeyAttribute(editorClip, position, groupId, mShaderUniforms.getAngleZ(), fxId);

        // All five segments are created up front so readClip always gets a fully filled array.
        EffectSegment[] segments = new EffectSegment[5];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new EffectSegment();
        }
        if (attributesInfoSubX == null || attributesInfoSubY == null || attributesInfoSilerX == null ||
                attributesInfoSilerY == null || attributesInfoRotation == null) {
            return null;
        }
        // Values are truncated toward zero by the int cast, so 5000.7 becomes 5000 and -12.9
        // becomes -12. posX holds the sequence number 1 to 5, and label holds a uniform name.
        segments[0].posY = (int) attributesInfoSilerX.attrValue;
        segments[0].posX = 1;
        segments[0].label = mShaderUniforms.getShiftX();

        segments[1].posY = (int) attributesInfoSilerY.attrValue;
        segments[1].posX = 2;
        segments[1].label = mShaderUniforms.getShiftY();

        segments[2].posY = (int) attributesInfoRotation.attrValue;
        segments[2].posX = 3;
        segments[2].label = mShaderUniforms.getScaleX();

        segments[3].posY = (int) attributesInfoSubX.attrValue;
        segments[3].posX = 4;
        segments[3].label = mShaderUniforms.getScaleY();

        segments[4].posY = (int) attributesInfoSubY.attrValue;
        segments[4].posX = 5;
        segments[4].label = mShaderUniforms.getAngleZ();

        model.readClip(segments);
        return model;
    }


    /**
     * Answers 2 for a null storyboard; otherwise the position goes through applyPosInfo with its
     * last flag false, the same path setClipEffectPos takes for clip effects.
     */
    public static int setEffectPosInfo(QStoryboard stb, int groupId, int indexID, EffectPosInfo posInfo, boolean fitCenter, EffectDataModel dataModel, VeMSize editBoardSize) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, indexID);
        return EffectValueUtils.applyPosInfo(effect, posInfo, fitCenter, dataModel, editBoardSize, false);
    }

    /**
     * Same inputs as setEffectPosInfo, but written through applyPosTransform with its last flag
     * true.
     */
    public static int setEffectPosInfoKeyFrame(QStoryboard stb, int groupId, int indexID, EffectPosInfo posInfo, boolean fitCenter, EffectDataModel dataModel, VeMSize editBoardSize) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, indexID);
        return EffectKeyFrameInsertUtils.applyPosTransform(effect, posInfo, fitCenter, editBoardSize, dataModel, true);
    }

    /**
     * Clip-level counterpart of setEffectPosInfo; answers 2 for a null clip.
     */
    public static int setClipEffectPos(QClip clip, int groupId, int index, EffectPosInfo posInfo, boolean centerFit, EffectDataModel dataModel, VeMSize mBoardSize) {
        if (clip == null) {
            return 2;
        }

        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, groupId, index);
        return EffectValueUtils.applyPosInfo(effect, posInfo, centerFit, dataModel, mBoardSize, false);
    }


    public static int setClipEffectSubPlugin(QClip clip, int groupId, int index, SubPluginInfo info) {
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, groupId, index);
        // Non-zero codes are logged and returned unchanged.
        int ret = EffectKeyFrameInsertUtils.applySubPluginAttributes(effect, info);
        if (ret != 0) {
            Log.e(TAG, "setEffectSubPluginKeyFrame fail:" + ret);
        }
        return ret;
    }

    /**
     * A missing effect yields 0, the same value the helpers return on success, so callers cannot
     * tell the two apart from the code alone.
     */
    public static int setEffectSubPluginAt(QStoryboard stb, int groupId, int effectId, SubPluginInfo info, int subItemIndex) {
        QEffect stbEffect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectId);
        if (stbEffect == null) {
            return 0;
        }
        return setSubPluginKeyFrameAt(stbEffect, info, subItemIndex);
    }

    /**
     * Same as setEffectSubPluginAt but applies the attributes to the top-level effect rather than
     * to a sub item.
     */
    public static int setEffectSubPlugin(QStoryboard stb, int groupId, int effectId, SubPluginInfo info) {
        QEffect stbEffect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectId);
        if (stbEffect == null) {
            return 0;
        }
        return EffectKeyFrameInsertUtils.applySubPluginAttributes(stbEffect, info);
    }

    public static int setAudioEffectSubPlugin(QClip clip, SubPluginInfo info) {
        // When the clip has no audio keyframe effect yet, property 12388 is set to TRUE and the
        // effect is read again before use.
        QEffect effect = clip.getAudioKeyframeEffect();
        if (effect == null) {
            // 创建音效
            clip.setProperty(12388, Boolean.TRUE);
            effect = clip.getAudioKeyframeEffect();
        }
        int ret = EffectKeyFrameInsertUtils.applySubPluginAttributes(effect, info);
        if (ret != 0) {
            Log.e(TAG, "setEffectSubPluginKeyFrame fail:" + ret);
        }
        return ret;
    }

    /**
     * Returns null when no effect exists; otherwise the attribute named name at targetTime.
     */
    public static KeyAttributeInfo getKeyAttribute(QStoryboard stb, int groupId, int effectID, String name, int targetTime) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectID);
        if (effect == null) {
            return null;
        }
        return EffectKeyFrameUtils.getKeyframeAttribute(effect, name, targetTime);
    }

    public static KeyAttributeInfo getAudioKeyAttribute(
            QStoryboard stb,
            int effectID,
            String name,
            int curPos) {
        // effectID is used as the storyboard clip index. Unlike getAudioVolume, no audio keyframe
        // effect is created when it is absent; the method returns null instead.
        QClip audioClip = stb.getClip(effectID);
        QEffect effect = audioClip.getAudioKeyframeEffect();
        if (effect == null) {
            return null;
        }
        return EffectKeyFrameUtils.getKeyframeAttribute(effect, name, curPos);
    }

    /**
     * Two lookups: the storyboard effect, then its sub item of type subGroupId at time 0.0. Either
     * one missing gives null.
     */
    public static KeyAttributeInfo getSubItemKeyAttribute(QStoryboard stb, int groupId, int effectID, int subGroupId, String name, int posTime) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectID);
        if (effect == null) {
            return null;
        }
        QEffect subEffect = EffectValueUtils.getSubItemEffect(effect, subGroupId, 0.0F);
        if (subEffect == null) {
            return null;
        }
        return EffectKeyFrameUtils.getKeyframeAttribute(subEffect, name, posTime);
    }

    public static KeyAttributeInfo getClipKeyAttribute(QClip clip, int position, int groupId, String name, int posTime) {
        // Returns null when the clip effect is missing; otherwise the attribute value at posTime.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, position, groupId);
        if (effect == null) {
            return null;
        }
        return EffectKeyFrameUtils.getKeyframeAttribute(effect, name, posTime);
    }

    /**
     * Returns the opacity attribute truncated to int, so 75.9 gives 75, or -1 when the attribute
     * cannot be read.
     */
    public static int getClipAttrValue(QClip clip, int index, int positiongroup, int position) {
        KeyAttributeInfo opacityAInfo = getClipKeyAttribute(clip, index, positiongroup, ShaderUniforms.INSTANCE.getOpacityA(), position);
        if (opacityAInfo != null) {
            return (int) (opacityAInfo.attrValue);
        }
        return -1;
    }

    /**
     * 获取蒙层
     */
    public static EffectMaskInfo getMaskInfo(QStoryboard stb, int position, int groupId, boolean useRound) {
        QEffect storyboardEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, position, groupId);
        // useRound is passed through to EffectUtils.getMaskInfo.
        return EffectUtils.getMaskInfo(storyboardEffect, useRound);
    }

    /**
     * Reads eight mask attributes from sub item 4 at posFrame, sets the mask type from that sub
     * item's media source, then converts the values. A missing effect makes every attribute lookup
     * return null, so the method returns null.
     */
    public static EffectMaskInfo getMaskInfoKeyFrame(QStoryboard stb, int groupId, int effectIndex, int posFrame) {
        EffectMaskInfo mFxMaskInfo = new EffectMaskInfo();
        ShaderUniforms mShaderUniforms = ShaderUniforms.INSTANCE;
        KeyAttributeInfo attributesInfoCenterX = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getCenterX(), posFrame);
        KeyAttributeInfo attributesInfoCenterY = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getCenterY(), posFrame);
        KeyAttributeInfo attributesInfoRadius1Y = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getRadius1(), posFrame);
        KeyAttributeInfo attributesInfoRadius2X = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getRadius2(), posFrame);
        KeyAttributeInfo attributesInfoDegree = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getRotation(), posFrame);
        KeyAttributeInfo attributesInfoFeather = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getSoftness(), posFrame);
        KeyAttributeInfo attributesInfoReverse = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getReversed(), posFrame);
        KeyAttributeInfo attributesInfoRound = EffectDao.getSubItemKeyAttribute(stb, groupId, effectIndex, 4, mShaderUniforms.getRound(), posFrame);
        QEffect qSubMaskEffect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectIndex);
        if (qSubMaskEffect == null) {
            return null;
        }
        // Both the sub item source and the sub item effect are needed to tell whether a mask
        // exists at all.
        QEffect.QEffectSubItemSource featherSource = qSubMaskEffect.getSubItemSource(4, 0.0F);
        QEffect featherEffect = qSubMaskEffect.getSubItemEffect(4, 0.0F);
        QMediaSource mediaSource;
        // mediaSource is assigned inside the condition and only when featherSource is non-null.
        // Any missing piece gives MASK_NONE; otherwise getSource must return a String for the cast
        // to succeed.
        if (featherSource == null || featherEffect == null || (mediaSource = featherSource.m_mediaSource) == null) {
            mFxMaskInfo.maskType = EffectMaskInfo.MaskType.MASK_NONE;
        } else {
            // The name is fully qualified because the imported EffectConstants is a different
            // class with the same simple name.
            mFxMaskInfo.maskType = app.effects.EffectConstants.parseMaskType((String) mediaSource.getSource());
        }
        // The round attribute is left out of this check: it is optional and only copied when
        // present.
        if (attributesInfoCenterX == null || attributesInfoCenterY == null || attributesInfoRadius1Y == null ||
                attributesInfoRadius2X == null || attributesInfoDegree == null || attributesInfoFeather == null ||
                attributesInfoReverse == null) {
            return null;
        }
        // Centers are shifted by 10000 and halved, so an attribute of 12000 gives 1000 and 8000
        // gives -1000. Radii are only halved, so 4000 gives 2000.
        mFxMaskInfo.centerX = (float) ((attributesInfoCenterX.attrValue - 10000.0) / 2);
        mFxMaskInfo.centerY = (float) ((attributesInfoCenterY.attrValue - 10000.0) / 2);
        mFxMaskInfo.radiusY = (float) ((attributesInfoRadius1Y.attrValue) / 2.0f);
        mFxMaskInfo.radiusX = (float) ((attributesInfoRadius2X.attrValue) / 2.0f);
        // Rotation is stored multiplied by 100: an attribute of 9000 gives 90 degrees before
        // normalizeAngle is applied.
        float curDegree = (float) (attributesInfoDegree.attrValue / 100.0f);

        mFxMaskInfo.rotation = ClipUtilsKt.normalizeAngle(curDegree);
        mFxMaskInfo.setSoftness((int) (attributesInfoFeather.attrValue));
        // Reverse is on only above 50, so 100 gives true while 50 and 0 give false.
        mFxMaskInfo.reverse = attributesInfoReverse.attrValue > 50 ? true : false;
        if (attributesInfoRound != null) {
            mFxMaskInfo.rectRound = (int) attributesInfoRound.attrValue;
        }
        return mFxMaskInfo;
    }

    /**
     * Same conversions as getMaskInfoKeyFrame, read from a clip effect. maskType is not set here,
     * so it keeps whatever a new EffectMaskInfo starts with.
     */
    public static EffectMaskInfo getClipMaskInfo(QClip clip, int index, int groupId, int posFrame) {
        EffectMaskInfo mFxMaskInfo = new EffectMaskInfo();
        ShaderUniforms mShaderUniforms = ShaderUniforms.INSTANCE;
        KeyAttributeInfo attributesInfoCenterX = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getCenterX(), posFrame);
        KeyAttributeInfo attributesInfoCenterY = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getCenterY(), posFrame);
        KeyAttributeInfo attributesInfoRadius1Y = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getRadius1(), posFrame);
        KeyAttributeInfo attributesInfoRadius2X = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getRadius2(), posFrame);
        KeyAttributeInfo attributesInfoDegree = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getRotation(), posFrame);
        KeyAttributeInfo attributesInfoFeather = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getSoftness(), posFrame);
        KeyAttributeInfo attributesInfoReverse = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getReversed(), posFrame);
        KeyAttributeInfo attributesInfoRound = EffectDao.getClipKeyAttribute(clip, index, groupId, mShaderUniforms.getRound(), posFrame);
        if (attributesInfoCenterX == null || attributesInfoCenterY == null || attributesInfoRadius1Y == null ||
                attributesInfoRadius2X == null || attributesInfoDegree == null || attributesInfoFeather == null ||
                attributesInfoReverse == null) {
            return null;
        }
        // Same arithmetic as the storyboard variant: (value - 10000) / 2 for centers and value / 2
        // for radii.
        mFxMaskInfo.centerX = (float) ((attributesInfoCenterX.attrValue - 10000.0) / 2);
        mFxMaskInfo.centerY = (float) ((attributesInfoCenterY.attrValue - 10000.0) / 2);
        mFxMaskInfo.radiusY = (float) ((attributesInfoRadius1Y.attrValue) / 2.0f);
        mFxMaskInfo.radiusX = (float) ((attributesInfoRadius2X.attrValue) / 2.0f);
        float curDegree = (float) (attributesInfoDegree.attrValue / 100.0f);

        mFxMaskInfo.rotation = ClipUtilsKt.normalizeAngle(curDegree);
        mFxMaskInfo.setSoftness((int) (attributesInfoFeather.attrValue));
        mFxMaskInfo.reverse = attributesInfoReverse.attrValue > 50 ? true : false;
        if (attributesInfoRound != null) {
            mFxMaskInfo.rectRound = (int) attributesInfoRound.attrValue;
        }
        return mFxMaskInfo;
    }

    public static int setEffectMaskInfo(QStoryboard stb, int groupId, int dataIndx, EffectMaskInfo maskInfo, boolean applyInsideKeyFrames) {
        QEffect storyboardEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, dataIndx);
        // Non-zero codes are logged and returned; applyInsideKeyFrames is passed through to
        // setMask.
        int ret = EffectAudioUtils.setMask(storyboardEffect, maskInfo, applyInsideKeyFrames);
        if (ret != 0) {
            Log.e(TAG, "setEffectMaskInfo fail:" + ret);
        }
        return ret;
    }


    /**
     * Answers 2 for a null storyboard; the scale is written through setInPointFactor.
     */
    public static int setEffectVolume(QStoryboard stb, int groupId, int fxId, float scale) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, fxId);
        return EffectValueUtils.setInPointFactor(effect, scale);
    }

    /**
     * Creates the audio keyframe effect through property 12388 when absent, as
     * setAudioEffectSubPlugin does. Returns -1 when the gain attribute cannot be read.
     */
    public static int getAudioVolume(QClip clip, int curPos) {
        QEffect audioEffect = clip.getAudioKeyframeEffect();
        if (audioEffect == null) {
            // 创建音效
            clip.setProperty(12388, Boolean.TRUE);
            audioEffect = clip.getAudioKeyframeEffect();
        }
        KeyAttributeInfo attrInfo = EffectKeyFrameUtils.getKeyframeAttribute(audioEffect, ShaderUniforms.INSTANCE.getAudioGain(), curPos);
        if (attrInfo == null) {
            return -1;
        }
        // Gain is scaled by 100 and truncated, so 0.85 gives 85 and 1.0 gives 100.
        return (int) (attrInfo.attrValue * 100);
    }


    /**
     * Returns null when no effect is found; otherwise the helper's range, with the group B test
     * made on effectId.
     */
    public static VeRange getEffectRange(QStoryboard stb, int effectGroupId, int effectId) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, effectId, effectGroupId);
        if (effect == null) {
            return null;
        }
        VeRange range = EffectLookupUtils.getEffectRange(EffectConstants.isTypeGroupB(effectId), effect);
        return range;
    }


    public static int moveEffectIndex(QStoryboard stb, int groupId, int effectIndex, int vicEffectIndex) {
        return EffectLookupUtils.moveEffectInStoryboard(stb, groupId, effectIndex, vicEffectIndex);
    }


    /**
     * Returns whatever clearDefaultSubItem reports for the effect.
     */
    public static int getEffectSubType(QEffect effect) {
        return EffectPositionUtils.clearDefaultSubItem(effect);
    }


    /**
     * Models are read from the given data clip but sized by the storyboard's preview size.
     */
    public static ArrayList<EffectDataModel> getEffectList(QStoryboard stb, QClip dataClip, int groupId) {
        ArrayList<EffectDataModel> list;
        VeMSize prevStbSize = StoryboardUtils.getPreviewSize(stb);
        list = EffectLookupUtils.getEffectModels(dataClip, groupId, prevStbSize);
        return list;
    }


    /**
     * Answers null without a view state. For group A with an effect, the keyframe rectangle at
     * currPosition is preferred and the state's rectangle is the fallback; all other cases use the
     * state's rectangle directly.
     */
    public static RectF getEffectRectArea(int groupId, QEffect effect, int currPosition, VeMSize streamSize, ScaleRotateViewState modifier) {
        if (modifier == null) {
            return null;
        }
        RectF rectF = null;
        if (EffectConstants.isTypeGroupA(groupId)) {
            if (effect == null) {
                rectF = modifier.getRectArea();
            } else {
                rectF = getKeyframeRect(effect, currPosition, streamSize);
                if (rectF == null) {
                    rectF = modifier.getRectArea();
                }
            }
        } else {
            rectF = modifier.getRectArea();
        }
        return rectF;
    }

    /**
     * A missing effect returns 0. reversed and a null range are passed to setReverseAndRange.
     */
    public static int setEffectReversed(QStoryboard stb, int dataIndex, int groupId, boolean reversed, QRange range) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, dataIndex);
        if (effect == null) {
            return 0;
        }
        int ret = EffectPositionUtils.setReverseAndRange(effect, reversed, null);
        return ret;
    }

    /**
     * Answers 2 for a null storyboard; otherwise rect and transformInfo go to setRectAndTransform
     * together.
     */
    public static int setEffectTransform(QStoryboard stb, int groupId, int dataIndex, QRect rect, QTransformInfo transformInfo) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, dataIndex);
        return EffectModelBuildUtils.setRectAndTransform(effect, rect, transformInfo);
    }


    public static EffectPosInfo getEffectPosInfoByIndex(
            QStoryboard stb,
            int dataIndex,
            int groupID,
            int relativePos) {
        // A null storyboard gives null before the helper is called.
        if (stb == null) {
            return null;
        }
        return EffectPositionUtils.getStoryboardPosInfo(stb, dataIndex, groupID, relativePos);
    }

    public static int insertEffectEntry(QEffect effect, int[] attrIDs, int defaultPosInfoID, long startTime, String jsonPath, boolean fitCenter) {
        // All arguments are forwarded unchanged to applySubItemProperties.
        return EffectTransformUtils.applySubItemProperties(effect, attrIDs, defaultPosInfoID, startTime, jsonPath, fitCenter);
    }

    /**
     * error starts at 2, so a null storyboard, null model, missing destination range or missing
     * effect all answer 2.
     */
    public static int applyEffectModelParam(QStoryboard stb, EffectDataModel model, int index, VeMSize streamStbSize) {
        int error = 2;
        if (stb != null && model != null && model.getDestVeRange() != null) {
            int groupId = model.groupId;
            QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, index);
            if (effect == null) {
                return 2;
            }
            // Only group B effects get the model applied, at the stream size with a false flag;
            // other groups return 0 without touching the effect.
            if (EffectConstants.isTypeGroupB(groupId)) {
                error = EffectLookupUtils.applyModelToEffect(effect, model, streamStbSize, false);
            } else {
                error = 0;
            }
        }
        return error;
    }

    public static int applyEffectFilter(QStoryboard stb, int index, TrackGroup group, int groupId) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, index);
        // The track group's values are applied as sub item opacity.
        return EffectPositionUtils.setSubItemOpacity(effect, group);
    }

    /**
     * Each paint method below follows the same steps: the group 53 effect at the track index, then
     * its child found by index and uuid, then one helper call whose non-zero code is logged and
     * returned.
     */
    public static int undoRedoLayerPaint(QStoryboard stb, int trackIndex, int index, String uuid, boolean isUndo) {
        AppLogger.debug(TAG, "undoRedoLayerPaint effectIndex = " + trackIndex);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, trackIndex);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, index, uuid);
        int err = EffectLookupUtils.layerPaintUndoRedo(target, isUndo);
        if (err != 0) {
            AppLogger.error(TAG, "undoRedoPaint fail:" + err);
        }
        return err;
    }

    public static int moveLayerPaint(QStoryboard stb, int trackIndex, int index, String uuid, int newIndex) {
        AppLogger.debug(TAG, "movePaintLayer effectIndex = " + trackIndex + ", index = " + index + ", uuid = " + uuid + ", toIndex = " + newIndex);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, trackIndex);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, index, uuid);
        // The parent effect and the child are both passed, so the helper moves the child within
        // that parent to newIndex.
        int err = EffectLookupUtils.moveBoxEffect(effect, target, newIndex);
        if (err != 0) {
            AppLogger.error(TAG, "movePaintLayer fail:" + err);
        }
        return err;
    }

    public static int addPaintLayer(QStoryboard stb, int trackIndex, int paintType) {
        AppLogger.debug(TAG, "addPaintLayer effectIndex = " + trackIndex + ",index = " + paintType);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, trackIndex);
        VeMSize prevSize = StoryboardUtils.getPreviewSize(stb);
        // The new paint layer is created inside the group 53 effect, with the preview size passed
        // along with paintType.
        int err = EffectKeyFrameBuildUtils.addPaintEffect(effect, paintType, prevSize);
        if (err != 0) {
            AppLogger.error(TAG, "addPaintLayer fail:" + err);
        }
        return err;
    }

    public static int clearPaint(QStoryboard stb, int index, int paintIndex, String uuid) {
        AppLogger.debug(TAG, "clearPaint effectIndex = " + index);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, index);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, paintIndex, uuid);
        // Clears the child's painted content; the layer itself stays in place, and delPaintLayer
        // is the call that removes it.
        int err = EffectValueUtils.clearLayerPaint(target);
        if (err != 0) {
            AppLogger.error(TAG, "clearPaint fail:" + err);
        }
        return err;
    }

    public static int setEffectVisibility(QStoryboard stb, int layerId, int trackId, boolean visible) {
        // The layerId and trackId arguments feed the lookup, and visible goes to the same
        // setEffectFlag helper that setEffectFlag uses.
        return EffectValueUtils.setEffectFlag(EffectLookupUtils.getEffectByGroupInStoryboard(stb, layerId, trackId), visible);
    }

    public static int setEffectSwitch(QStoryboard stb, int groupId, int effectIndex, boolean enable) {
        // Uses setEffectToggle, while setEffectEnable uses setFlagEnabled; the two change the
        // effect through different helpers.
        return EffectValueUtils.setEffectToggle(EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectIndex), enable);
    }

    public static int setEffectEnable(QStoryboard stb, int groupId, int effectIndex, boolean enable) {
        return EffectValueUtils.setFlagEnabled(EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectIndex), enable);
    }

    public static int startPaint(QStoryboard stb, int index, int paintIndex, String uuid, PaintItem point) {
        AppLogger.debug(TAG, "startPaint effectIndex = " + index + ",paintItem = " + point);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, index);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, paintIndex, uuid);
        // The paint item goes to the helper along with the preview size.
        int err = EffectLookupUtils.startLayerPaint(target, point, StoryboardUtils.getPreviewSize(stb));
        if (err != 0) {
            AppLogger.error(TAG, "startPaint fail:" + err);
        }
        return err;
    }

    public static int endPaint(QStoryboard stb, int effectIndex, int index, String uuid) {
        AppLogger.debug(TAG, "endPaint effectIndex = " + effectIndex);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, effectIndex);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, index, uuid);
        // Same lookup as startPaint and appendPaintPoint, so all three reach the same child for
        // the same index and uuid.
        int err = EffectValueUtils.endLayerPaint(target);
        if (err != 0) {
            AppLogger.error(TAG, "endPaint fail:" + err);
        }
        return err;
    }

    public static int appendPaintPoint(QStoryboard stb, int index, int paintIndex, String uuid, Point point) {
        AppLogger.debug(TAG, "appendPaintPoint effectIndex = " + index + ",point = " + point);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, index);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, paintIndex, uuid);
        // Each point is passed with the preview size.
        int err = EffectKeyFrameBuildUtils.appendLayerPoint(target, point, StoryboardUtils.getPreviewSize(stb));
        if (err != 0) {
            AppLogger.error(TAG, "appendPaintPoint fail:" + err);
        }
        return err;
    }

    public static int copyPaint(QStoryboard stb, int dstIndex, int dstPaintIndex, String dstUuid, int srcIndex, String srcUuid) {
        AppLogger.debug(TAG, "copyPaint effectIndex = " + dstIndex);
        QEffect dstEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, dstIndex);
        QEffect dstTarget = EffectPropertyUtils.getSubEffect(dstEffect, dstPaintIndex, dstUuid);
        QEffect srcEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, srcIndex);
        // The source child is always looked up at index 0 by its uuid, while the destination uses
        // the caller's dstPaintIndex.
        QEffect srcTarget = EffectPropertyUtils.getSubEffect(srcEffect, 0, srcUuid);
        int err = EffectValueUtils.copyPartFromEffect(dstTarget, srcTarget);
        if (err != 0) {
            AppLogger.error(TAG, "copyPaint fail:" + err);
        }
        return err;
    }

    public static int setPaintExternSource(QStoryboard stb, int index, String externSourcePath) {
        AppLogger.debug(TAG, "setPaintExternSource effectIndex = " + index + ", externSource = " + externSourcePath);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, index);
        // The group 53 effect must be a QBoxEffect; any other type makes the cast throw
        // ClassCastException.
        int err = EffectPropertyUtils.setBoxExternSource((QBoxEffect) effect, externSourcePath);
        if (err != 0) {
            AppLogger.error(TAG, "setPaintExternSource fail:" + err);
        }
        return err;
    }

    public static int switchPaintExternEnable(QStoryboard stb, int index, boolean enable) {
        AppLogger.debug(TAG, "switchPaintExternEnable effectIndex = " + index + ", enable = " + enable);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, index);
        // The switch acts on the parent box effect itself, not on a child layer.
        int err = EffectLookupUtils.switchBoxEffectStatus(effect, enable);
        if (err != 0) {
            AppLogger.error(TAG, "switchPaintExternEnable fail:" + err);
        }
        return err;
    }

    public static int delPaintLayer(QStoryboard stb, int trackIndex, int index, String id) {
        AppLogger.debug(TAG, "delPaintLayer effectIndex = " + trackIndex + ", index = " + index + ", uuid = " + id);
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, 53, trackIndex);
        QEffect target = EffectPropertyUtils.getSubEffect(effect, index, id);
        // Removes the child from its parent effect; the parent itself is kept.
        int err = EffectUtils.deleteChildEffect(effect, target);
        if (err != 0) {
            AppLogger.error(TAG, "delPaintLayer fail:" + err);
        }
        return err;
    }

    public static boolean setEffectRatio(QStoryboard stb, int ratio, int groupId, float value) {
        // The ratio argument selects the effect index in the lookup; value goes to setEffectValue.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, ratio);
        return EffectValueUtils.setEffectValue(effect, value);
    }

    public static boolean applyEffectTemplate(QStoryboard stb, int groupId, int effectIndex, long id, String path, int mode) {
        // id, path and mode go to applyTextAttachment for the effect at groupId and effectIndex.
        return EffectPositionUtils.applyTextAttachment(EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectIndex), id, path, mode);
    }

    /**
     * A null effect or info answers 0 without calling the helper.
     */
    public static int setSubPluginKeyFrame(QEffect effect, SubPluginInfo info) {
        if (effect == null || info == null) {
            return 0;
        }
        int ret = EffectKeyFrameInsertUtils.applySubPluginAttributes(effect, info);
        if (ret != 0) {
            Log.e(TAG, "setEffectSubPluginKeyFrame fail:" + ret);
        }
        return ret;
    }

    /**
     * Both lists are built at the source's preview size so their models can be compared field for
     * field. A size difference means changed; otherwise the models are compared pairwise in order,
     * so the same models in a different order also count as changed.
     */
    public static boolean isEffectListChanged(QStoryboard src, QStoryboard dest, int group) {
        VeMSize size = StoryboardUtils.getPreviewSize(src);
        ArrayList<EffectDataModel> thisList = EffectLookupUtils.getEffectModelsFromStoryboard(src, group, size);
        ArrayList<EffectDataModel> destList = EffectLookupUtils.getEffectModelsFromStoryboard(dest, group, size);
        // Both lists must be non-null, since size() is called outside the try block.
        if (thisList.size() != destList.size()) {
            return true;
        }
        try {
            int count = thisList.size();
            int i = 0;
            while (i < count) {
                EffectDataModel data1 = thisList.get(i);
                EffectDataModel data2 = destList.get(i);
                if (!data1.isDataEquals(data2)) {
                    return true;
                }
                i++;
            }
        } catch (Throwable th) {
            return false;
        }
        return false;
    }

    public static boolean hasFileSource(QStoryboard stb, int index, int groupId) {
        if (stb == null) {
            return false;
        }
        // A null storyboard gives false before the lookup.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, index, groupId);
        return EffectPropertyUtils.hasFileSource(effect);
    }

    /**
     * Removes the text bubble of the last clip when it is an ending clip whose text is still the default one.
     */
    public static void fixTextBubbleEffect(QStoryboard storyboard) {
        int mVideoClipCount = StoryboardClips.getClipCount(storyboard);
        // An empty storyboard has no last clip to inspect.
        if (mVideoClipCount == 0) {
            return;
        }
        // Only the last clip is examined, and only when its model reports an ending clip.
        int index = mVideoClipCount - 1;
        QClip clip = StoryboardClips.getClip(storyboard, index);
        ClipModelV2 clipModel = StoryboardClips.getClipModel(storyboard, index);
        if (clip == null || clipModel == null || !clipModel.isEndFilmClip()) {
            return;
        }

        // Takes the first group 3 effect of that clip and builds its bubble state at the
        // storyboard stream size.
        QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, 3, 0);
        ScaleRotateViewState state = EffectModelBuildUtils.buildTextBubbleState(effect, 3, StoryboardUtils.getStreamSizeForStoryboard(storyboard));
        if (state == null || state.mTextBubbleInfo == null || state.mTextBubbleInfo.mTextBubbleList == null || state.mTextBubbleInfo.mTextBubbleList.size() == 0) {
            return;
        }

        // Only the first bubble of the list is compared.
        TextBubbleInfo.TextBubbleItem item = state.mTextBubbleInfo.mTextBubbleList.get(0);
        // The reference text is the point.json path, or the bubble's default text when
        // that is empty. An empty or matching bubble text removes the whole group-3 effect.
        String defaultRoot = EngineFacade.getPointJsonPath();
        if (TextUtils.isEmpty(defaultRoot)) {
            defaultRoot = item.defaultText;
        }
        if (TextUtils.isEmpty(item.text) || item.text.equals(defaultRoot)) {
            EffectValueUtils.removeEffectAt(clip, 3, 0);
        }
    }

    public static int setEffectOpacity(QStoryboard stb, float clipVideoVolumn, boolean overwrite, int groupId, int offset) {
        // The clipVideoVolumn value is the alpha passed to applyAlpha. A missing effect answers 0
        // without any change.
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, offset);
        if (effect == null) {
            return 0;
        }
        return EffectValueUtils.applyAlpha(effect, clipVideoVolumn, overwrite);
    }

    public static boolean isEffectAvailable(QStoryboard stb, int groupId, int effectId) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectId);
        // Answers whatever isFlagSet reports for the looked-up effect.
        return EffectUtils.isFlagSet(effect);
    }

    /**
     * Answers 2 for a null storyboard. Uses the same flag helper as disableEffectTrack with a null
     * source, but leaves any EffectDataModel untouched.
     */
    public static int setEffectTrackEnable(QStoryboard stb, int enable, int groupId, boolean autoPlayTrack) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, enable, groupId);
        return EffectKeyFrameBuildUtils.setFlagWithSource(effect, autoPlayTrack, null);
    }

    /**
     * Answers 2 for a null storyboard; endColor and value go to setSubItemStyle.
     */
    public static int setEffectPaintParam(QStoryboard stb, int index, int groupId, Coordinate endColor, String value) {
        if (stb == null) {
            return 2;
        }
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, index, groupId);
        return EffectTransformUtils.setSubItemStyle(effect, endColor, value);
    }

    public static int setEffectSubtitleText(EffectDataModel editingModel, QStoryboard stb, int groupId, int effectId, int textIndex, String textContent) {
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectId);
        // The text at textIndex is replaced through the helper, which gets both the editing model
        // and the preview size; non-zero codes are logged.
        int ret = EffectKeyFrameInsertUtils.updateTextBubble(editingModel, effect, textIndex, textContent, StoryboardUtils.getPreviewSize(stb));
        if (ret != 0) {
            AppLogger.error(TAG, "setEffectSubtitleText fail:" + ret);
        }
        return ret;
    }


    /**
     * Returns index on a hit and -1 otherwise. The effect must exist and pass isInRange for
     * layerId, a view state must be buildable and a rectangle must be found; then the point is
     * tested against that rectangle with rotation 0.
     */
    public static int hitTestEffect(QStoryboard stb, int groupId, int index, Point convertToEditPoint, VeMSize streamStbSize, int layerId) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, index);
        if (effect == null) {
            return -1;
        }
        if (!EffectPropertyUtils.isInRange(layerId, effect)) {
            return -1;
        }
        ScaleRotateViewState modifier = EffectModelBuildUtils.buildTextBubbleState(effect, groupId, StoryboardUtils.getPreviewSize(stb));
        if (modifier == null) {
            return -1;
        }
        // layerId serves as the time position here, so group A effects are hit-tested against
        // their keyframe rectangle at that position.
        RectF rectArea = getEffectRectArea(groupId, effect, layerId, streamStbSize, modifier);
        if (rectArea == null) {
            return -1;
        }
        // Float bounds are truncated to int, so a rectangle of 10.7, 20.2, 110.9, 80.5 becomes 10,
        // 20, 110, 80 before the test.
        if (!RectUtil.isPointInRotatedRect(convertToEditPoint, 0.0F,
                new Rect((int) rectArea.left, (int) rectArea.top, (int) rectArea.right, (int) rectArea.bottom))) {
            return -1;
        }
        return index;
    }

    /**
     * Returns -1 for a null storyboard or stream size. Indices are tested from 0 upward and the
     * first hit wins, so where effects overlap the lowest index is reported.
     */
    public static int findHitEffectIndex(QStoryboard stb, VeMSize streamStbSize, Point convertToEditPoint, int startLayerId, int groupId) {
        if (stb == null || streamStbSize == null) {
            return -1;
        }
        int groupCount = EffectValueUtils.getStoryboardEffectCount(stb, groupId);
        int hit = -1;
        for (int i = 0; i < groupCount; i++) {
            int current = hitTestEffect(stb, groupId, i, convertToEditPoint, streamStbSize, startLayerId);
            if (current >= 0) {
                hit = current;
                break;
            }
        }
        return hit;
    }


    public static int setSubPluginKeyFrameAt(QEffect effect, SubPluginInfo info, int subType) {
        // The sub item is read at time 0.0; a missing sub item or null info answers 0 without
        // calling the helper.
        QEffect subEffect = EffectValueUtils.getSubItemEffect(effect, subType, 0.0F);
        if (subEffect == null || info == null) {
            return 0;
        }
        int ret = EffectKeyFrameInsertUtils.applySubPluginAttributes(subEffect, info);
        if (ret != 0) {
            Log.e(TAG, "setEffectSubPluginKeyFrame fail:" + ret);
        }
        return ret;
    }

    /**
     * Answers 1 when the storyboard or effect is missing. The track flags and needRotate are fixed
     * to true, false, true and true here, while applyCameraTrackDataWithFlags lets the caller set
     * all four.
     */
    public static int applyCameraTrackData(QStoryboard stb, int groupId, int effectIndex, QRange destRange, CameraTrackUserDataModel userData, List<KeyAttributeInfo> maps, List<KeyAttributeInfo> keyFrames) {
        if (stb == null) {
            return 1;
        }
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectIndex);
        if (effect == null) {
            return 1;
        }
        return EffectKeyFrameBuildUtils.applyShiftKeyFrames(effect, true, false, true, destRange, true, userData, maps, keyFrames);
    }

    /**
     * Same as applyCameraTrackData, but position, scale and rotate validity and needRotate come
     * from the caller.
     */
    public static int applyCameraTrackDataWithFlags(QStoryboard stb, int groupId, int effectIndex, QRange destRange, boolean needRotate, CameraTrackUserDataModel userData, List<KeyAttributeInfo> maps, List<KeyAttributeInfo> keyFrames, boolean positionTrackValid, boolean scaleTrackValid, boolean rotateTrackValid) {
        if (stb == null) {
            return 1;
        }
        QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectIndex);
        if (effect == null) {
            return 1;
        }
        return EffectKeyFrameBuildUtils.applyShiftKeyFrames(effect, positionTrackValid, scaleTrackValid, rotateTrackValid, destRange, needRotate, userData, maps, keyFrames);
    }

    public static QTransformInfo getEffect3DTransform(QStoryboard stb, int groupId, int effectIndex) {
        // No null check: the effect must exist. The transform is read from the live effect, unlike
        // getDuplicated3DTransform.
        QEffect qEffect = EffectLookupUtils.getEffectByGroupInStoryboard(stb, groupId, effectIndex);
        return qEffect.get3DTransformInfo();
    }

    /**
     * Returns null for a null effect, a failed duplicate, or a non-zero code from clearing the
     * flag on the copy; otherwise the copy's 3D transform.
     */
    public static QTransformInfo getDuplicated3DTransform(QEffect qEffect) {
        if (qEffect == null) {
            return null;
        }
        QEffect duplicateEffect = qEffect.duplicate();
        if (duplicateEffect == null) {
            return null;
        }
        // The flag is cleared on the duplicate only, so the storyboard's effect keeps its own
        // setting.
        int ret = EffectKeyFrameBuildUtils.setFlagWithSource(duplicateEffect, false, null);
        if (ret != 0) {
            return null;
        }
        return duplicateEffect.get3DTransformInfo();
    }

    public static Float getKeyframeRotation(QEffect effect, int position, VeMSize streamStbSize) {
        if (effect == null) {
            return null;
        }
        // Property 4315 holds the effect's range; its first value is the start used to make the
        // position effect-relative.
        QRange range = (QRange) effect.getProperty(4315);
        if (range == null) {
            return null;
        }
        // With position 5000 and a range starting at 2000, the keyframe value is read at offset
        // 3000.
        QKeyFrameTransformData.Value transformVal = effect.getKeyframeTransformValue(position - range.get(0));
        // streamStbSize is only tested for null here; a null value makes the caller fall back to
        // the view state's angle.
        if (transformVal == null || streamStbSize == null) {
            return null;
        }
        return transformVal.rotation;
    }

    /**
     * Answers 1 when the storyboard or effect is missing; otherwise the code from setIndexValue
     * with subEffectType.
     */
    public static int getSubEffectValue(QStoryboard stb, int groupId, int effectIndex, int subEffectType) {
        if (stb == null) {
            return 1;
        }

        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(stb, groupId, effectIndex);
        if (effect == null) {
            return 1;
        }
        return EffectValueUtils.setIndexValue(effect, subEffectType);
    }

    /**
     * Returns null when the effect, its range, the keyframe value at the relative position, the
     * stream size, the crop rectangle of property 4208 or the computed rectangle is missing, so
     * getEffectRectArea falls back to the view state.
     */
    public static RectF getKeyframeRect(QEffect effect, int curPos, VeMSize streamStbSize) {
        if (effect == null) {
            return null;
        }
        RectF rectF = null;
        QRange mFrameRange = (QRange) effect.getProperty(4315);
        if (mFrameRange == null) {
            return null;
        }

        // Same relative offset as getKeyframeRotation: the current position minus the start of the
        // range in property 4315.
        int currPos = curPos - mFrameRange.get(0);
        QKeyFrameTransformData.Value transformVal = effect.getKeyframeTransformValue(currPos);
        if (transformVal == null || streamStbSize == null) {
            return rectF;
        }
        QRect cropRect = (QRect) effect.getProperty(4208);
        if (cropRect == null) {
            return rectF;
        }
        QRect rect = EffectLookupUtils.getKeyFrameRect(transformVal, cropRect);
        if (rect == null) {
            return rectF;
        } else {
            // The engine rectangle is scaled to the stream width and height before conversion to
            // RectF; a null result from the scaler leaves the return value null.
            Rect scaleRect = RectUtil.rectScaled(new Rect(rect.left, rect.top, rect.right, rect.bottom), streamStbSize.width, streamStbSize.height);
            if (scaleRect != null) {
                rectF = new RectF(scaleRect);
            }
            return rectF;
        }
    }

    public static int resetEffectAt(QStoryboard stb, int index, int position) {
        // Forwards index and position to updateAllEffects and returns its code.
        return EffectLookupUtils.updateAllEffects(stb, index, position);
    }

}
