/*
 * Wraps a QStoryboard for the editor: most static methods resolve a clip by index through getClip,
 * which gives null for a null storyboard or an index outside 0..clipCount-1, and hand the QClip to
 * a ClipUtilsKt or effect helper, returning its result. A few carry their own logic:
 * trailing-black-frame checks, batch text-animation apply and remove over groups 200 to 202,
 * ordered multi-clip insertion collected into a ClipInsertResult, gathering tracked effects inside
 * one clip's span, and position lookup across head, body and tail clip models. Several index-based
 * engine calls add one to the index when ThemeUtil.getCover finds a cover. No instance state is
 * kept; the storyboard passed in is changed directly.
 */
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

public class StoryboardClips {
    /**
     * Log tag built from ClipUtilsKt's simple name, not this class; insertClip,
     * insertClipWithOptions and applyClipWithoutTransition log their result code under it.
     */
    public static final String TAG = ClipUtilsKt.class.getSimpleName();

    /**
     * 最后一帧也为黑帧
     * 条件：最后一帧小于当前占位
     */
    public static boolean isTrailingBlackFrame(QStoryboard storyboard, int iPos) {
        // Stays false for a null storyboard or a negative iPos; otherwise the last clip's start
        // plus its duration must lie strictly before iPos.
        boolean bFlag = false;
        if((null != storyboard) && (iPos >= 0)) {
            int iClipCount = getClipCount(storyboard);
            if(iClipCount < 1) {
                return false;
            }
            QClip clip = getClip(storyboard, iClipCount - 1);
            if(null == clip) {
                return false;
            }
            int clipDuration = ClipUtilsKt.getClipDuration(clip);
            // A last clip with zero or negative duration is never reported as ending before iPos.
            if(clipDuration <= 0) {
                return false;
            }
            Log.i("TestBlackFrame: ", " isBlackFrame clipCount = " + iClipCount);
            // iClipIndex holds the last clip's start time from getClipStart. Example: start 8000
            // and duration 2000 end at 10000, so iPos 10001 gives true while iPos 10000 gives
            // false.
            int iClipIndex = ClipUtilsKt.getClipStart(storyboard, iClipCount - 1);
            if(iClipIndex < 0) {
                return false;
            }
            if(iClipIndex + clipDuration < iPos) {
                bFlag = true;
            }
        }

        return bFlag;
    }

    public static void removeEffectOfType(QClip clip, int nGroupID) {

        // Index 0 of the group is requested, so at most one effect is removed per call. The effect
        // is detached from the clip before destory is called on it.
        QEffect effect = ClipUtilsKt.getEffectByGroup(clip, nGroupID, 0);
        if (effect != null) {
            clip.removeEffect(effect);
            effect.destory();
        }
    }

    public static List<SubPluginInfo> getSubPlugins(QStoryboard storyboard, int index, float width) {
        // An out-of-range index hands a null clip to getSubPluginInfos, along with true and width.
        return ClipUtilsKt.getSubPluginInfos(getClip(storyboard, index), true, width);
    }

    public static boolean isBlackFrameAtModel(QStoryboard storyboard, EffectDataModel effectDataModel) {
        // A missing range or a negative position from getDestVeRange().getPosition() yields false
        // without checking it against the clip end.
        if (storyboard == null || effectDataModel == null || effectDataModel.getDestVeRange() == null || effectDataModel.getDestVeRange().getPosition() < 0) {
            return false;
        }
        // The effect's destination start position is the probe time for the trailing-black-frame
        // test.
        return isTrailingBlackFrame(storyboard, effectDataModel.getDestVeRange().getPosition());
    }

    public static int applyAllClipTexts(QStoryboard storyboard, ClipAnimation animation) {
        // Returns 2 for a null storyboard or one with no clips.
        if(null == storyboard) {
            return 2;
        }
        int clipCount = storyboard.getClipCount();
        if(clipCount <= 0) {
            return 2;
        }
        int result = 0;
        // Stops at the first nonzero result. applyClipText returns nonzero only for a null
        // storyboard, already excluded here, so unless a call throws the loop reaches each clip
        // and the result is 0.
        for(int i = 0; i < clipCount; i++) {
            result = applyClipText(storyboard, i, animation);
            if (0 != result) {
                break;
            }
        }
        return result;
    }

    public static LinkedList<ClipModelV2> getAllClipModels(QStoryboard storyboard) {
        // Models come back in storyboard order; a null model for an index is skipped, so list
        // positions can fall behind storyboard indices. A null storyboard gives an empty list.
        LinkedList<ClipModelV2> arrayList = new LinkedList<>();
        int clipCount = getClipCount(storyboard);
        for(int i = 0; i < clipCount; ++i) {
            ClipModelV2 clipModel = getClipModel(storyboard, i);
            if(null != clipModel) {
                arrayList.add(clipModel);
            }
        }
        return arrayList;
    }

