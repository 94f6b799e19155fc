package app.effect3;

import android.text.TextUtils;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.ClipInsertResult;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.clip.ClipChromaInfo;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.keyframe.SubPluginInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.clip.BackgroundInfo;
import app.clip.ClipKeyFrameModel;
import app.clip.ClipPosition;
import app.clip.LayerInfo;
import app.clip.TrackGroup;
import app.effect.model.EffectSegment;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectKeyFrameBuildUtils;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.EffectUtils;
import app.effect4.ThemeUtil;
import app.media.EffectConstants;
import app.media3.AppLogger;
import app.media3.FileUtils;
import boundary.ClipBoundaryUtils;
import editmodel.ClipAnimation;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;
import jallarix.utils.QRect;

/**
 * Static helpers over the clips of a QStoryboard. Most take a clip index and resolve it through
 * getClip, which yields null for a null storyboard or an index outside 0..count-1; many helpers
 * pass that result on without checking it.
 */
public class StoryboardClips {
    /**
     * The tag is the simple name of ClipUtilsKt, so log lines from this class share that class's
     * tag.
     */
    public static final String TAG = ClipUtilsKt.class.getSimpleName();

    /**
     * 最后一帧也为黑帧
     * 条件：最后一帧小于当前占位
     */
    public static boolean isTrailingBlackFrame(QStoryboard QStoryboard, int iPos) {
        // True only when iPos lies strictly past the end of the last clip. A null storyboard,
        // negative iPos, no clips, a missing last clip, a non-positive duration or a negative
        // start time all give false.
        boolean bFlag = false;
        if((null != QStoryboard) && (iPos >= 0)) {
            int iClipCount = getClipCount(QStoryboard);
            if(iClipCount < 1) {
                return false;
            }
            QClip clip = getClip(QStoryboard, iClipCount - 1);
            if(null == clip) {
                return false;
            }
            int clipDuration = ClipUtilsKt.getClipDuration(clip);
            if(clipDuration <= 0) {
                return false;
            }
            Log.i("TestBlackFrame: ", " isBlackFrame clipCount = " + iClipCount);
            // This is the start time of the last clip, not an index; a negative value means the
            // lookup failed.
            int iClipIndex = ClipUtilsKt.getClipStart(QStoryboard, iClipCount - 1);
            if(iClipIndex < 0) {
                return false;
            }
            // The comparison is strict: a last clip starting at 4000 with duration 1000 ends at
            // 5000, so iPos 5000 gives false and 5001 gives true.
            if(iClipIndex + clipDuration < iPos) {
                bFlag = true;
            }
        }

        return bFlag;
    }

    /**
     * Only the first effect of the group (index 0) is removed. It is detached from the clip before
     * destory() releases it, so the clip never holds a released effect.
     */
    public static void removeEffectOfType(QClip clip, int nGroupID) {

        QEffect effect = ClipUtilsKt.getEffectByGroup(clip, nGroupID, 0);
        if (effect != null) {
            clip.removeEffect(effect);
            effect.destory();
        }
    }

    public static List<SubPluginInfo> getSubPlugins(QStoryboard QStoryboard, int index, float width) {
        return ClipUtilsKt.getSubPluginInfos(getClip(QStoryboard, index), true, width);
    }

    public static boolean isBlackFrameAtModel(QStoryboard storyboard, EffectDataModel effectDataModel) {
        // A missing range or a negative position from s().t() yields false without checking it
        // against the clip end.
        if (storyboard == null || effectDataModel == null || effectDataModel.getDestVeRange() == null || effectDataModel.getDestVeRange().getPosition() < 0) {
            return false;
        }
        return isTrailingBlackFrame(storyboard, effectDataModel.getDestVeRange().getPosition());
    }

    /**
     * Applies the animation to each clip in order and stops at the first non-zero code, so clips
     * after a failure keep their previous text effects. A null or empty storyboard returns 2.
     */
    public static int applyAllClipTexts(QStoryboard QStoryboard, ClipAnimation animation) {
        if(null == QStoryboard) {
            return 2;
        }
        int clipCount = QStoryboard.getClipCount();
        if(clipCount <= 0) {
            return 2;
        }
        int result = 0;
        for(int i = 0; i < clipCount; i++) {
            result = applyClipText(QStoryboard, i, animation);
            if (0 != result) {
                break;
            }
        }
        return result;
    }

