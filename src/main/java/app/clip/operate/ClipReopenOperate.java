/*
 * Calls setActiveRange on the engine clip at index with an applyChanges flag and reports the
 * matching model update. executeSimple fetches the storyboard and calls applyToStoryboard. On
 * success, that method clones the model at index from a cloned clip list and sets its fit-screen
 * flag to applyChanges. createModifies sends that clone as an update, and createRefreshEvent asks
 * for a clip-reopen refresh at index. ClipBatchOperate runs this class as one step of its own
 * executeSimple.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

public class ClipReopenOperate extends BaseClipOperate {

    public int index;
    public List<ClipModelV2> clips;
    public boolean applyChanges;
    public ClipModelV2 refreshedClip;
    /**
     * needsEngineRebuild returns this flag, which defaults to true and is changed through
     * setEnabled.
     */
    public Boolean enabled = true;
    /**
     * -1 means no seek time; any non-negative value set through setRefreshIndex becomes the seek
     * time.
     */
    public int refreshIndex = -1;

    public ClipReopenOperate(List<ClipModelV2> clips, int index, boolean applyChanges) {
        this.index = index;
        try {
            this.clips = clips == null ? null : ClipModelV2.cloneExcludingEndFilm(clips);
        } catch (Throwable ignored) {
        }
        this.applyChanges = applyChanges;
    }

    public final boolean applyToStoryboard(QStoryboard storyboard) {
        boolean ok = true;

        QClip clip = StoryboardClips.getClip(storyboard, index);
        if (clip == null) {
            return false;
        }
        // A failed setActiveRange returns before the model is touched, so refreshedClip stays
        // null.
        ok = ok & ClipUtilsKt.setActiveRange(clip, applyChanges);
        if (!ok) {
            return false;
        }
        // The engine clip has already been changed when this bounds check fails, yet the method
        // still returns false.
        if (clips != null && clips.size() > index) {
            try {
                refreshedClip = clips.get(index).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            refreshedClip.setFitScreen(applyChanges);
        } else {
            ok = false;
        }

        return ok;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        // When applyToStoryboard produced no clone, the list is empty and no clip update is sent.
        if (refreshedClip != null) {
            List<ClipModelV2> refreshedClips = new ArrayList<>();
            refreshedClips.add(refreshedClip);
            modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, refreshedClips));
        }
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
        if (refreshIndex >= 0) {
            event.seekTime = refreshIndex;
        }
        event.clipIndex = index;
        return event;
    }

    @Override
    public int getOperateType() {
        return 63;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }
        return applyToStoryboard(storyboard);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return enabled;
    }

    public List<ClipModelV2> getClips() {
        return clips;
    }

    public int getIndex() {
        return index;
    }

    public boolean isApplyChanges() {
        return applyChanges;
    }

    public void setRefreshIndex(int refreshIndex) {
        this.refreshIndex = refreshIndex;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean canRedo() {
        return false;
    }
}