    public static boolean collectEffectsInRange(IEngine iEngine, int iClipIndex, List<EffectDataModel> list) {
        // On these argument checks list is not yet cleared, so an early false leaves its old
        // contents; every later false leaves it cleared or partly filled.
        if(iEngine == null || iEngine.getStoryboard() == null || iClipIndex < 0 || list == null) {
            return false;
        }
        list.clear();
        if (iClipIndex >= iEngine.getClipApi().getClipList().size()) {
            return false;
        }
        // The span runs from getClipLayer to getGroupClipCount of the clip API, used as start and
        // end times; an empty or inverted span or a negative start returns false.
        int iClipTimeByIndex = iEngine.getClipApi().getClipLayer(iClipIndex);
        int iClipEndTimeByIndex = iEngine.getClipApi().getGroupClipCount(iClipIndex);
        if (iClipTimeByIndex < 0 || iClipEndTimeByIndex <= iClipTimeByIndex) {
            return false;
        }
        // The first clip's span is widened to start at 0, so effects placed before its reported
        // start still count; start 120 and end 3000 become range (0, 3000).
        if (iClipIndex == 0) {
            iClipTimeByIndex = 0;
        }
        // VeRange takes a start and a length: start 500 and end 3000 give a length of 2500.
        VeRange veRange = new VeRange(iClipTimeByIndex, iClipEndTimeByIndex - iClipTimeByIndex);
        List<EffectDataModel> cloneList = new ArrayList<>();
        // Effects of groups 8, 3, 40 and 20 are pooled in that order; a null list for a group adds
        // nothing.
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
        // No candidate effects in any of the four groups counts as success with an empty list.
        if(size == 0) {
            return true;
        }
        boolean flag = true;
        Iterator iterator = cloneList.iterator();
        while (iterator.hasNext()) {
            EffectDataModel effectDataModel = (EffectDataModel) iterator.next();
            // A single entry that is null, has an empty getUniqueId(), or lacks a non-negative
            // getDestVeRange().getPosition() fails the whole call, even when it lies outside the range.
            if(effectDataModel != null && !TextUtils.isEmpty(effectDataModel.getUniqueId()) && effectDataModel.getDestVeRange() != null && effectDataModel.getDestVeRange().getPosition() >= 0) {
                EffectDataModel effectDataModel2 = null;
                try {
                    // The clone is what gets edited and added to list; the source model from the
                    // effect API is only read.
                    effectDataModel2 = (EffectDataModel) effectDataModel.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A clone failure aborts with false, leaving whatever earlier matches were
                    // already added in list.
                    return false;
                }
                // Only effects whose start lies in the clip span and whose trackInfo reports
                // tracking are taken; others are skipped without failing the call.
                boolean trackedInRange = veRange.contains(effectDataModel2.getDestVeRange().getPosition()) && effectDataModel2.trackInfo.isTrack();
                if(!trackedInRange) {
                    continue;
                } else {
                    // Each taken effect must be found in the storyboard by uniqueId and groupId; a
                    // negative index or a missing QEffect returns false with earlier matches
                    // already in list.
                    int effectIndex = iEngine.getEffectApi().getEffectIndexByPath(effectDataModel2.getUniqueId(), effectDataModel2.groupId);
                    if (effectIndex < 0) {
                        return false;
                    }
                    QEffect effectByGroupInStoryboard = EffectLookupUtils.getEffectByGroupInStoryboard(iEngine.getStoryboard(), effectDataModel2.groupId, effectIndex);
                    if (effectByGroupInStoryboard == null) {
                        return false;
                    }
                    // The flag is changed on the storyboard's own QEffect before the model copy is
                    // collected, so a later failure still leaves earlier effects changed; any
                    // nonzero code returns false at once.
                    int flagWithSource = EffectKeyFrameBuildUtils.setFlagWithSource(effectByGroupInStoryboard, false, null);
                    flag = flag && flagWithSource == 0;
                    if (!flag) {
                        return false;
                    }
                    // The collected copy is marked untracked and its track JSON path dropped
                    // before it is added.
                    effectDataModel2.trackInfo.setTrack(false);
                    effectDataModel2.trackInfo.setTrackJsonPath(null);
                    list.add(effectDataModel2);
                }
            }
            else {
                return false;
            }
        }
        // True means every pooled effect passed validation; list holds the tracked ones inside the
        // span, in pool order.
        return true;
    }