    public static LinkedList<ClipModelV2> getAllClipModels(QStoryboard QStoryboard) {
        // Clips whose model comes back null are skipped, so positions in the returned list can
        // drift from storyboard indices. A null storyboard gives an empty list.
        LinkedList<ClipModelV2> arrayList = new LinkedList<>();
        int clipCount = getClipCount(QStoryboard);
        for(int i = 0; i < clipCount; ++i) {
            ClipModelV2 clipModel = getClipModel(QStoryboard, i);
            if(null != clipModel) {
                arrayList.add(clipModel);
            }
        }
        return arrayList;
    }

    /**
     * Collects clones of tracked effects from groups 8, 3, 40 and 20 whose position falls in the
     * clip's time range, and switches tracking off on each matching storyboard effect. Once the
     * null checks pass, the list is cleared. A false result can still leave earlier matches in it,
     * and the storyboard effects already switched off stay that way.
     */
    public static boolean collectEffectsInRange(IEngine iEngine, int iClipIndex, List<EffectDataModel> list) {
        if(iEngine == null || iEngine.getStoryboard() == null || iClipIndex < 0 || list == null) {
            return false;
        }
        list.clear();
        if (iClipIndex >= iEngine.getClipApi().getClipList().size()) {
            return false;
        }
        int iClipTimeByIndex = iEngine.getClipApi().getClipLayer(iClipIndex);
        int iClipEndTimeByIndex = iEngine.getClipApi().getGroupClipCount(iClipIndex);
        if (iClipTimeByIndex < 0 || iClipEndTimeByIndex <= iClipTimeByIndex) {
            return false;
        }
        // The first clip's range is widened to start at 0, so effects placed before its reported
        // start still count as inside it.
        if (iClipIndex == 0) {
            iClipTimeByIndex = 0;
        }
        // VeRange takes a start and a length: a clip from 2000 to 5000 gives start 2000 and length
        // 3000.
        VeRange veRange = new VeRange(iClipTimeByIndex, iClipEndTimeByIndex - iClipTimeByIndex);
        List<EffectDataModel> cloneList = new ArrayList<>();
        List<EffectDataModel> groupEffects8 = iEngine.getEffectApi().getEffectsByGroup(8);
        if (groupEffects8 != null)
            cloneList.addAll(groupEffects8);
        List<EffectDataModel> groupEffects3 = iEngine.getEffectApi().getEffectsByGroup(3);
        if (groupEffects3 != null) {
            cloneList.addAll(groupEffects3);
        }
        List<EffectDataModel> groupEffects40 = iEngine.getEffectApi().getEffectsByGroup(40);
        if(groupEffects40 != null) {
            cloneList.addAll(groupEffects40);
        }
        List<EffectDataModel> groupEffects20 = iEngine.getEffectApi().getEffectsByGroup(20);
        if(groupEffects20 != null) {
            cloneList.addAll(groupEffects20);
        }
        int size = cloneList.size();
        if(size < 0) {
            return false;
        }
        // Having no effects in these groups counts as success, with an empty list.
        if(size == 0) {
            return true;
        }
        boolean flag = true;
        Iterator iterator = cloneList.iterator();
        while (iterator.hasNext()) {
            EffectDataModel effectDataModel = (EffectDataModel) iterator.next();
            // A single entry that is null, has an empty M(), or lacks a non-negative s().t() fails
            // the whole call, even when it lies outside the range.
            if(effectDataModel != null && !TextUtils.isEmpty(effectDataModel.getUniqueId()) && effectDataModel.getDestVeRange() != null && effectDataModel.getDestVeRange().getPosition() >= 0) {
                EffectDataModel effectDataModel2 = null;
                try {
                    effectDataModel2 = (EffectDataModel) effectDataModel.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A clone failure aborts with false, keeping whatever was already added to the
                    // list.
                    return false;
                }
                boolean trackedInRange = veRange.contains(effectDataModel2.getDestVeRange().getPosition()) && effectDataModel2.trackInfo.isTrack();
                if(!trackedInRange) {
                    continue;
                } else {
                    // The effect's index within its group is needed to find the matching QEffect
                    // in the storyboard; a negative index aborts.
                    int effectIndex = iEngine.getEffectApi().getEffectIndexByPath(effectDataModel2.getUniqueId(), effectDataModel2.groupId);
                    if (effectIndex < 0) {
                        return false;
                    }
                    QEffect effectByGroupInStoryboard = EffectLookupUtils.getEffectByGroupInStoryboard(iEngine.getStoryboard(), effectDataModel2.groupId, effectIndex);
                    if (effectByGroupInStoryboard == null) {
                        return false;
                    }
                    // Turning the flag off on the storyboard effect must return 0; any other code
                    // aborts the collection.
                    int flagWithSource = EffectKeyFrameBuildUtils.setFlagWithSource(effectByGroupInStoryboard, false, null);
                    flag = flag && flagWithSource == 0;
                    if (!flag) {
                        return false;
                    }
                    // The returned model is marked untracked with no track path, matching the
                    // storyboard effect just changed.
                    effectDataModel2.trackInfo.setTrack(false);
                    effectDataModel2.trackInfo.setTrackJsonPath(null);
                    list.add(effectDataModel2);
                }
            }
            else {
                return false;
            }
        }
        return true;
    }

