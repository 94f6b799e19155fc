/*
 * Keeps a cached list of clip models that mirrors the engine's storyboard and answers timeline
 * questions about it for the ClipAPI interface. The list is loaded from the storyboard by the
 * constructor and clearClips, and onRefreshData patches it from the modify records of each
 * successful operation. Most position queries build a combined sequence: the theme's first clip,
 * then the cached clips, then the theme's current clip. They walk that sequence adding each
 * entry's timeline length, minus its keyframe set's midPoint, minus the previous entry's outPoint.
 * Other methods look up a storyboard clip by index and forward it to EffectDao, StoryboardClips
 * and related helpers, and the synchronized methods share this object's monitor.
 */
package engine.clip;

import android.text.TextUtils;
import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.kit.ClipAttributeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.effect3.EffectDao;
import app.effect3.StoryboardClips;

import app.effect4.ClipUtilsKt;
import app.effect4.PipClipUtils;

import app.clip.ClipPosition;
import app.clip.LayerInfo;

import app.effect.model.EffectSegment;

import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QSceneClip;
import jallarix.engine.storyboard.QStoryboard;

public class ClipManager implements ClipAPI {
    /**
     * Source of the storyboard, theme and clip API that every query reads; it is assigned before
     * clearClips runs because that call reads the storyboard from it.
     */
    public final IEngine engine;
    /**
     * Cached clip models in storyboard order, without theme clips; onRefreshData may replace this
     * field with the list the storyboard loader returns.
     */
    public List<ClipModelV2> clips;

    public ClipManager(IEngine engine) {
        this.clips = new ArrayList<>();
        this.engine = engine;
        // The list object must already exist because clearClips clears and refills it in place.
        clearClips();
    }

    @Override
    public synchronized VeMSize getClipSize(int index) {
        // The index is passed unchanged, so it addresses the storyboard directly rather than the
        // combined sequence.
        return StoryboardClips.getClipSize(engine.getStoryboard(), index);
    }

    @Override
    public synchronized ClipPosition getEffectByClipId(long gSrc) {
        ClipPosition position;
        QStoryboard storyboard = engine.getStoryboard();
        // Without a storyboard there is no duration to test against, so the result is UNKNOWN with
        // sourceIndex left at its default.
        if (storyboard == null) {
            position = new ClipPosition();
            position.clipType = ClipModelV2.ClipType.UNKNOWN;
            return position;
        }
        return getTrimInfo(gSrc, storyboard.getDuration());
    }

    @Override
    public EffectSegment[] getClipInfos(boolean b) {
        // Passes no storyboard, a fixed -10 and one of two constants chosen by the flag straight
        // to StoryboardClips.
        return StoryboardClips.getClipEffectSegments(null, -10, b ? 5404319552844595212L : 5404319552844595213L);
    }

    /**
     * Returns true only when the engine's clip list is non-empty and its last entry is an end-film
     * clip; a missing engine, clip API, list or last entry gives false.
     */
    @Override
    public boolean isEmpty() {
        if (engine != null && (engine.getClipApi() == null || engine.getClipApi().getClipList() == null) == false) {
            int size = engine.getClipApi().getClipList().size();
            // Returning here keeps get(size - 1) from being reached with -1.
            if (size == 0) {
                return false;
            }
            ClipModelV2 lastClip = engine.getClipApi().getClipList().get(size - 1);
            if (lastClip == null) {
                return false;
            }
            return lastClip.isEndFilmClip();
        } else {
            return false;
        }
    }

    /**
     * Reads the storyboard clip at index and returns what EffectDao.getAudioVolume reports for it,
     * with toIndex as the second argument; the storyboard must be non-null.
     */
    @Override
    public int swapClips(int index, int toIndex) {
        return EffectDao.getAudioVolume(engine.getStoryboard().getClip(index), toIndex);
    }

    /**
     * True only when index is the last position of the engine's clip list, for example 2 in a
     * three-clip list; every other index gives false.
     */
    @Override
    public boolean hasClipAt(int index) {
        if (engine != null && (engine.getClipApi() == null || engine.getClipApi().getClipList() == null) == false) {
            return index == engine.getClipApi().getClipList().size() - 1;
        } else {
            return false;
        }
    }