    public static TrackGroup getKeyFrameTrackAt(QStoryboard storyboard, int clipIndex, int type) {
        // type is passed on to ClipUtilsKt.getEffectModel; an out-of-range index hands it a null
        // clip.
        return ClipUtilsKt.getEffectModel(getClip(storyboard, clipIndex), type);
    }

    /**
     * Returns a time inside the clip with this uniqueId, or 0 when none matches. Items are ordered
     * as the ClipBoundaryUtils.getHeadClip model, then the storyboard clips, then the ClipBoundaryUtils.getTailClip
     * model. getClipStart is asked with the index in that combined order.
     */
    public static int findClipPosition(QStoryboard storyboard, String uniqueId) {
        ClipModelV2 backCover = ClipBoundaryUtils.getHeadClip(storyboard);
        ClipModelV2 frontCover = ClipBoundaryUtils.getTailClip(storyboard);
        LinkedList<ClipModelV2> allClipModels = getAllClipModels(storyboard);
        List<ClipModelV2> allModels = new ArrayList<>();
        if (backCover != null) {
            allModels.add(backCover);
        }
        allModels.addAll(allClipModels);
        if (frontCover != null) {
            allModels.add(frontCover);
        }
        // Holds the keyframe-set duration of the item checked just before, so a match reads its
        // predecessor's value.
        int previousTransition = 0;
        for (int i = 0; i < allModels.size(); i++) {
            // getUniqueId is called on each item with no null check; a null uniqueId argument
            // never matches because equals(null) is false.
            if (allModels.get(i).getUniqueId().equals(uniqueId)) {
                // This adds half of the preceding item's transition duration plus 2. For example, start 3000
                // after a value of 501 gives 3000 + 250 + 2 = 3252. The first item adds only 2.
                return (ClipUtilsKt.getClipStart(storyboard, i) + previousTransition / 2) + 2;
            }
            previousTransition = allModels.get(i).getKeyframeSet().duration;
        }
        // No matching id, including when there are no items at all, gives 0.
        return 0;
    }

    public static int setClipModel(QStoryboard storyboard, int index, ClipModelV2 clipModel) {
        // Returns ClipUtilsKt.syncAdjustEffect's code for the clip at index and the given model.
        return ClipUtilsKt.syncAdjustEffect(getClip(storyboard, index), clipModel);
    }

    public static ClipInsertResult insertClips(QStoryboard storyboard, List<ClipModelV2> clipModelV2s, int nPos) {
        int iClipPos = 0;
        ClipInsertResult result = new ClipInsertResult();
        // Null list or storyboard returns an empty result; null entries inside the list are
        // skipped without a log entry or any position change.
        if (clipModelV2s == null || storyboard == null) {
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
            int res = insertClip(storyboard, model, nPos);
            if (res != 0) {
                result.appendInsertLog(iClipPos, FileUtils.getFileName(model.getFilePath()), res);
            }
            // Trace with nPos 2 and models A ok, B failing, C ok: A goes to 2, B is tried at 3 and
            // logged as 4, C then goes to 3.
            if(res == 0) {
                result.clipModels.add(model);
                nPos = iClipPos;
            } else {
                nPos = iClipPos - 1;
            }
        }

        return result;
    }

    public static boolean setClipTransition(QStoryboard storyboard, int clipIndex, LayerInfo transition) {
        // An out-of-range index hands a null clip to setTransition.
        return ClipUtilsKt.setTransition(getClip(storyboard, clipIndex), transition);
    }

    public static int insertClip(QStoryboard storyboard, ClipModelV2 clipModelV2, int dstPos) {
        if(null == clipModelV2) {
            // Returns 18 for a null model.
            return 18;
        }
        ClipUtilsKt.InsertResult result = ClipUtilsKt.insertClip(storyboard, clipModelV2, dstPos);
        // When no clip comes back, the engine code is returned without logging or a transition
        // step.
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            // On success the transition range is computed at dstPos shifted by one when
            // ThemeUtil.getCover finds a cover, the same shift getClipModel applies to indices.
            if(ThemeUtil.getCover(storyboard) != null) {
                dstPos += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModelV2.getKeyframeSet(), storyboard, dstPos);
        }
        // A nonzero code with a clip still returned skips calcTransitionRange but is logged and
        // passed back.
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static boolean isClipReady(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.isNoCompose(getClip(storyboard, clipIndex));
    }

    public static boolean isClipLocked(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.hasFrameCount(getClip(storyboard, clipIndex));
    }

    public static float getClipScale(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.getSpeed(getClip(storyboard, clipIndex));
    }