    public static TrackGroup getKeyFrameTrackAt(QStoryboard QStoryboard, int clipIndex, int type) {
        return ClipUtilsKt.getEffectModel(getClip(QStoryboard, clipIndex), type);
    }

    /**
     * Returns a time inside the clip with this uniqueId, or 0 when none matches. Items are ordered
     * as the ClipBoundaryUtils.getHeadClip model, then the storyboard clips, then the ClipBoundaryUtils.getTailClip
     * model. getClipStart is asked with the index in that combined order.
     */
    public static int findClipPosition(QStoryboard QStoryboard, String uniqueId) {
        ClipModelV2 backCover = ClipBoundaryUtils.getHeadClip(QStoryboard);
        ClipModelV2 frontCover = ClipBoundaryUtils.getTailClip(QStoryboard);
        LinkedList<ClipModelV2> allClipModels = getAllClipModels(QStoryboard);
        List<ClipModelV2> allModels = new ArrayList<>();
        if (backCover != null) {
            allModels.add(backCover);
        }
        allModels.addAll(allClipModels);
        if (frontCover != null) {
            allModels.add(frontCover);
        }
        int previousTransition = 0;
        for (int i = 0; i < allModels.size(); i++) {
            if (allModels.get(i).getUniqueId().equals(uniqueId)) {
                // This adds half of the preceding item's transition duration plus 2. For example, start 3000
                // after a value of 501 gives 3000 + 250 + 2 = 3252. The first item adds only 2.
                return (ClipUtilsKt.getClipStart(QStoryboard, i) + previousTransition / 2) + 2;
            }
            previousTransition = allModels.get(i).getKeyframeSet().duration;
        }
        return 0;
    }

    public static int setClipModel(QStoryboard QStoryboard, int index, ClipModelV2 clipModel) {
        return ClipUtilsKt.syncAdjustEffect(getClip(QStoryboard, index), clipModel);
    }

    /**
     * Inserts the models one after another starting at nPos, skipping nulls. A null list or a null
     * storyboard returns an empty result.
     */
    public static ClipInsertResult insertClips(QStoryboard qStoryboardv2, List<ClipModelV2> clipModelV2s, int nPos) {
        int iClipPos = 0;
        ClipInsertResult result = new ClipInsertResult();
        if (clipModelV2s == null || qStoryboardv2 == null) {
            return result;
        }
        for(ClipModelV2 model : clipModelV2s) {
            if(null == model) {
                continue;
            }
            // Each success moves nPos forward by one so the next model lands after it, and adds
            // the model to result.clipModels. A failure leaves nPos unchanged and is recorded at nPos + 1
            // with the file name and error code.
            iClipPos = nPos + 1;
            int res = insertClip(qStoryboardv2, model, nPos);
            if (res != 0) {
                result.appendInsertLog(iClipPos, FileUtils.getFileName(model.getFilePath()), res);
            }
            if(res == 0) {
                result.clipModels.add(model);
                nPos = iClipPos;
            } else {
                nPos = iClipPos - 1;
            }
        }

        return result;
    }

    public static boolean addKeyFrame(QStoryboard QStoryboard, int clipIndex, LayerInfo transModel2) {
        return ClipUtilsKt.setTransition(getClip(QStoryboard, clipIndex), transModel2);
    }