    /**
     * oldPos is passed before newStart when forwarding to EffectDao, so the argument order differs
     * from this method's parameters.
     */
    @Override
    public EffectPosInfo getEffectPosInfo(int index, int newStart, int oldPos, int newDuration) {
        return EffectDao.getClipEffectPosInfo(engine.getStoryboard().getClip(index), oldPos, newStart, newDuration);
    }
    /**
     * Returns one past the start time of entry i in the combined sequence. Example: A (length
     * 1000, midPoint 200, outPoint 100) then B at i=1 gives start 1000-200-0 = 800, so the result
     * is 801. An i beyond the sequence sums every entry.
     */
    @Override
    public synchronized int getClipIndexByPos(int i) {
        int start = 0;
        int trimLength = 0;
        int trimTail = 0;// 修剪尾巴
        List<ClipModelV2> allClips = new ArrayList<>();
        // When a theme first clip exists it takes combined index 0, so combined indices are one
        // higher than getClipList indices.
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int count = allClips.size();
        for (int index = 0; index < count; index++) {
            ClipModelV2 clip = allClips.get(index);
            if ((i) != index) {
                start += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - trimTail;
                trimTail = clip.getKeyframeSet().outPoint;
            } else {
                // The theme end clip's start is pulled back by its own midPoint, the same
                // adjustment getTrimInfo makes.
                if (themeEndClip != null && index == (count - 1)) {
                    start -= clip.getKeyframeSet().midPoint;
                }
                break;
            }
        }
        return start + 1;
    }

    /**
     * Returns a new list on each call, so reordering it leaves the cache alone, though the clip
     * objects inside are the same instances.
     */
    @Override
    public synchronized List<ClipModelV2> getAllClips() {
        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        return allClips;
    }