    public static void setClipIndex(QClip clip, int time) {
        ClipUtilsKt.setImageRange(clip, time);
    }

    public static void removeClipTexts(QStoryboard storyboard, int clipIndex) {
        if(null == storyboard) {
            return;
        }
        QClip clip = getClip(storyboard, clipIndex);
        // Clears the first effect in each of groups 200, 201 and 202, the groups applyClipText
        // fills; an out-of-range index passes a null clip to each removal.
        removeEffectOfType(clip, 200);
        removeEffectOfType(clip, 201);
        removeEffectOfType(clip, 202);
    }

    public static int applyEffects(QStoryboard storyboard, int clipIndex, EffectSegment[] clipEffect, boolean audio) {
        // audio is forwarded as setTransparencyFlag's boolean argument and its code is returned.
        return ClipUtilsKt.setTransparencyFlag(getClip(storyboard, clipIndex), clipEffect, audio);
    }

    public static float getClipVolumeLevel(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.getFloatProperty(getClip(storyboard, clipIndex));
    }

    public static boolean isStoryboardValid(QStoryboard storyboard) {
        // Same call as isStoryboardReady; both return ClipUtilsKt.isUniformSize for the
        // storyboard.
        return ClipUtilsKt.isUniformSize(storyboard);
    }

    public static ArrayList<ClipKeyFrameModel> getKeyFrames(QStoryboard storyboard, int index, float width) {
        return ClipUtilsKt.getKeyFrames(getClip(storyboard, index), width);
    }

    public static ClipModelV2 getClipModel(QStoryboard storyboard, int index) {
        // Null for a null storyboard.
        if(null == storyboard) {
            return null;
        }
        // The clip is fetched with the unshifted index, but buildClipModel is given index + 1 when
        // a theme cover exists; an out-of-range index still passes a null clip.
        return ClipUtilsKt.buildClipModel(storyboard, getClip(storyboard, index), ThemeUtil.getCover(storyboard) != null ? index + 1 : index);
    }

    public static int getClipVolumePercent(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getVolumePercent(getClip(storyboard, index));
    }

    public static int applyGalbeRioEffect(QStoryboard storyboard, int index, TrackGroup trackGroup) {
        QClip clip = getClip(storyboard, index);
        QEffect de2Model = null;
        // Searches group 2 for the first effect whose layer id equals
        // EffectConstants.getDefaultParamValue(2); each miss resets de2Model to null.
        int effectCountByGroup2 = EffectModelBuildUtils.getEffectCountByGroup2(clip, 2);
        for (int idx = 0; idx < effectCountByGroup2; idx++) {
            de2Model = EffectPropertyUtils.getClipEffectByGroup(clip, 2, idx);
            if (EffectUtils.getLayerId(de2Model) == EffectConstants.getDefaultParamValue(2)) {
                break;
            } else {
                de2Model = null;
            }
        }
        // With no match, or no group-2 effects, applyEffectLevel receives null.
        return ClipUtilsKt.applyEffectLevel(de2Model, trackGroup);
    }

    /**
     * Removes the clip's face-swap effect (group 42); 0 on success, as its callers check.
     */
    public static int removeGalbeRioEffect(QStoryboard storyboard, int index) {
        return ClipUtilsKt.removeClipEffect(getClip(storyboard, index), 42);
    }

    public static LayerInfo getClipFrameData(QClip clip) {
        // getClipKeyFrameTrack reaches ClipUtilsKt.getTransitionModel through this method.
        return ClipUtilsKt.getTransitionModel(clip);
    }

    public static List<Integer> getClipFrameIndexes(QStoryboard storyboard, int position) {
        // position is a time, passed to getClipIndexesByTime; the list it returns comes back
        // unchanged.
        return ClipUtilsKt.getClipIndexesByTime(storyboard, position);
    }

    public static void setClipSrcRange(QClip clip, int start, int length) {
        ClipUtilsKt.setTimeRange(clip, start, length);
    }

    public static QPoint[] getClipPoints(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getCurveSpeedPoints(getClip(storyboard, index));
    }

    public static int setEffectParams(QStoryboard storyboard, int clipIndex, int layerType, EffectSegment[] clipEffect) {
        return ClipUtilsKt.setEffectProperties(getClip(storyboard, clipIndex), layerType, clipEffect);
    }

    public static boolean setClipLoopEnabled(QStoryboard storyboard, int index, boolean enabled) {
        return ClipUtilsKt.setLoopEnabled(getClip(storyboard, index), enabled);
    }

    public static void setClipTrimRange(QClip clip, int start, int length) {
        ClipUtilsKt.setClipRange(clip, start, length);
    }