    /**
     * Returns 18 for a null model, otherwise the insert code. When no clip was produced, the code
     * is returned without any transition work.
     */
    public static int insertClip(QStoryboard qStoryboardv2, ClipModelV2 clipModelV2, int dstPos) {
        if(null == clipModelV2) {
            return 18;
        }
        ClipUtilsKt.InsertResult result = ClipUtilsKt.insertClip(qStoryboardv2, clipModelV2, dstPos);
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            // Positions used for transition spacing count the cover, so the index shifts by one
            // when a cover exists; getClipModel applies the same shift.
            if(ThemeUtil.getCover(qStoryboardv2) != null) {
                dstPos += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModelV2.getKeyframeSet(), qStoryboardv2, dstPos);
        }
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static boolean isClipReady(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.isNoCompose(getClip(QStoryboard, clipIndex));
    }

    public static boolean isClipLocked(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.hasFrameCount(getClip(QStoryboard, clipIndex));
    }

    public static float getClipScale(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.getSpeed(getClip(QStoryboard, clipIndex));
    }

    public static void setClipIndex(QClip clip, int time) {
        ClipUtilsKt.setImageRange(clip, time);
    }

    /**
     * Clears the first effect of groups 200, 201 and 202, which are the groups applyClipText
     * fills.
     */
    public static void removeClipTexts(QStoryboard QStoryboard, int clipIndex) {
        if(null == QStoryboard) {
            return;
        }
        QClip clip = getClip(QStoryboard, clipIndex);
        removeEffectOfType(clip, 200);
        removeEffectOfType(clip, 201);
        removeEffectOfType(clip, 202);
    }

    public static int applyEffects(QStoryboard QStoryboard, int clipIndex, EffectSegment[] clipEffect, boolean audio) {
        return ClipUtilsKt.setTransparencyFlag(getClip(QStoryboard, clipIndex), clipEffect, audio);
    }

    public static float getClipVolumeLevel(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.getFloatProperty(getClip(QStoryboard, clipIndex));
    }

    public static boolean isStoryboardValid(QStoryboard QStoryboard) {
        return ClipUtilsKt.isUniformSize(QStoryboard);
    }

    public static ArrayList<ClipKeyFrameModel> getKeyFrames(QStoryboard QStoryboard, int index, float width) {
        return ClipUtilsKt.getKeyFrames(getClip(QStoryboard, index), width);
    }

    /**
     * The index given to buildClipModel shifts by one when a cover exists, while getClip still
     * uses the raw index.
     */
    public static ClipModelV2 getClipModel(QStoryboard QStoryboard, int index) {
        if(null == QStoryboard) {
            return null;
        }
        return ClipUtilsKt.buildClipModel(QStoryboard, getClip(QStoryboard, index), ThemeUtil.getCover(QStoryboard) != null ? index + 1 : index);
    }

    public static int getClipType(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getVolumePercent(getClip(QStoryboard, index));
    }

    /**
     * Picks the first group-2 effect whose opacity equals the default parameter value for 2. When
     * none matches, null is passed to applyEffectModel.
     */
    public static int applyGalbeRioEffect(QStoryboard QStoryboard, int index, TrackGroup trackGroup) {
        QClip clip = getClip(QStoryboard, index);
        QEffect de2Model = null;
        int effectCountByGroup2 = EffectModelBuildUtils.getEffectCountByGroup2(clip, 2);
        for (int idx = 0; idx < effectCountByGroup2; idx++) {
            de2Model = EffectPropertyUtils.getClipEffectByGroup(clip, 2, idx);
            if (EffectUtils.getOpacity(de2Model) == EffectConstants.getDefaultParamValue(2)) {
                break;
            } else {
                de2Model = null;
            }
        }
        return ClipUtilsKt.applyEffectLevel(de2Model, trackGroup);
    }

    /**
     * Removes the clip's face-swap effect (group 42); 0 on success, as its callers check.
     */
    public static int getGalbeRioCount(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.removeClipEffect(getClip(QStoryboard, index), 42);
    }

    public static LayerInfo getClipFrameData(QClip transModel2) {
        return ClipUtilsKt.getTransitionModel(transModel2);
    }

