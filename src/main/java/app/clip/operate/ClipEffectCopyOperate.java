/*
 * Replaces the group -11 effects of the clip at clipIndex with duplicates taken from another clip,
 * then applies three storyboard flags to it. executeComplex copies from sourceClip using flagA,
 * flagB and flagC. executeSimple first snapshots the target into clipCopy, then copies from that
 * snapshot using keepEffects, mirrorFlag and lockFlag, but only once initialized is set. Both
 * paths go through copyEffectsTo, which clears the target before inserting. The operation asks for
 * a clip refresh and a reload, needs an engine rebuild and cannot be undone.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectPropertyUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

public class ClipEffectCopyOperate extends BaseClipOperate {
    public final int clipIndex;
    public final QClip sourceClip ;
    public final boolean flagA ;
    public final boolean flagB;
    public final boolean flagC;
    /**
     * Duplicate of the target taken on the first executeSimple; it stays null when the engine is
     * null or clipIndex has no clip.
     */
    public QClip clipCopy = null;
    /**
     * When false, the next applyCopy only sets it. So the first executeSimple of an operation
     * built with false changes nothing, and later calls restore from clipCopy.
     */
    public boolean initialized = false;

    public boolean keepEffects = true;
    public boolean mirrorFlag = false;
    public boolean lockFlag = true;

    public ClipEffectCopyOperate(int clipIndex, QClip sourceClip, boolean flagA, boolean flagB, boolean flagC, boolean initialized) {
        this.clipIndex = clipIndex;
        this.sourceClip = sourceClip;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.initialized = initialized;
    }

    public int getClipIndex() {
        return this.clipIndex;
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
        List<Modify> modifies = new ArrayList<>();
        ClipModify clipModify = new ClipModify(ModifyType.MODIFY_TYPE_NEED_RELOAD, null);
        modifies.add(clipModify);
        return modifies;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // A null clipCopy makes copyEffectsTo return without touching the storyboard.
        this.ensureCopy(engine);
        return this.applyCopy(engine);
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }


    public final boolean applyCopy(IEngine engine) {
        if(this.initialized) {
            this.copyEffectsTo(engine, clipCopy, keepEffects, mirrorFlag, lockFlag);
        }else{
            this.initialized = true;
        }
        return true;
    }

    public final void ensureCopy(IEngine engine) {
        if (engine == null) return;
        if(this.clipCopy == null) {
            QClip targetClip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
            if(targetClip == null) return;
            this.clipCopy = new QClip();
            targetClip.duplicate(this.clipCopy);
        }
    }


    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        this.copyEffectsTo(engine, sourceClip, flagA, flagB, flagC);
        return true;
    }


    public final void copyEffectsTo(IEngine engine, QClip srcClip, boolean keepEffects, boolean mirrorFlag, boolean lockFlag) {
        // The target is cleared before the source is read, so passing the target clip object
        // itself as the source would leave it empty; clipCopy is a separate duplicate and is not
        // affected.
        if (engine != null && srcClip != null) {
            EffectRemoveOperate effectOp = new EffectRemoveOperate(this.getClipIndex());
            effectOp.executeSimple(engine);
            QClip dstClip = StoryboardClips.getClip(engine.getStoryboard(), this.getClipIndex());
            int count = EffectPropertyUtils.getEffectCountByGroup(srcClip, -11);
            // With no group -11 effects in the source, the target stays empty and the flags are
            // skipped. Example: a source with 3 such effects and a target with 2 ends with the 3
            // duplicates, and then the flags are applied.
            if (count <= 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                QEffect effect = EffectPropertyUtils.getClipEffectByGroup(srcClip, -11, i);
                if (effect != null) {
                    QEffect newEffect = effect.duplicate();
                    dstClip.insertEffect(newEffect);
                }
            }
            ClipUtilsKt.applyStoryboardFlags(engine.getStoryboard(), this.getClipIndex(), keepEffects, mirrorFlag, lockFlag);
        }
    }

    @Override
    public int getOperateType() {
        return 80;
    }
}