    public static boolean updateClipModel(QStoryboard storyboard, int index, ClipModelV2 clipModel, BackgroundInfo backgroundInfo, EffectSegment[] clipEffect) {
        return ClipUtilsKt.applyBackgroundSetting(getClip(storyboard, index), clipModel, backgroundInfo, clipEffect);
    }

    public static TrackGroup getEffectTrack(QStoryboard storyboard, int index) {
        // Same call as getClipBaseTrack; both return getEffect2Model for the clip at index.
        return ClipUtilsKt.getEffect2Model(getClip(storyboard, index));
    }

    public static boolean clearAllClipEffects(QStoryboard storyboard, int index) {
        if(null == storyboard) {
            return false;
        }
        int clipCount = storyboard.getClipCount();
        // Runs setClipGain with index on each non-null clip and ignores the codes; index fills the
        // same argument isClipEditable passes as audio. True whenever storyboard is non-null, even
        // with no clips.
        for(int i = 0; i < clipCount; i++) {
            QClip clip = storyboard.getClip(i);
            if(clip != null) {
                ClipUtilsKt.setClipGain(clip, index);
            }
        }

        return true;
    }

    public static int setGalbeRioParam(QStoryboard storyboard, int index, QEffect.QGalbeRioParam qGalbeRioParam) {
        // Applies a fixed asset template under group 42, the same group removeGalbeRioEffect and
        // getGalbeRioParam use, and returns setGalbeRioEffect's code.
        return ClipUtilsKt.setGalbeRioEffect(getClip(storyboard, index),
                "assets_android://jallarix/face/0x0400000000000285.xyt", 42, qGalbeRioParam);
    }

    public static int addEffectAtStart(QStoryboard storyboard, int clipIndex, String templatePath, int flagu) {
        // Same as addEffectToClip with layerType 0.
        return addEffectToClip(storyboard, clipIndex, templatePath, 0, flagu);
    }

    public static boolean setClipAlpha(QStoryboard storyboard, int ClipIndex, float alpha) {
        // alpha goes to setSpeedValue, the call setAllClipAlpha makes for each clip.
        return ClipUtilsKt.setSpeedValue(getClip(storyboard, ClipIndex), alpha);
    }

    public static int addEffectToClip(QStoryboard storyboard, int clipIndex, String clipEffect, int layerType, int flagu) {
        // Passes null as setEffectInternal's last argument and returns its code.
        return ClipUtilsKt.setEffectInternal(getClip(storyboard, clipIndex), clipEffect, layerType, flagu, null);
    }

    public static int setClipLayer(QStoryboard storyboard, int clipIndex, int layer) {
        // Writes layer into property 12382 on the clip itself; an out-of-range index makes getClip
        // return null and this call then throws NullPointerException.
        return getClip(storyboard, clipIndex).setProperty(12382, layer);
    }

    public static boolean containsEffects(QStoryboard storyboard, int clipIndex, EffectSegment[] clipEffect) {
        return ClipUtilsKt.isTransparencyEnabled(getClip(storyboard, clipIndex), clipEffect);
    }

    public static int checkClipTag(QStoryboard storyboard, int clipIndex, String sTag) {
        // The clip is read before the tag test, so an out-of-range index with a non-empty sTag
        // throws on getProperty.
        QClip clip = getClip(storyboard, clipIndex);
        // An empty sTag removes the clip outright; otherwise it must equal property 12348, the one
        // getClipId reads. A mismatch returns 7 and leaves the clip in place.
        if(TextUtils.isEmpty(sTag)) {
            return ClipUtilsKt.removeClip(storyboard, clip);
        } else if(sTag.equals((String)clip.getProperty(12348))) {
            return ClipUtilsKt.removeClip(storyboard, clip);
        }

        return 7;
    }

    public static QClip getClip(QStoryboard storyboard, int index) {
        // Index 3 in a 3-clip storyboard gives null here, as does any negative index; most methods
        // in this class pass this result straight on.
        if(null == storyboard || index >= storyboard.getClipCount() || index < 0) {
            return null;
        }
        return storyboard.getClip(index);
    }

    public static QRange getCurveRange2(QStoryboard storyboard, int index, QRange range, boolean width) {
        // The clip is dereferenced directly, so an out-of-range index throws rather than returning
        // null.
        return getClip(storyboard, index).getCurveRange(range, width);
    }

