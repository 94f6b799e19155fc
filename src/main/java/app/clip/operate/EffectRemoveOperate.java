/*
 * Reports a clip refresh for clipIndex with no modifies and no engine rebuild, while
 * executeComplex does nothing and returns false. ClipEffectCopyOperate runs only executeSimple and
 * ignores its result.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.EffectPropertyUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

/**
 * Removes every group -11 effect from the clip at clipIndex. ClipEffectCopyOperate uses it to clear a
 * target first.
 */
public class EffectRemoveOperate extends BaseClipOperate {
    public int clipIndex = 0;

    public EffectRemoveOperate(int clipIndex) {
        this.clipIndex = clipIndex;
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
        return this.removeEffects(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    public final boolean removeEffects(IEngine engine) {
        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        if (clip == null) return false;
        // The count is read once, so the loop makes exactly that many passes; a null lookup uses
        // up a pass without removing anything.
        int count = EffectPropertyUtils.getEffectCountByGroup(clip, -11);
        for (int i = 0; i < count; i++) {
            // always takes the first one, since each removal shifts the rest down
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, -11, 0);
            if (effect == null) continue;
            // The result of removeEffect is not checked.
            clip.removeEffect(effect);
        }
        // Returns false only when no clip exists at clipIndex; a clip without group -11 effects
        // still returns true.
        return true;
    }

    @Override
    public int getOperateType() {
        return 79;
    }
}