    public static List<Integer> getClipFrameIndexes(QStoryboard QStoryboard, int position) {
        return ClipUtilsKt.getClipIndexesByTime(QStoryboard, position);
    }

    public static void setClipTrim(QClip QClip, int width, int height) {
        ClipUtilsKt.setTimeRange(QClip, width, height);
    }

    public static QPoint[] getClipPoints(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getCurveSpeedPoints(getClip(QStoryboard, index));
    }

    public static int setEffectParams(QStoryboard QStoryboard, int clipIndex, int layerType, EffectSegment[] clipEffect) {
        return ClipUtilsKt.setEffectProperties(getClip(QStoryboard, clipIndex), layerType, clipEffect);
    }

    public static boolean setClipTrackEnabled(QStoryboard QStoryboard, int index, boolean hasTransition) {
        return ClipUtilsKt.setLoopEnabled(getClip(QStoryboard, index), hasTransition);
    }

    public static void setClipFade(QClip QClip, int fxIn, int fxOut) {
        ClipUtilsKt.setClipRange(QClip, fxIn, fxOut);
    }

    public static boolean updateClipModel(QStoryboard QStoryboard, int index, ClipModelV2 clipModel, BackgroundInfo backgroundInfo, EffectSegment[] clipEffect) {
        return ClipUtilsKt.applyBackgroundSetting(getClip(QStoryboard, index), clipModel, backgroundInfo, clipEffect);
    }

    public static TrackGroup getEffectTrack(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getEffect2Model(getClip(QStoryboard, index));
    }

    /**
     * Calls setClipGain with index on every clip and ignores the results. Any non-null storyboard
     * returns true, including an empty one.
     */
    public static boolean clearAllClipEffects(QStoryboard QStoryboard, int index) {
        if(null == QStoryboard) {
            return false;
        }
        int clipCount = QStoryboard.getClipCount();
        for(int i = 0; i < clipCount; i++) {
            QClip clip = QStoryboard.getClip(i);
            if(clip != null) {
                ClipUtilsKt.setClipGain(clip, index);
            }
        }

        return true;
    }

    public static int setGalbeRioParam(QStoryboard QStoryboard, int index, QEffect.QGalbeRioParam qGalbeRioParam) {
        return ClipUtilsKt.setGalbeRioEffect(getClip(QStoryboard, index),
                "assets_android://jallarix/face/0x0400000000000285.xyt", 42, qGalbeRioParam);
    }

    public static int addEffectAtStart(QStoryboard QStoryboard, int clipIndex, String templatePath, int flagu) {
        return addEffectToClip(QStoryboard, clipIndex, templatePath, 0, flagu);
    }

    public static boolean setClipAlpha(QStoryboard QStoryboard, int ClipIndex, float alpha) {
        return ClipUtilsKt.setSpeedValue(getClip(QStoryboard, ClipIndex), alpha);
    }

    public static int addEffectToClip(QStoryboard QStoryboard, int clipIndex, String clipEffect, int layerType, int flagu) {
        return ClipUtilsKt.setEffectInternal(getClip(QStoryboard, clipIndex), clipEffect, layerType, flagu, null);
    }

    public static int setClipLayer(QStoryboard QStoryboard, int clipIndex, int layer) {
        return getClip(QStoryboard, clipIndex).setProperty(12382, layer);
    }

    public static boolean containsEffects(QStoryboard QStoryboard, int clipIndex, EffectSegment[] clipEffect) {
        return ClipUtilsKt.isTransparencyEnabled(getClip(QStoryboard, clipIndex), clipEffect);
    }

    /**
     * An empty tag removes the clip unconditionally. Otherwise the clip is removed only when
     * property 12348 equals the tag, and 7 is returned on a mismatch.
     */
    public static int checkClipTag(QStoryboard QStoryboard, int clipIndex, String sTag) {
        QClip clip = getClip(QStoryboard, clipIndex);
        if(TextUtils.isEmpty(sTag)) {
            return ClipUtilsKt.removeClip(QStoryboard, clip);
        } else if(sTag.equals((String)clip.getProperty(12348))) {
            return ClipUtilsKt.removeClip(QStoryboard, clip);
        }

        return 7;
    }