    public static boolean isClipEditable(QStoryboard storyboard, int clipIndex, int audio) {
        // False on any negative or out-of-range argument or missing clip.
        if (storyboard == null || clipIndex < 0 || audio < 0) {
            return false;
        }
        if(clipIndex >= storyboard.getClipCount()) {
            return false;
        }
        QClip clip = storyboard.getClip(clipIndex);
        if (clip == null) {
            return false;
        }
        // setClipGain and then setEffectFlags run with audio; true only when both return 0. A
        // failing setClipGain skips setEffectFlags, and whatever the first call changed stays.
        if(ClipUtilsKt.setClipGain(clip, audio) != 0) {
            return false;
        }
        return ClipUtilsKt.setEffectFlags(clip, audio) == 0;
    }

    /**
     * Inserts a duplicate of the clip at index + 1, then assigns it an id from model. Returns
     * true only when both calls return 0. The storyboard has already changed once the insert
     * succeeds.
     */
    public static boolean canReplaceClip(QStoryboard storyboard, int index, ClipModelV2 model) {
        QClip clip = duplicateClip(getClip(storyboard, index));
        // A nonzero insert code returns false before assignClipId runs, so the storyboard is
        // unchanged on that path.
        if(ClipUtilsKt.insertClipAt(storyboard, clip, index + 1) != 0) {
            return false;
        }
        return ClipUtilsKt.assignClipId(clip, model) == 0;
    }

    public static QClip duplicateClip(QClip clip) {
        // Passes true to ClipUtilsKt.duplicateClip; canReplaceClip and duplicateClipAfter both go
        // through here.
        return ClipUtilsKt.duplicateClip(clip, true);
    }

    public static boolean hasMainEffect(QStoryboard storyboard) {
        return ClipUtilsKt.hasMainEffect(storyboard);
    }

    public static int getClipCount(QStoryboard storyboard) {
        // 0 for a null storyboard, so loops bounded by this count simply do not run.
        return storyboard != null ? storyboard.getClipCount() : 0;
    }

    public static float getClipSpeed(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getSpeedRatio(getClip(storyboard, index));
    }

    public static boolean isClipVisible(QStoryboard storyboard, int index) {
        return ClipUtilsKt.isDisabledClip(getClip(storyboard, index));
    }

    /**
     * Writes the model onto the clip already at index (source, range, properties), as
     * insertClipWithOptions does with its options left at their defaults.
     */
    public static int insertClipV2(QStoryboard storyboard, ClipModelV2 clipModel, int index) {
        if(null == clipModel) {
            // Returns 2 for a null model; only the code from updateClip is kept.
            return 2;
        }
        return ClipUtilsKt.updateClip(storyboard, clipModel, index).code;
    }

    public static int insertClipWithOptions(QStoryboard storyboard, ClipModelV2 clipModel, int locked, boolean width) {
        // Returns 2, not 18 as insertClip does, for a null model.
        if(null == clipModel) {
            return 2;
        }
        // Same flow as insertClip but through replaceClip; locked doubles as the position, shifted
        // by one for a theme cover before calcTransitionRange.
        ClipUtilsKt.InsertResult result = ClipUtilsKt.replaceClip(storyboard, clipModel, locked, width);
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            if(ThemeUtil.getCover(storyboard) != null) {
                locked += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModel.getKeyframeSet(), storyboard, locked);
        }
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static int applyEffectAt(QStoryboard QStoryboard, int index, TrackGroup trackGroup, int flagu) {
        // flagu serves as the effect group id; only index 0 of that group is fetched and given to
        // applyEffectLevel.
        return ClipUtilsKt.applyEffectLevel(EffectPropertyUtils.getClipEffectByGroup(getClip(QStoryboard, index), flagu, 0),
                trackGroup);
    }

    public static int setMaskEffect(QStoryboard storyboard, int clipIndex, EffectMaskInfo effectMaskInfo, int flagu) {
        // Passes true as setMaskParams' last argument.
        return ClipUtilsKt.setMaskParams(getClip(storyboard, clipIndex), effectMaskInfo, flagu, true);
    }

    public static int setClipVolume(QStoryboard storyboard, int index, float alpha, boolean locked) {
        return ClipUtilsKt.setSpeedFlag(getClip(storyboard, index), alpha, locked);
    }

    public static int removeAllClipTexts(QStoryboard storyboard) {
        // Returns 2 for a null or empty storyboard, otherwise 0 whatever each removal does; groups
        // 200 to 202 are the ones removeClipTexts and applyClipText use.
        if(null == storyboard) {
            return 2;
        }
        int clipCount = storyboard.getClipCount();
        if(clipCount <= 0) {
            return 2;
        }
        for(int i = 0; i < clipCount; i++) {
            QClip clip = getClip(storyboard, i);
            removeEffectOfType(clip, 200);
            removeEffectOfType(clip, 201);
            removeEffectOfType(clip, 202);
        }
        return 0;
    }