    /**
     * Searches the cached list only, so theme clips are never returned. Clips with an empty id are
     * skipped, a missing or null uuid yields null, and the first match wins if ids repeat.
     */
    @Override
    public synchronized ClipModelV2 getClipByUuid(String uuid) {
        for (ClipModelV2 model : clips) {
            if (!TextUtils.isEmpty(model.getUniqueId()) && model .getUniqueId().equals(uuid)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Finds which entry of the combined sequence covers time trimStart; trimEnd acts as the total
     * duration and is used only in the guard. A negative start, an empty clip list (even with
     * theme clips), a non-positive end or a start past the end give UNKNOWN.
     */
    @Override
    public ClipPosition getTrimInfo(long trimStart, long trimEnd) {
        ClipPosition position = new ClipPosition();
        if ((trimStart < 0 || getClipList().size() < 1 || trimEnd <= 0) || (trimStart > trimEnd)) {
            position.clipType = ClipModelV2.ClipType.UNKNOWN;
            return position;
        }

        int offset = 0; //偏移量（减去之前裁剪段的inpoint和outpoint）
        int compensation = 0;//补偿（前一段或下一段裁剪的inpoint）

        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int size = allClips.size();
        // Stays -1 when no entry contains trimStart, which leads to BLACK_FRAME or UNKNOWN below.
        int sourceIndex = -1;
        int checkStartPosition = 0;// 计算trimStart
        int checkEndPosition = 0;
        boolean isBlackFrame = false;// 判断是否是黑帧
        // Example without a theme: A (length 1000, midPoint 200, outPoint 100) spans 0 to 800, and
        // B (length 800, midPoint 0) spans 800 to 800+800-100 = 1500. A trimStart of 850, or
        // exactly 800, gives index 1.
        for (int i = 0; i < size; i++) {
            ClipModelV2 clip = allClips.get(i);
            // For the theme end clip the start is moved back by its midPoint before testing.
            if ((themeEndClip != null) && (i == (size - 1))) {
                checkStartPosition -= clip.getKeyframeSet().midPoint;
            }

            // Running end of the current entry, built with the same increment that later advances
            // checkStartPosition.
            checkEndPosition += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - offset;
            int nextIndex = i + 1;
            // Applies only with a theme end clip: the second-to-last entry's end is reduced by the
            // next entry's midPoint, and the last entry's by its own outPoint. Otherwise
            // compensation stays 0.
            if ((themeEndClip != null) && (i == (size - 2)) && (nextIndex < size)) {
                compensation = allClips.get(nextIndex).getKeyframeSet().midPoint;
            } else if ((themeEndClip != null) && (i == (size - 1))) {
                compensation = clip.getKeyframeSet().outPoint;
            }
            int clipEnd = checkEndPosition - compensation;
            boolean rightInPoint = false;
            // The last entry uses an inclusive end, so a time exactly at the final boundary still
            // matches; earlier entries use an exclusive end, so a boundary time goes to the next
            // entry.
            if (trimStart >= checkStartPosition && ((i == (size - 1)) && trimStart <= clipEnd)) {
                rightInPoint = true;
            } else if (trimStart >= checkStartPosition && i < size - 1 && trimStart < clipEnd) {
                rightInPoint = true;
            }
            if (rightInPoint) {
                sourceIndex = i;
                break;
            }
            // Only the last entry can flag a black frame, meaning trimStart lies beyond every
            // entry yet passed the trimEnd guard.
            if (i == (size - 1)) {
                if (clipEnd < trimStart) {
                    isBlackFrame = true;
                }
            }
            checkStartPosition = checkStartPosition + clip.getTimelineLength() - clip.getKeyframeSet().midPoint - offset;
            // Remembered so the next entry's span is reduced by this entry's outPoint.
            offset = clip.getKeyframeSet().outPoint;
        }
        // Combined index 0 is THEME_START only when a theme first clip exists, and the last
        // combined index is THEME_END only with a theme end clip; any other hit is a regular clip.
        if (sourceIndex < 0) {
            if (isBlackFrame) {
                position.clipType = ClipModelV2.ClipType.BLACK_FRAME;
                return position;
            }
            position.clipType = ClipModelV2.ClipType.UNKNOWN;
            return position;
        } else if (sourceIndex == 0 && themeStartClip != null) {
            position.clipType = ClipModelV2.ClipType.THEME_START;
        } else if ((sourceIndex >= (allClips.size() - 1)) && (themeEndClip != null)) {
            position.clipType = ClipModelV2.ClipType.THEME_END;
        } else {
            position.clipType = ClipModelV2.ClipType.NORMAL;
        }

        //获取当前片段位置
        if (position.clipType == ClipModelV2.ClipType.NORMAL) {
            // Converts the combined index back to a cached-list index by dropping the theme start
            // slot, so combined 2 with a theme start becomes clip 1.
            if (themeStartClip == null) {
                position.sourceIndex = sourceIndex;
            } else {
                position.sourceIndex = sourceIndex - 1;
            }

            // keep the index inside the clip list
            if (position.sourceIndex >= getClipList().size()) {
                position.sourceIndex = (getClipList().size()) - 1;
            }
        }
        // Logs only classified outcomes; the early UNKNOWN and BLACK_FRAME returns skip it.
        Log.d("Casey", "getClipPosition=" + position.clipType + ",index=" + position.sourceIndex);
        return position;
    }

    /**
     * Same argument reordering as getEffectPosInfo: oldPos precedes newStart in the EffectDao
     * call.
     */
    @Override
    public EffectMaskInfo getClipMask(int index, int newStart, int oldPos, int newTrimEnd) {
        return EffectDao.getClipMaskInfo(engine.getStoryboard().getClip(index), oldPos, newStart, newTrimEnd);
    }

    /**
     * Returns the end time of entry i in the combined sequence. The running sum includes entry i
     * itself, then trimHead trims it when the theme end clip follows or i is that clip. Example: A
     * (1000, midPoint 200, outPoint 100) and B (800, midPoint 0) with no theme give 800 for i=0
     * and 1500 for i=1; an out-of-range i returns the total.
     */
    @Override
    public synchronized int getGroupClipCount(int i) {
        int ret = 0;
        int trimTail = 0;// 修剪尾巴
        int trimHead = 0;
        int index = 0;
        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int size = allClips.size();
        while (index < size) {
            ClipModelV2 clip = allClips.get(index);
            ret += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - trimTail;
            if (i == index) {
                int nextIndex = index + 1;
                if ((themeEndClip != null) && (index == (size - 2)) && (nextIndex < size)) {
                    trimHead = allClips.get(nextIndex).getKeyframeSet().midPoint;
                } else if ((themeEndClip != null) && (index == (size - 1))) {
                    trimHead = clip.getKeyframeSet().outPoint;
                }
                ret = ret - trimHead;
                break;
            }
            trimTail = clip.getKeyframeSet().outPoint;
            index++;
        }
        return ret;
    }


    /**
     * Treats the argument as a timeline time and maps the located entry to a clip: a cached clip
     * for NORMAL, the theme's first or current clip for the theme cases, and null for UNKNOWN or
     * BLACK_FRAME.
     */
    @Override
    public synchronized ClipModelV2 getClipById(long totalDur) {
        ClipPosition clipPosition = getEffectByClipId(totalDur);
        Integer position = clipPosition.sourceIndex;
        if (clipPosition.clipType == ClipModelV2.ClipType.NORMAL) {
            // getTrimInfo has already converted sourceIndex to a cached-list index and capped it
            // at the list's last index.
            return clips.get(position);
        } else if (clipPosition.clipType == ClipModelV2.ClipType.THEME_START) {
            return engine.getTheme().getFirstClip();
        } else if (clipPosition.clipType == ClipModelV2.ClipType.THEME_END) {
            return engine.getTheme().getCurrentClip();
        } else {
            return null;
        }
    }

    /**
     * Builds one model for each element of the scene clip at index, and returns an empty list when
     * there is no scene clip.
     */
    @Override
    public List<ClipModelV2> getClipsByGroup(int index) {
        List<ClipModelV2> sceneClips = new ArrayList<>();
        QSceneClip sceneClip = PipClipUtils.getSceneClip(engine.getStoryboard(), index);
        if (sceneClip == null) {
            return sceneClips;
        }
        int elementCount = sceneClip.getElementCount();
        for (int element = 0; element < elementCount; element++) {
            // each element source is loaded into its own storyboard
            QStoryboard storyboard = new QStoryboard();
            // A zero return counts as success. Failed elements are skipped, so the result can be
            // shorter than the element count, and only each element storyboard's first clip is
            // modeled.
            if (sceneClip.getElementSource(element, storyboard) == 0) {
                sceneClips.add(ClipUtilsKt.buildClipModel(storyboard, storyboard.getClip(0), 0));
            }
        }
        return sceneClips;
    }

    /**
     * Like getClipById but yields a clip only for NORMAL, so theme clips and black frames give
     * null.
     */
    @Override
    public synchronized ClipModelV2 findClip(long totalDur) {
        ClipModelV2 ret = null;

        ClipPosition clipPosition = getEffectByClipId(totalDur);
        Integer position = clipPosition.sourceIndex;
        if (clipPosition.clipType == ClipModelV2.ClipType.NORMAL) {
            ret = clips.get(position);
        }

        return ret;
    }

    /**
     * Writes each cached clip's attributes onto the storyboard clip at the same index i, so cached
     * order must line up with storyboard order. This method is not synchronized.
     */
    @Override
    public void refreshClips() {
        List<ClipModelV2> clipModelV2List = getClipList();
        for (int i = 0; i < clipModelV2List.size(); i++) {
            QClip qClip = engine.getStoryboard().getClip(i);
            ClipAttributeUtils.saveClipAttribute(clipModelV2List.get(i).getAttributes(), qClip);
        }
    }

    /**
     * Returns the live cached list, not a copy; changes made through it alter what every position
     * query reads.
     */
    @Override
    public synchronized List<ClipModelV2> getClipList() {
        return clips;
    }

    /**
     * Returns a copy of the cached clips with the first end-film clip removed; any later end-film
     * clips stay. The copy is a LinkedList, so access by index walks the list.
     */
    @Override
    public synchronized List<ClipModelV2> getSelectedClips() {
        List<ClipModelV2> list = new LinkedList<>();
        list.addAll(clips);
        ClipModelV2 temp = null;
        for (ClipModelV2 item : list) {
            if (item.isEndFilmClip()) {
                temp = item;
                break;
            }
        }
        if (temp != null) {
            list.remove(temp);
        }
        return list;
    }

    /**
     * True only when path is non-empty and equals the unique id of the last clip in the engine's
     * clip list; earlier clips are not checked.
     */
    @Override
    public boolean containsClipPath(String path) {
        if (engine != null && (engine.getClipApi() == null || engine.getClipApi().getClipList() == null) == false && !TextUtils.isEmpty(path)) {
            List<ClipModelV2> clips = engine.getClipApi().getClipList();
            if (clips.isEmpty()) {
                return false;
            } else {
                ClipModelV2 lastClip = clips.get(clips.size() - 1);
                if (lastClip == null) {
                    return false;
                }
                return path.equals(lastClip.getUniqueId());
            }
        } else {
            return false;
        }
    }

    /**
     * Delegates to getClipIndexByPath, so the same unique-id match and the same -1 for not found
     * apply.
     */
    @Override
    public synchronized int getClipIndexByFile(String uniqueId) {
        return getClipIndexByPath(uniqueId);
    }

    /** The storyboard time at which the clip with this unique id starts (0 when not found). */
    public synchronized int getClipStartById(String path) {
        QStoryboard storyboard = engine.getStoryboard();
        // The index given to getClipStart counts the theme first clip, so the cached index is
        // shifted by one when it exists.
        int offset = engine.getTheme().getFirstClip() != null ? 1 : 0;
        int clipIndex = getClipIndexByPath(path);
        // An unknown id returns 0, the same value as a clip that starts at time 0.
        if (clipIndex < 0) {
            return 0;
        }
        return ClipUtilsKt.getClipStart(storyboard, clipIndex + offset);
    }


    /**
     * Returns whether any effect from the listed groups has a destination position within the
     * clip's time span, both ends inclusive; nothing here edits the cached list.
     */
    @Override
    public boolean removeClip(ClipModelV2 clipModel) {
        // Holds the clip's start time from getClipStartById, not an index; an unknown id gives 0.
        int clipIndex = getClipStartById(clipModel.getUniqueId());
        int duration = clipModel.getTimelineLength();
        ArrayList<EffectDataModel> allEffects = new ArrayList<EffectDataModel>();
        allEffects.addAll(EffectDao.getEffectList(engine.getStoryboard(), 20));
        allEffects.addAll(EffectDao.getEffectList(engine.getStoryboard(), 3));
        allEffects.addAll(EffectDao.getEffectList(engine.getStoryboard(), 6));
        allEffects.addAll(EffectDao.getEffectList(engine.getStoryboard(), 8));
        allEffects.addAll(EffectDao.getEffectList(engine.getStoryboard(), 40));

        for (EffectDataModel item : allEffects) {
            int position = item.getDestVeRange().getPosition();
            // Example: a clip starting at 800 with timeline length 700 matches effects at
            // positions 800 through 1500.
            if (position >= clipIndex && position <= (clipIndex + duration)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the cached-list index of the first clip whose non-empty unique id equals path, or
     * -1; theme clips are not searched, so the index is relative to getClipList.
     */
    @Override
    public synchronized int getClipIndexByPath(String path) {
        int index = 0;
        for (ClipModelV2 clip : clips) {
            if (!TextUtils.isEmpty(clip.getUniqueId()) && clip.getUniqueId().equals(path)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Same walk as getClipIndexByPos, but the target entry is matched by unique id, theme clips
     * included; the result is the start time plus one. An unmatched key walks the whole sequence
     * and returns the total plus one.
     */
    @Override
    public synchronized int getClipIndexByType(String clipIdentityKey) {
        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int size = allClips.size();

        int start = 0;
        int index = 0;
        int trimTail = 0;// 修剪尾巴
        while (index < size) {
            ClipModelV2 clip = allClips.get(index);
            if (clip.getUniqueId() != null && clip.getUniqueId().equals(clipIdentityKey)) {
                if ((themeEndClip != null) && (index == (size - 1))) {
                    start -= clip.getKeyframeSet().midPoint;
                }
                break;
            }
            start += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - trimTail;
            trimTail = clip.getKeyframeSet().outPoint;
            index++;
        }
        return (start + 1);
    }

    /**
     * Start time of the entry with this unique id, without the +1 that getClipIndexByType adds;
     * getClipIndexByTitle depends on this raw value. This method is not synchronized.
     */
    @Override
    public int getClipIndexByTag(String tag) {
        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int size = allClips.size();

        int start = 0;
        int index = 0;
        int trimTail = 0;// 修剪尾巴
        while (index < size) {
            ClipModelV2 clip = allClips.get(index);
            if (clip.getUniqueId() != null && clip.getUniqueId().equals(tag)) {
                if ((themeEndClip != null) && (index == (size - 1))) {
                    start -= clip.getKeyframeSet().midPoint;
                }
                break;
            }
            start += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - trimTail;
            trimTail = clip.getKeyframeSet().outPoint;
            index++;
        }
        return start;
    }

    /**
     * Reloads the cache from the storyboard and refills the existing list object, so references
     * obtained from getClipList stay attached to it.
     */
    @Override
    public synchronized void clearClips() {
        // The models are loaded before clearing, so a failing load leaves the old cache intact.
        LinkedList<ClipModelV2> clipModels = StoryboardClips.getAllClipModels(engine.getStoryboard());
        clips.clear();
        clips.addAll(clipModels);
    }

    /**
     * Applies a successful operation's modify records in two passes: clip changes first, then
     * keyframe data from effect maps. A failed operation or a null modify list leaves the cache
     * untouched.
     */
    @Override
    public synchronized void onRefreshData(BaseOperate operate) {
        if (!operate.isSucceeded()) {
            return;
        }
        List<BaseOperate.Modify> modifyList = operate.getModifyList();
        if (modifyList == null) {
            return;
        }
        for (BaseOperate.Modify modify : modifyList) { // clip
            if (!(modify instanceof BaseOperate.ClipModify)) {
                continue;
            }
            // A reload replaces the whole cache and ends the clip pass, so later clip records in
            // the same list are skipped; the effect map pass still runs.
            if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD) {
                Log.d("clip:", "handel ModifyType.MODIFY_TYPE_NEED_RELOAD");
                this.clips = StoryboardClips.getAllClipModels(engine.getStoryboard());
                break;
            }
            // ITEM records update only their first clip by unique id, then pass through the checks
            // below without matching another branch.
            if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_ITEM && ((BaseOperate.ClipModify) modify).clips != null && ((BaseOperate.ClipModify) modify).clips.size() > 0) {
                updateClipInList(((BaseOperate.ClipModify) modify).clips.get(0));
            }
            BaseOperate.ClipModify clipModify = (BaseOperate.ClipModify) modify;
            // SORT records work from position and clipIndex, so they are the only type let through
            // with a null clip list.
            if (clipModify.clips == null && modify.type != BaseOperate.ModifyType.MODIFY_TYPE_SORT) {
                continue;
            }
            if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_ADD) {
                Log.d("clip:", "handel ModifyType.MODIFY_TYPE_ADD");
                // The insert position must be within 0..size inclusive; an out-of-range position
                // falls back to a full reload instead of throwing.
                if (clipModify.position >= 0 && clipModify.position <= clips.size()) {
                    this.clips.addAll(clipModify.position, clipModify.clips);
                } else {
                    this.clips = StoryboardClips.getAllClipModels(engine.getStoryboard());
                }
            } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_DEL) {
                Log.d("clip:", "handel ModifyType.MODIFY_TYPE_DEL");
                // Matches are collected first and removed afterwards, because removing from clips
                // while iterating it would throw ConcurrentModificationException. Every cached
                // clip sharing an id is removed.
                List<ClipModelV2> removeClip = new ArrayList<>();
                for (ClipModelV2 itemRemove : clipModify.clips) {
                    for (ClipModelV2 itemTemp : clips) {
                        if (itemTemp.getUniqueId() != null && itemTemp.getUniqueId().equals(itemRemove.getUniqueId())) {
                            removeClip.add(itemTemp);
                        }
                    }
                }
                this.clips.removeAll(removeClip);
            } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_UPDATE) {
                Log.d("clip:", "handel ModifyType.MODIFY_TYPE_UPDATE");
                // Copies the update into every cached clip with the same id; clips without an id
                // are skipped.
                for (ClipModelV2 itemUpdate : clipModify.clips) {
                    for (ClipModelV2 itemTemp : clips) {
                        if (itemTemp.getUniqueId() == null) {
                            continue;
                        }
                        if (itemTemp.getUniqueId().equals(itemUpdate.getUniqueId())) {
                            itemTemp.copyFrom(itemUpdate);
                        }
                    }
                }
            } else if (modify.type == BaseOperate.ModifyType.MODIFY_TYPE_SORT) {
                Log.d("clip:", "handel ModifyType.MODIFY_TYPE_SORT");
                // Takes the clip out at position, then reinserts it at clipIndex measured on the
                // shortened list; moving 0 to 2 in [A,B,C] gives [B,C,A]. If clipIndex is out of
                // range the clip stays removed, and an invalid position throws
                // IndexOutOfBoundsException.
                ClipModelV2 tempClip = clips.remove(modify.position);
                if (((BaseOperate.ClipModify) modify).clipIndex <= clips.size() && ((BaseOperate.ClipModify) modify).clipIndex >= 0) {
                    clips.add(((BaseOperate.ClipModify) modify).clipIndex, tempClip);
                }
            }
        }

        // Each effect map is keyed by clip unique id. Its LayerInfo is copied into that clip's
        // keyframe set, and unknown ids or null values are skipped.
        for (BaseOperate.Modify modify : modifyList) {
            if (!(modify instanceof BaseOperate.EffectMapModify)) {
                continue;
            } else {
                HashMap<String, LayerInfo> tmpMap = ((BaseOperate.EffectMapModify) modify).effectMap;
                if (tmpMap == null) {
                    // A null map returns from the whole method, so later effect map records are
                    // not applied.
                    return;
                }
                for (String key : tmpMap.keySet()) {
                    ClipModelV2 tempClip = getClipByUuid(key);
                    LayerInfo effect = tmpMap.get(key);
                    if (tempClip != null && effect != null) {
                        tempClip.getKeyframeSet().copyFrom(effect);
                    }
                }
            }
        }
    }

    /**
     * End time minus start time of the entry with this id, which is its span after the midPoint
     * and outPoint adjustments. Example: a first clip A (1000, midPoint 200) with no theme gives
     * 800 - 0 = 800, and an unknown id gives total minus total, 0.
     */
    @Override
    public int getClipIndexByTitle(String title) {
        return getClipPosition(title) - getClipIndexByTag(title);
    }

    /**
     * Returns the theme's first clip, which may be null, as the null checks in the other methods
     * allow.
     */
    @Override
    public ClipModelV2 getLastClip() {
        return engine.getTheme().getFirstClip();
    }

    /**
     * Copies data into every cached clip with the same unique id; null data is ignored. It is not
     * synchronized itself, but onRefreshData calls it while holding the monitor.
     */
    public final void updateClipInList(ClipModelV2 data) {
        if (data == null) {
            return;
        }
        for (ClipModelV2 item : this.clips) {
            if (item != null && item.getUniqueId() != null && item.getUniqueId().equals(data.getUniqueId())) {
                item.copyFrom(data);
            }
        }
    }

    /**
     * End time of the entry with this unique id, computed like getGroupClipCount but matched by
     * id; the total of all entries is returned when no id matches.
     */
    @Override
    public synchronized int getClipPosition(String title) {
        int ret = 0;
        int trimTail = 0;// 修剪尾巴
        int trimHead = 0;
        int index = 0;
        List<ClipModelV2> allClips = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            allClips.add(themeStartClip);
        }
        allClips.addAll(getClipList());
        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();
        if (themeEndClip != null) {
            allClips.add(themeEndClip);
        }
        int size = allClips.size();
        while (index < size) {
            ClipModelV2 clip = allClips.get(index);
            ret += clip.getTimelineLength() - clip.getKeyframeSet().midPoint - trimTail;
            if (clip.getUniqueId() != null && clip.getUniqueId().equals(title)) {
                int nextIndex = index + 1;

                if ((themeEndClip != null) && (index == (size - 2)) && (nextIndex < size)) {
                    trimHead = allClips.get(nextIndex).getKeyframeSet().midPoint;
                } else if ((themeEndClip != null) && (index == (size - 1))) {
                    trimHead = clip.getKeyframeSet().outPoint;
                }
                ret = ret - trimHead;
                break;
            }
            trimTail = clip.getKeyframeSet().outPoint;
            index++;
        }

        return ret;
    }

    /**
     * Same computation as getClipIndexByPos: one past the start time of combined entry i, with the
     * theme end clip moved back by its midPoint. This method is not synchronized.
     */
    @Override
    public int getClipLayer(int i) {
        int result = 0;
        int str = 0;
        int preEnd = 0;

        List<ClipModelV2> list = new ArrayList<>();
        ClipModelV2 themeStartClip = engine.getTheme().getFirstClip();
        if (themeStartClip != null) {
            list.add(themeStartClip);
        }

        list.addAll(getClipList());

        ClipModelV2 themeEndClip = engine.getTheme().getCurrentClip();

        if (themeEndClip != null) {
            list.add(themeEndClip);
        }

        int size = list.size();
        while (str < size) {
            ClipModelV2 clipModelV2 = list.get(str);
            if (i != str) {
                result += clipModelV2.getTimelineLength() - clipModelV2.getKeyframeSet().midPoint -
                        preEnd;
                preEnd = clipModelV2.getKeyframeSet().outPoint;
            } else {
                if ((themeEndClip != null) && (str == (size - 1))) {
                    result -= clipModelV2.getKeyframeSet().midPoint;
                }
                break;
            }
            str++;
        }
        return (result + 1);
    }

    /**
     * True when time i lies after the end of the last regular clip, or after that end plus the
     * theme end clip's length when there is one. Example: a last clip ending at 1500 and a theme
     * end of length 300 give true only for i above 1800.
     */
    @Override
    public boolean isClipSelected(int i) {
        if (engine != null && (engine.getClipApi() == null || engine.getClipApi().getClipList() == null) == false) {
            ClipModelV2 themeStart = engine.getTheme().getFirstClip();
            ClipModelV2 themeEnd = engine.getTheme().getCurrentClip();
            int clipSize = engine.getClipApi().getClipList().size();
            // Combined index of the last regular clip: the clip count itself when a theme first
            // clip occupies index 0, otherwise the count minus one.
            int lastIndex = themeStart != null ? clipSize : clipSize - 1;
            int duration = getGroupClipCount(lastIndex);
            if (themeEnd == null) {
                return i <= duration ? false : true;
            } else {
                // The theme end clip's whole timeline length is added here, without its midPoint
                // or outPoint adjustments.
                return i <= (duration = duration + themeEnd.getTimelineLength()) ? false : true;
            }
        } else {
            return false;
        }
    }

    /**
     * Forwards to EffectDao.getClipAttrValue with oldPos moved before newStart, as
     * getEffectPosInfo does.
     */
    @Override
    public int findClipIndex(int index, int newStart, int oldPos, int newDuration) {
        return EffectDao.getClipAttrValue(engine.getStoryboard().getClip(index), oldPos, newStart, newDuration);
    }
}
