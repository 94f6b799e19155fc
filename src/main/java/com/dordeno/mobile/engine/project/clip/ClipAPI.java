/*
 * Declares how a workspace's clips are read and edited, with each clip exposed as a ClipModelV2.
 * Lookups cover index, uuid, unique id, path, file, title, tag, type, group and timeline position,
 * while swapClips, removeClip and clearClips change the list. Because it also extends
 * EngineRefreshDataListener, an implementation can be registered wherever that listener type is
 * accepted.
 */
package com.dordeno.mobile.engine.project.clip;

import androidx.annotation.Nullable;

import app.clip.ClipPosition;
import app.effect.model.EffectSegment;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.EngineRefreshDataListener;

import java.util.List;

public interface ClipAPI extends EngineRefreshDataListener {
    List<ClipModelV2> getAllClips();

    /**
     * Annotated Nullable, so check the result before use.
     */
    @Nullable
    ClipModelV2 getLastClip();

    int getClipIndexByType(String type);

    int getClipIndexByPath(String path);

    List<ClipModelV2> getSelectedClips();

    List<ClipModelV2> getClipsByGroup(int u3dGroup);

    int getClipPosition(String clipTitle);

    int getClipIndexByTitle(String title);

    int getClipIndexByTag(String datamodelFateTag);

    /**
     * Argument order is destination index first, then source index.
     */
    int swapClips(int dstIndex, int srcIndex);

    ClipModelV2 getClipByUuid(String uuid);

    /**
     * Takes a long, unlike the int-indexed lookups, and is Nullable, so check the result.
     */
    @Nullable
    ClipModelV2 findClip(long index);

    List<ClipModelV2> getClipList();

    void refreshClips();

    int findClipIndex(int groupId, int clipLayerId, int x, int y);

    int getGroupClipCount(int clipLayerId);

    boolean hasClipAt(int index);

    /**
     * Looks a clip up by a long unique id, which is separate from the uuid string used by
     * getClipByUuid.
     */
    ClipModelV2 getClipById(long uniqueId);

    int getClipIndexByFile(String uniqueId);

    ClipPosition getTrimInfo(long oldClipIndex, long clipIndex);

    boolean isClipSelected(int index);

    EffectPosInfo getEffectPosInfo(int srcPosX, int srcPosY, int dstWidth, int dstHeight);

    EffectMaskInfo getClipMask(int engineWidth, int engineHeight, int destWidth,int destHeight);

    ClipPosition getEffectByClipId(long clipId);

    EffectSegment[] getClipInfos(boolean isGStreamer);

    boolean containsClipPath(String mediaPath);

    void clearClips();

    VeMSize getClipSize(int index);

    boolean removeClip(ClipModelV2 clipModel);

    int getClipLayer(int index);

    int getClipIndexByPos(int timeStampInPrj);

    boolean isEmpty();
}