    public static int getClipVisibleStart(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.getClipVisibleStart(storyboard, clipIndex);
    }

    public static int applyClipText(QStoryboard storyboard, int index, ClipAnimation animation) {
        // Returns 2 for a null storyboard; animation is not null-checked, so it must be non-null.
        if(null == storyboard) {
            return 2;
        }
        QClip clip = getClip(storyboard, index);
        // Clears groups 200 to 202 first, so applying again replaces the animations rather than
        // stacking them; an out-of-range index passes a null clip on.
        removeEffectOfType(clip, 200);
        removeEffectOfType(clip, 201);
        removeEffectOfType(clip, 202);
        int result;
        // Each non-empty animation gets a config index from getRandomConfigIndex and is added in
        // its own group: combo in 200 with getInDuration, in in 201 with getOutDuration, out in
        // 202 with getAnimationDuration.
        if(!TextUtils.isEmpty(animation.getComboAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getComboAnimation());
            ClipUtilsKt.setAudioEffect(storyboard.getEngine(), clip, animation.getComboAnimation(), result, 200, animation.getInDuration());
        }
        if(!TextUtils.isEmpty(animation.getInAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getInAnimation());
            ClipUtilsKt.setAudioEffect(storyboard.getEngine(), clip, animation.getInAnimation(), result, 201, animation.getOutDuration());
        }
        if(!TextUtils.isEmpty(animation.getOutAnimation())) {
            result = ClipUtilsKt.getRandomConfigIndex(animation.getOutAnimation());
            ClipUtilsKt.setAudioEffect(storyboard.getEngine(), clip, animation.getOutAnimation(), result, 202, animation.getAnimationDuration());
        }
        // Returns 0 whenever storyboard is non-null; the setAudioEffect results are not checked.
        return 0;
    }

    public static boolean isClipTrackOn(QStoryboard storyboard, int clipIndex) {
        return ClipUtilsKt.isReversed(getClip(storyboard, clipIndex));
    }

    public static int setClipRegion(QStoryboard storyboard, int index, boolean isLocked, String sUrl, QRect rect) {
        return ClipUtilsKt.setCropParams(getClip(storyboard, index), isLocked, sUrl, rect);
    }

    public static boolean setKeyFrames(QStoryboard storyboard, int index, ArrayList<ClipKeyFrameModel> list) {
        return ClipUtilsKt.setKeyFrames(getClip(storyboard, index), list);
    }

    public static boolean setAllClipAlpha(QStoryboard storyboard, float alpha) {
        if(null == storyboard) {
            return false;
        }
        int clipCount = storyboard.getClipCount();
        boolean result = true;
        int i = 0;
        // Each clip is updated and the results are ANDed, so one failure gives false without
        // stopping later clips; a storyboard with no clips returns true.
        while(i < clipCount) {
            QClip clip = getClip(storyboard, i);
            boolean updated = ClipUtilsKt.setSpeedValue(clip, alpha);
            result &= updated;
            i++;
        }

        return result;
    }

    public static int setClipPoints(QStoryboard storyboard, int clipIndex, QPoint[] points) {
        return ClipUtilsKt.setCurveSpeedPoints(getClip(storyboard, clipIndex), points);
    }

    public static LayerInfo getClipKeyFrameTrack(QStoryboard storyboard, int index) {
        // Same path as getClipFrameData, after the clip is looked up by index.
        return getClipFrameData(getClip(storyboard, index));
    }

    public static int applyClipTransform(QStoryboard storyboard, int index, int width) {
        // width goes to ClipUtilsKt.moveClip together with the storyboard and the clip.
        return ClipUtilsKt.moveClip(storyboard, getClip(storyboard, index), width);
    }

    public static QEffect.QGalbeRioParam getGalbeRioParam(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getGalbeRioParam(getClip(storyboard, index), 42);
    }

    public static int applyClipWithoutTransition(QStoryboard storyboard, ClipModelV2 clipModel, int dstPos) {
        // Returns 2 for a null model; the rest matches insertClip, including calcTransitionRange
        // on success with the cover shift.
        if(null == clipModel) {
            return 2;
        }
        ClipUtilsKt.InsertResult result = ClipUtilsKt.insertClip(storyboard, clipModel, dstPos);
        if(null == result.clip) {
            return result.code;
        }
        if(result.code == 0) {
            if(ThemeUtil.getCover(storyboard) != null) {
                dstPos += 1;
            }
            ClipUtilsKt.calcTransitionRange(clipModel.getKeyframeSet(), storyboard, dstPos);
        }
        AppLogger.log(TAG, "insertClip iRes=" + result.code);
        return result.code;
    }