    public static QClip getClip(QStoryboard QStoryboard, int index) {
        // This is the bounds check for the index-based helpers here; a negative or out-of-range
        // index gives null.
        if(null == QStoryboard || index >= QStoryboard.getClipCount() || index < 0) {
            return null;
        }
        return QStoryboard.getClip(index);
    }

    public static QRange getCurveRange2(QStoryboard QStoryboard, int index, QRange range, boolean width) {
        return getClip(QStoryboard, index).getCurveRange(range, width);
    }

    /**
     * Both calls receive audio and must return 0; the second is skipped when the first fails.
     */
    public static boolean isClipEditable(QStoryboard QStoryboard, int clipIndex, int audio) {
        if (QStoryboard == null || clipIndex < 0 || audio < 0) {
            return false;
        }
        if(clipIndex >= QStoryboard.getClipCount()) {
            return false;
        }
        QClip clip = QStoryboard.getClip(clipIndex);
        if (clip == null) {
            return false;
        }
        if(ClipUtilsKt.setClipGain(clip, audio) != 0) {
            return false;
        }
        return ClipUtilsKt.setEffectFlags(clip, audio) == 0;
    }

    /**
     * Inserts a duplicate of the clip at index + 1, then assigns it an id from model1. Returns
     * true only when both calls return 0. The storyboard has already changed once the insert
     * succeeds.
     */
    public static boolean canReplaceClip(QStoryboard QStoryboard, int index, ClipModelV2 model1) {
        QClip clip = duplicateClip(getClip(QStoryboard, index));
        if(ClipUtilsKt.insertClipAt(QStoryboard, clip, index + 1) != 0) {
            return false;
        }
        return ClipUtilsKt.assignClipId(clip, model1) == 0;
    }

    public static QClip duplicateClip(QClip QClip) {
        return ClipUtilsKt.duplicateClip(QClip, true);
    }

    public static boolean isStoryboardEmpty(QStoryboard QStoryboard) {
        return ClipUtilsKt.hasTransitionEffect(QStoryboard);
    }

    public static int getClipCount(QStoryboard QStoryboard) {
        // A null storyboard counts as having 0 clips.
        return QStoryboard != null ? QStoryboard.getClipCount() : 0;
    }

    public static float getClipSpeed(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getSpeedRatio(getClip(QStoryboard, index));
    }

    public static boolean isClipVisible(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.isDisabledClip(getClip(QStoryboard, index));
    }

    /**
     * Same flow as insertClip, except that a null model returns 2 and locked serves as the
     * position shifted for the cover.
     */
    /**
     * Writes the model onto the clip already at index (source, range, properties), as
     * insertClipWithOptions does with its options left at their defaults.
     */
    public static int insertClipV2(QStoryboard QStoryboard, ClipModelV2 clipModel, int index) {
        if(null == clipModel) {
            return 2;
        }
        return ClipUtilsKt.updateClip(QStoryboard, clipModel, index).code;
    }

    public static int insertClipWithOptions(QStoryboard QStoryboard, ClipModelV2 clipModel, int locked, boolean width) {
        if(null == clipModel) {
            return 2;
        }
        ClipUtilsKt.InsertResult result = ClipUtilsKt.replaceClip(QStoryboard, clipModel, locked, width);
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            if(ThemeUtil.getCover(QStoryboard) != null) {
                locked += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModel.getKeyframeSet(), QStoryboard, locked);
        }
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static int applyEffectAt(QStoryboard QStoryboard, int index, TrackGroup trackGroup, int flagu) {
        return ClipUtilsKt.applyEffectLevel(EffectPropertyUtils.getClipEffectByGroup(getClip(QStoryboard, index), flagu, 0),
                trackGroup);
    }

    public static int setMaskEffect(QStoryboard QStoryboard, int clipIndex, EffectMaskInfo effectMaskInfo, int flagu) {
        return ClipUtilsKt.setMaskParams(getClip(QStoryboard, clipIndex), effectMaskInfo, flagu, true);
    }

    public static int setClipVolume(QStoryboard QStoryboard, int index, float alpha, boolean locked) {
        return ClipUtilsKt.setSpeedFlag(getClip(QStoryboard, index), alpha, locked);
    }

