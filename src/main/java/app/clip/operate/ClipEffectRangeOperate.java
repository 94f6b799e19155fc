/*
 * Checks a time point against the clip at clipIndex without changing the storyboard. executeSimple
 * succeeds only when checkRange passes, executeComplex always fails, and the operation asks for a
 * clip refresh with no modifies and no engine rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.EffectPropertyUtils;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

public class ClipEffectRangeOperate extends BaseClipOperate {
    public int clipIndex = 0;
    public int startTime = 0;
    public int endTime = 0;
    public ClipModelV2 clipModel;
    public QEffect effect;
    public QRange range;

    public ClipEffectRangeOperate(int clipIndex, ClipModelV2 model, int startTime) {
        this.clipIndex = clipIndex;
        if (model != null) {
            try {
                // If cloning throws, clipModel stays null and checkRange always returns false.
                this.clipModel = model.clone();
            } catch (CloneNotSupportedException ignored) {
            }
        }
        this.startTime = startTime;
        // endTime starts equal to startTime, so the range has zero length; for startTime 500 both
        // ends are 500 and the difference check passes.
        this.endTime = startTime;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.clipIndex = this.clipIndex;
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP;
        return refreshEvent;
    }

    @Override
    public List<Modify> createModifies() {
        return null;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return this.checkRange(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    /**
     * Returns false for a negative start or end, an end before the start, a missing model or no
     * clip at clipIndex, and true otherwise. The engine must not be null, because the storyboard
     * is read through it once the earlier checks pass.
     */
    public final boolean checkRange(IEngine engine) {
        if (startTime < 0) {
            return false;
        }
        if (endTime < 0) {
            return false;
        }
        if ((endTime - startTime) < 0) {
            return false;
        }
        if (clipModel == null) {
            return false;
        }

        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        if (clip == null) {
            return false;
        }

        int count = EffectPropertyUtils.getEffectCountByGroup(clip, -11);
        return true;
    }


    @Override
    public int getOperateType() {
        return 79;
    }
}