    public static int setClipSpeed(QStoryboard storyboard, int index, Float speed) {
        return ClipUtilsKt.setSpeed(getClip(storyboard, index), speed);
    }

    public static boolean setClipEnabled(QStoryboard storyboard, int index, boolean locked) {
        return ClipUtilsKt.setClipEnabled(getClip(storyboard, index), locked);
    }

    public static boolean isClipValid(QStoryboard storyboard, int index, boolean checkSource) {
        return ClipUtilsKt.isClipValid(getClip(storyboard, index), checkSource);
    }

    public static int setCameraTrack(QStoryboard storyboard, int index, QRange range, CameraTrackUserDataModel userDataModel, List<KeyAttributeInfo> shiftXList, List<KeyAttributeInfo> shiftYList) {
        // Passes the fixed flags true, false, true ahead of the range, user data and the two shift
        // lists.
        return ClipUtilsKt.addCameraTrackEffect(getClip(storyboard, index), true, false, true, range, userDataModel, shiftXList, shiftYList);
    }

    public static int setClipChroma(QStoryboard storyboard, int index, ClipChromaInfo chromaInfo, int flagu) {
        return ClipUtilsKt.setChromaEffect(getClip(storyboard, index), chromaInfo, flagu);
    }

    public static VeMSize getClipSize(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getVeSize(getClip(storyboard, index));
    }

    public static TrackGroup getClipBaseTrack(QStoryboard storyboard, int index) {
        // Same call as getEffectTrack.
        return ClipUtilsKt.getEffect2Model(getClip(storyboard, index));
    }

    public static int addClipEffects(QStoryboard storyboard, int clipIndex, EffectSegment[] clipEffect) {
        return ClipUtilsKt.resetTransformEffect(getClip(storyboard, clipIndex), clipEffect);
    }

    /**
     * Inserts a duplicate of the clip right after it.
     */
    public static boolean duplicateClipAfter(QStoryboard storyboard, int index) {
        return ClipUtilsKt.insertClipAt(storyboard, duplicateClip(getClip(storyboard, index)), index + 1) == 0;
    }

    public static int setClipFlag(QStoryboard storyboard, int index, boolean enabled) {
        return ClipUtilsKt.setReversedFlag(getClip(storyboard, index), enabled);
    }

    public static String getClipId(QClip clip) {
        // Reads property 12348 as a String, the value checkClipTag compares against; a null clip
        // throws.
        return (String) clip.getProperty(12348);
    }

    public static VeRange getClipRange(QStoryboard storyboard, String uniqueId, int type) {
        // type serves as the clip index for both getClipStart and getClipEnd; start 1000 and end
        // 4000 give VeRange(1000, 3000).
        int start = ClipUtilsKt.getClipStart(storyboard, type);
        return new VeRange(start, ClipUtilsKt.getClipEnd(storyboard, type) - start);
    }

    public static EffectSegment[] getClipEffectSegments(QClip clip, int groupId, long layerId) {
        return ClipUtilsKt.getEffectProperties(clip, groupId, layerId);
    }

    public static ClipPosition getClipPosition(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getClipPositionByTime(storyboard, index);
    }

    public static EffectSegment[] getClipSubEffectSegments(QClip clip, int groupId, long layerId) {
        // Same call as getClipEffectSegments.
        return ClipUtilsKt.getEffectProperties(clip, groupId, layerId);
    }

    public static ArrayList<String> getClipFilePaths(QStoryboard storyboard) {
        return ClipUtilsKt.getClipSources(storyboard);
    }

    public static ArrayList<String> getClipTemplatePaths(QStoryboard storyboard) {
        return ClipUtilsKt.getTransitionTemplates(storyboard);
    }

    public static int getClipTime(QStoryboard storyboard, int index) {
        // Same getClipStart lookup that isTrailingBlackFrame and findClipPosition use.
        return ClipUtilsKt.getClipStart(storyboard, index);
    }

    public static int getClipEndTime(QStoryboard storyboard, int index) {
        return ClipUtilsKt.getClipEnd(storyboard, index);
    }

    public static int insertClipAt(QStoryboard storyboard, QClip clip, int index) {
        return ClipUtilsKt.insertClipAt(storyboard, clip, index);
    }

    public static boolean isStoryboardReady(QStoryboard storyboard) {
        // Same call as isStoryboardValid.
        return ClipUtilsKt.isUniformSize(storyboard);
    }

    public static QClip createClip(String path) {
        return ClipUtilsKt.createClip(path);
    }

    public static int setClipTemplate(QClip clip, String templatePath, int flagu) {
        return ClipUtilsKt.setTransitionTemplate(clip, templatePath, flagu);
    }
}
