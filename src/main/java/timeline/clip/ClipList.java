/*
 * Keeps an ordered, possibly null list of timeline clips plus a modified flag, and edits it by
 * index. Add, move, remove and set-fade-out raise the flag when the touched position is the lead
 * slot: index 1 if clip 0 is audio, otherwise index 0. A clip's group id doubles as its wanted
 * insert position, and the reindex methods rewrite group ids to match positions. Clips sharing an
 * effect name get their speed set to an occurrence count, the same pair removeClip hands to the
 * cache manager.
 */
package timeline.clip;

import com.dordeno.mobile.engine.model.TrimedClipItemDataModel;

import java.util.ArrayList;

import app.media3.FileSystemUtils;
import app.media3.RangeUtil;

import cache.CacheManager;

import app.EngineFacade;

import editmodel.TimelineClipData;

public class ClipList implements Cloneable {
    /**
     * The class itself only ever sets this to true; clearing it is left to callers through
     * setModified or direct field access.
     */
    public boolean          modified = false;
    public ArrayList<TimelineClipData> clips;

    /**
     * Sets the fade-in of the clip at index and returns true only if the value changed; an
     * out-of-range index or null slot returns false with nothing changed.
     */
    public boolean setClipAttribute(int index, int transLen)
    {
        TimelineClipData cd = getClip(index);
        if (cd != null)
        {
            if (cd.getFadeIn() != transLen)
            {
                cd.setFadeIn(transLen);
                return true;
            }
        }
        return false;
    }

    public boolean setClipFlag(int index, int flag)
    {
        // The flag is raised on the lead index even when the fade-out value below turns out
        // unchanged or the slot is null.
        if (size() > 0)
        {
            final TimelineClipData baseDataClip = getClip(0);
            if (baseDataClip != null)
            {
                boolean fs = (baseDataClip.isAudio() && index == 1);
                boolean rs = (!baseDataClip.isAudio() && index == 0);
                if (fs || rs)
                {
                    modified = true;
                }
            }
        }
        TimelineClipData cd       = getClip(index);
        // Returns true only when a clip exists at index and its fade-out actually changed.
        if (cd != null && cd.getFadeOut() != flag) {
            cd.setFadeOut(flag);
            return true;
        }
        return false;
    }

    // Marks the list modified when the index touches the first regular clip
    public void checkModified(int index)
    {
        if (size() > 0)
        {
            TimelineClipData fc = getClip(0);
            if (fc != null)
            {
                boolean fs = (fc.isAudio() && index == 1);
                boolean rs = (!fc.isAudio() && index == 0);
                if (fs || rs)
                {
                    modified = true;
                }
            }
        }
    }

    public boolean isFirstSpecial()
    {
        if (clips != null && clips.size() > 0)
        {
            TimelineClipData dataClip = clips.get(0);
            if (dataClip != null)
                return dataClip.isAudio();
        }
        return false;
    }

    @Override
    public ClipList clone() throws CloneNotSupportedException
    {
        // super.clone copies the flag and the list reference, so the list is replaced with clones
        // of each clip; edits to the copy then leave this list alone, and a null list comes back
        // empty.
        ClipList nc = (ClipList) super.clone();
        ArrayList<TimelineClipData> copy = new ArrayList<>();
        if (clips != null && clips.size() > 0)
        {
            for (TimelineClipData c : clips)
            {
                copy.add(c.clone());
            }
        }

        nc.clips = copy;
        return nc;
    }

    public int size()
    {
        return this.clips == null ? 0 : this.clips.size();
    }