    /**
     * A null or empty storyboard returns 2. Otherwise every clip loses its first effect of groups
     * 200, 201 and 202, and 0 is returned.
     */
    public static int removeAllClipTexts(QStoryboard QStoryboard) {
        if(null == QStoryboard) {
            return 2;
        }
        int clipCount = QStoryboard.getClipCount();
        if(clipCount <= 0) {
            return 2;
        }
        for(int i = 0; i < clipCount; i++) {
            QClip clip = getClip(QStoryboard, i);
            removeEffectOfType(clip, 200);
            removeEffectOfType(clip, 201);
            removeEffectOfType(clip, 202);
        }
        return 0;
    }

    public static int getClipKeyFrame(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.getClipVisibleStart(QStoryboard, clipIndex);
    }

    /**
     * Existing effects of groups 200 to 202 are cleared first, so reapplying replaces them rather
     * than adding more; each non-empty animation path is then added again. Returns 0 whatever
     * setAudioEffect does, because result only holds the template index.
     */
    public static int applyClipText(QStoryboard QStoryboard, int index, ClipAnimation animation) {
        if(null == QStoryboard) {
            return 2;
        }
        QClip clip = getClip(QStoryboard, index);
        removeEffectOfType(clip, 200);
        removeEffectOfType(clip, 201);
        removeEffectOfType(clip, 202);
        int result;
        if(!TextUtils.isEmpty(animation.getComboAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getComboAnimation());
            ClipUtilsKt.setAudioEffect(QStoryboard.getEngine(), clip, animation.getComboAnimation(), result, 200, animation.getInDuration());
        }
        if(!TextUtils.isEmpty(animation.getInAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getInAnimation());
            ClipUtilsKt.setAudioEffect(QStoryboard.getEngine(), clip, animation.getInAnimation(), result, 201, animation.getOutDuration());
        }
        if(!TextUtils.isEmpty(animation.getOutAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getOutAnimation());
            ClipUtilsKt.setAudioEffect(QStoryboard.getEngine(), clip, animation.getOutAnimation(), result, 202, animation.getAnimationDuration());
        }
        return 0;
    }

    public static boolean isClipTrackOn(QStoryboard QStoryboard, int clipIndex) {
        return ClipUtilsKt.isReversed(getClip(QStoryboard, clipIndex));
    }

    public static int setClipRegion(QStoryboard QStoryboard, int index, boolean isLocked, String sUrl, QRect rect) {
        return ClipUtilsKt.setCropParams(getClip(QStoryboard, index), isLocked, sUrl, rect);
    }

    public static boolean setKeyFrames(QStoryboard QStoryboard, int index, ArrayList<ClipKeyFrameModel> list) {
        return ClipUtilsKt.setKeyFrames(getClip(QStoryboard, index), list);
    }

    /**
     * Every clip is processed even after a failure. The result is true only if all updates
     * succeed, and true for an empty storyboard.
     */
    public static boolean setAllClipAlpha(QStoryboard QStoryboard, float alpha) {
        if(null == QStoryboard) {
            return false;
        }
        int clipCount = QStoryboard.getClipCount();
        boolean result = true;
        int i = 0;
        while(i < clipCount) {
            QClip clip = getClip(QStoryboard, i);
            boolean updated = ClipUtilsKt.setSpeedValue(clip, alpha);
            result &= updated;
            i++;
        }

        return result;
    }

    public static int setClipPoints(QStoryboard QStoryboard, int clipIndex, QPoint[] points) {
        return ClipUtilsKt.setCurveSpeedPoints(getClip(QStoryboard, clipIndex), points);
    }

    public static LayerInfo getClipKeyFrameTrack(QStoryboard QStoryboard, int index) {
        return getClipFrameData(getClip(QStoryboard, index));
    }

    public static int applyClipTransform(QStoryboard QStoryboard, int index, int width) {
        return ClipUtilsKt.moveClip(QStoryboard, getClip(QStoryboard, index), width);
    }

    public static QEffect.QGalbeRioParam getGalbeRioParam(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getGalbeRioParam(getClip(QStoryboard, index), 42);
    }

    /**
     * Transition spacing is still computed on success, exactly as in insertClip; a null model
     * returns 2.
     */
    public static int applyClipWithoutTransition(QStoryboard QStoryboard, ClipModelV2 clipModel, int dstPos) {
        if(null == clipModel) {
            return 2;
        }
        ClipUtilsKt.InsertResult result = ClipUtilsKt.insertClip(QStoryboard, clipModel, dstPos);
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            if(ThemeUtil.getCover(QStoryboard) != null) {
                dstPos += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModel.getKeyframeSet(), QStoryboard, dstPos);
        }
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static int setClipRotation(QStoryboard QStoryboard, int index, Float rotationDegree) {
        return ClipUtilsKt.setSpeed(getClip(QStoryboard, index), rotationDegree);
    }

