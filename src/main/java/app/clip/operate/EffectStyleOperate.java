/*
 * Applies up to three nullable flags to the clip at clipIndex and, in one case, restyles its group
 * -11 effects first. applyFlags picks the path: when flagOne and flagTwo are both null, styleFlag
 * alone drives applyStyleToEffects; otherwise the flags go straight to the storyboard. It asks for
 * a clip refresh, reports no modifies and needs no engine rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectPropertyUtils;
import jallarix.engine.base.QStyle;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

public class EffectStyleOperate extends BaseClipOperate {
    public int clipIndex = 0;
    /**
     * All three stay nullable and are passed to applyStoryboardFlags as they are.
     */
    public Boolean flagOne = null;
    public Boolean flagTwo = null;
    public Boolean styleFlag = null;

    public EffectStyleOperate(int clipIndex, Boolean flagOne, Boolean flagTwo, Boolean styleFlag) {
        this.clipIndex = clipIndex;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.styleFlag = styleFlag;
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
        return this.applyFlags(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    public final boolean applyFlags(IEngine engine) {
        boolean valid = false;
        // Example: flagOne null, flagTwo true and styleFlag true skips restyling and applies the
        // flags; all three null returns false and changes nothing.
        if (flagOne == null && flagTwo == null) {
            if (styleFlag != null) {
                valid = applyStyleToEffects(engine);
            }
        } else {
            valid = this.validateClip(engine);
        }
        if (valid) {
            ClipUtilsKt.applyStoryboardFlags(engine.getStoryboard(), clipIndex, flagOne, flagTwo, styleFlag);
        }
        return valid;
    }


    public final boolean validateClip(IEngine engine) {
        // Always returns true, so any non-null flagOne or flagTwo leads to applyStoryboardFlags.
        return true;
    }

    public final boolean applyStyleToEffects(IEngine engine) {
        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        // A missing clip returns false, and the flags are then not applied; a clip with no group
        // -11 effects still returns true.
        if (clip == null) return false;
        int count = EffectPropertyUtils.getEffectCountByGroup(clip, -11);
        for (int i = 0; i < count; i++) {
            QEffect effect = EffectPropertyUtils.getClipEffectByGroup(clip, -11, i);
            if (effect == null) continue;
            if (styleFlag != null) {
                // true selects the first asset path and false the second; each effect then also
                // gets property 4129 with id 8 and value 0.
                if (styleFlag) {
                    effect.setProperty(4103, "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt");
                } else {
                    effect.setProperty(4103, "assets_android://jallarix/imageeffect/0x4B00000000001255.xyt");
                }
                QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
                data.mID = 8;
                data.mValue = 0;
                effect.setProperty(4129, data);
            }
        }
        return true;
    }

    @Override
    public int getOperateType() {
        return 79;
    }
}