    public int countActive()
    {
        int count = 0;
        if (this.clips != null && this.clips.size() > 0)
        {
            for (TimelineClipData clip : clips)
            {
                if (clip != null)
                {
                    if (!clip.isAudio()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public synchronized TimelineClipData getClip(int index)
    {
        if (clips == null || index < 0 || index >= clips.size())
            return null;
        TimelineClipData dataClip = null;
        try {
            dataClip = clips.get(index);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dataClip;
    }

    public void addClip(TimelineClipData clipData)
    {
        if (size() <= 0)
        {
            modified = true;
        }
        if (clips == null)
            clips = new ArrayList<>();

        // Group id picks the position: negative or beyond size appends, e.g. size 2 and group id 5
        // goes to index 2, while group id 0 goes to the front.
        if (clipData.getGroupId() < 0 || clipData.getGroupId() > clips.size())
        {
            clips.add(clipData);
        }
        else
        {
            clips.add(clipData.getGroupId(), clipData);
            if (size() > 0)
            {
                // Read after insertion, so with group id 0 the first clip here is the new clip
                // itself.
                TimelineClipData fc = getClip(0);
                if (fc != null)
                {
                    boolean fs = (fc.isAudio() && clipData.getGroupId() == 1);
                    boolean rs = (!fc.isAudio() && clipData.getGroupId() == 0);
                    if (fs || rs)
                    {
                        modified = true;
                    }
                }
            }
        }

    }

    public void insertClip(TimelineClipData clipData, int index)
    {
        if (clips == null)
            clips = new ArrayList<>();
        // No bounds check and no modified update; ArrayList.add throws IndexOutOfBoundsException
        // for an index below 0 or above size.
        clips.add(index, clipData);
    }

    public boolean moveClip(int startPosition, int endPosition)
    {
        if (clips == null || startPosition < 0 || startPosition >= clips.size() || endPosition < 0 || endPosition >= clips.size())
            return false;

        if (size() > 0)
        {
            TimelineClipData fc = getClip(0);
            if (fc != null)
            {
                // The lower end is tested because every slot between the two ends shifts; e.g.
                // with audio first, moving 3 to 1 tests 1 and marks the list.
                int positon = startPosition > endPosition ? endPosition : startPosition;
                boolean fs = (fc.isAudio() && positon == 1);
                boolean rs = (!fc.isAudio() && positon == 0);
                if (fs || rs)
                {
                    modified = true;
                }
            }
        }

        TimelineClipData clip = clips.get(startPosition);
        if (clip != null)
        {
            // Removing first then adding at endPosition leaves the clip exactly at endPosition,
            // e.g. moving 0 to 2 in A,B,C gives B,C,A.
            clips.remove(startPosition);
            clips.add(endPosition, clip);
        }
        return true;
    }

    public void clear()
    {
        if (clips == null)
            return;
        clips.clear();
    }

    public boolean removeClip(int index)
    {
        if (size() > 0)
        {
            TimelineClipData fc = getClip(0);
            if (fc != null)
            {
                boolean fs = (fc.isAudio() && index == 1);
                boolean rs = (!fc.isAudio() && index == 0);
                if (fs || rs)
                {
                    modified = true;
                }
            }
        }

        if (clips == null || index < 0 || index >= clips.size())
            return false;

        TimelineClipData clip = clips.get(index);        // param checked as legal
        if (clip != null)
        {
            // This speed and effect name are the pair updateIndices keeps as an occurrence count,
            // and they release the cache entry together before the clip leaves the list.
            int speed = clip.getSpeed();
            String effectName = clip.getEffectName();
            if (effectName != null)
                CacheManager.releaseCache(effectName, speed);
            clips.remove(index);
        }
        return true;
    }

    public void updateIndices()
    {
        if (clips == null)
            return;

        // Each clip with an effect name gets as speed the number of earlier clips with the same
        // name, e.g. names A,B,A,A give speeds 0,0,1,2; clips without a name keep their speed.
        for (int i = clips.size() - 1; i >= 0; i--)
        {
            TimelineClipData clip = clips.get(i);
            String effectName = clip.getEffectName();
            if (effectName != null)
            {
                // count earlier clips that share the same path
                int count = 0;
                for (int k = 0; k < i; k++)
                {
                    if (clips.size() > k)
                    {
                        String effectName2 = clips.get(k).getEffectName();
                        if (effectName2 != null)
                        {
                            if (effectName.equals(effectName2))
                            {
                                count++;
                            }
                        }
                    }
                }
                if (clip.getSpeed() != count)
                {
                    clip.setSpeed(count);
                }
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (clips != null)
        {
            for (TimelineClipData clipData : clips)
            {
                sb.append(clipData);
            }
        }

        return (sb.length() > 0) ? sb.toString() : super.toString();
    }

    public void reindexRange(int fromPos, int toPos)
    {
        int start, end;
        // Ends are ordered first, so reindexRange(5, 2) sets group ids 2 through 5 to their
        // positions, then refreshes speed counts over the whole list.
        if (fromPos > toPos)
        {
            start = toPos;
            end = fromPos;
        }
        else
        {
            start = fromPos;
            end = toPos;
        }
        for (int i = start; i <= end; i++)
        {
            TimelineClipData c = getClip(i);
            if (c != null)
                c.setGroupId(i);
        }
        updateIndices();
    }

    public void reindexFrom(int fromPos)
    {
        TimelineClipData clip = getClip(fromPos);
        if (clip == null)
            return;
        // Nothing happens unless a clip exists at fromPos, and that clip keeps its group id; each
        // later clip gets its position minus one, the position it would hold once the clip at
        // fromPos is taken out, e.g. fromPos 1 in a list of 4 sets indices 2 and 3 to 1 and 2.
        for (int i = fromPos + 1; i < size(); i++)
        {
            clip = getClip(i);
            if (clip != null)
                clip.setGroupId(i - 1);
        }
    }

    public void reindexAfter(int fromPos)
    {
        if (fromPos < 0)
        {
            return;
        }

        // Only clips after fromPos are touched, each set to its own position.
        for (int i = fromPos + 1; i < size(); i++)
        {
            TimelineClipData clip = getClip(i);
            if (clip != null)
            {
                clip.setGroupId(i);
            }
        }
    }

    public static TrimedClipItemDataModel toClipModel(TimelineClipData clipData)
    {
        // Null and audio clips give null, as does a clip whose effect-name file is missing unless
        // it is reversed.
        if (clipData != null && !clipData.isAudio())
        {
            String effectName = clipData.getEffectName();
            boolean isLocal = FileSystemUtils.fileExists(effectName);

            if (isLocal || clipData.isReversed())
            {
                TrimedClipItemDataModel model = new TrimedClipItemDataModel();
                model.rawFilePath = effectName;
                model.repeatCount = clipData.getRepeatCount();
                model.isImage = clipData.isImage();
                model.isTemp = isTempPath(effectName);
                model.fadeRange = RangeUtil.toVeRange(clipData.fadeRange);
                model.clipRange = RangeUtil.toVeRange(clipData.getClipRange());
                model.setPath(clipData.getPath());
                model.setTrimRange(clipData.getTrimRange());
                model.setLocked(clipData.isLocked());
                // For a reversed clip, short-circuiting skips the assignment and isInMediaDir
                // keeps the model's default; otherwise it records whether the path contains
                // ".media/", and originalPath is set only when it does not.
                if (!clipData.isReversed() && !(model.isInMediaDir = effectName.contains(".media/")))
                    model.originalPath = effectName;

                // Current millis plus group id, e.g. 1000 plus group id 3 gives 1003, so clips
                // converted in the same millisecond get distinct ids when their group ids differ.
                model.uniqueId = System.currentTimeMillis() + clipData.getGroupId();

                return model;
            }
        }
        return null;
    }

    public static boolean isTempPath(String mediaPath)
    {
        // A substring match on the engine's temp directory, not a prefix check, and only for a
        // file that exists.
        return FileSystemUtils.fileExists(mediaPath) && mediaPath.contains(EngineFacade.getVcmConfig().getTempDirPath());
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
}