    public static boolean setClipEnabled(QStoryboard QStoryboard, int index, boolean locked) {
        return ClipUtilsKt.setClipEnabled(getClip(QStoryboard, index), locked);
    }

    public static boolean setClipLocked(QStoryboard QStoryboard, int index, boolean locked) {
        return ClipUtilsKt.isClipValid(getClip(QStoryboard, index), locked);
    }

    public static int setCameraTrack(QStoryboard QStoryboard, int index, QRange range1, CameraTrackUserDataModel userDataModel, List<KeyAttributeInfo> list1, List<KeyAttributeInfo> list2) {
        return ClipUtilsKt.addCameraTrackEffect(getClip(QStoryboard, index), true, false, true, range1, userDataModel, list1, list2);
    }

    public static int setClipChroma(QStoryboard QStoryboard, int index, ClipChromaInfo chromaInfo, int flagu) {
        return ClipUtilsKt.setChromaEffect(getClip(QStoryboard, index), chromaInfo, flagu);
    }

    public static VeMSize getClipSize(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getVeSize(getClip(QStoryboard, index));
    }

    public static TrackGroup getClipBaseTrack(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getEffect2Model(getClip(QStoryboard, index));
    }

    public static int addClipEffects(QStoryboard QStoryboard, int clipIndex, EffectSegment[] clipEffect) {
        return ClipUtilsKt.resetTransformEffect(getClip(QStoryboard, clipIndex), clipEffect);
    }

    /**
     * Inserts a duplicate of the clip right after it.
     */
    public static boolean duplicateClipAfter(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.insertClipAt(QStoryboard, duplicateClip(getClip(QStoryboard, index)), index + 1) == 0;
    }

    public static int setClipFlag(QStoryboard QStoryboard, int index, boolean enabled) {
        return ClipUtilsKt.setReversedFlag(getClip(QStoryboard, index), enabled);
    }

    public static String getClipId(QClip QClip) {
        return (String) QClip.getProperty(12348);
    }

    public static VeRange getClipRange(QStoryboard QStoryboard, String uniqueId, int type) {
        int start = ClipUtilsKt.getClipStart(QStoryboard, type);
        return new VeRange(start, ClipUtilsKt.getClipEnd(QStoryboard, type) - start);
    }

    public static EffectSegment[] getClipEffectSegments(QClip QClip, int groupId, long layerId) {
        return ClipUtilsKt.getEffectProperties(QClip, groupId, layerId);
    }

    public static ClipPosition getClipPosition(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getClipPositionByTime(QStoryboard, index);
    }

    public static EffectSegment[] getClipSubEffectSegments(QClip QClip, int groupId, long layerId) {
        return ClipUtilsKt.getEffectProperties(QClip, groupId, layerId);
    }

    public static ArrayList<String> getClipFilePaths(QStoryboard QStoryboard) {
        return ClipUtilsKt.getClipSources(QStoryboard);
    }

    public static ArrayList<String> getClipTemplatePaths(QStoryboard QStoryboard) {
        return ClipUtilsKt.getTransitionTemplates(QStoryboard);
    }

    public static int getClipTime(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getClipStart(QStoryboard, index);
    }

    public static int getClipEndTime(QStoryboard QStoryboard, int index) {
        return ClipUtilsKt.getClipEnd(QStoryboard, index);
    }

    public static int insertClipAt(QStoryboard QStoryboard, QClip QClip, int index) {
        return ClipUtilsKt.insertClipAt(QStoryboard, QClip, index);
    }

    public static boolean isStoryboardReady(QStoryboard QStoryboard) {
        return ClipUtilsKt.isUniformSize(QStoryboard);
    }

    public static QClip createClip(String path) {
        return ClipUtilsKt.createClip(path);
    }

    public static int setClipTemplate(QClip QClip, String templatePath, int flagu) {
        return ClipUtilsKt.setTransitionTemplate(QClip, templatePath, flagu);
    }
}
