/*
 * Rewrites the text of a clip-end text bubble effect on the storyboard. The constructor clones the
 * given effect model. executeSimple writes textPrimary and keeps textFallback for rollback, and
 * executeComplex does the reverse, so the two calls switch the bubble between the two texts. Both
 * paths run applyTextBubble, which finds the live effect, relays out and restyles the model when a
 * default layout exists, and pushes the model into the effect. No modifies are reported, redo is
 * disabled, and a rebuild is requested only when a fallback text exists.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.editor.utils.QEClipEndUtils;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.BubbleStyleUtil;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectPropertyUtils;
import app.effect4.StoryboardUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

public class ClipEndEffectOperate extends BaseClipOperate {
    public static final String TAG = "ClipOperateEndEffect";
    public int clipIndex;
    public int effectIndex;
    /**
     * This is the operation's own clone. It stays null if cloning throws, including for a null
     * argument, and executeSimple then returns false.
     */
    public EffectDataModel effectModel;
    public String textPrimary;
    public String textFallback;

    public ClipEndEffectOperate(int clipIndex, int effectIndex, EffectDataModel effectDataModel, String textPrimary, String textFallback) {
        this.clipIndex = clipIndex;
        this.effectIndex = effectIndex;
        try {
            this.effectModel = effectDataModel.clone();
        } catch (Throwable e) {
        }
        this.textPrimary = textPrimary;
        this.textFallback = textFallback;
    }

    /**
     * Holds the live engine effect found by the latest applyTextBubble call. Both execute methods
     * clear it before that call reassigns it.
     */
    public QEffect effect;

    /**
     * Sets text on the model and resets its position to the default clip-end layout for the
     * preview size. It then applies the model to effect effectIndex, sub-index 0, of the clip. A
     * nonzero engine result puts restoreText on the model and returns false.
     */
    public final boolean applyTextBubble(IEngine engine, String text, String restoreText) {
        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        VeMSize previewSize = StoryboardUtils.getPreviewSize(engine.getStoryboard());
        this.effect = EffectPropertyUtils.getClipEffectByGroup(clip, effectIndex, 0);
        effectModel.getScaleRotateViewState().setTextBubbleText(text);

        EffectPosInfo clipEndPosInfo = QEClipEndUtils.buildDefaultPosInfo(engine.getPreviewSize());
        EffectPosInfo effectPosInfo = effectModel.getScaleRotateViewState().mEffectPosInfo;
        // When no default layout comes back, the model keeps its current position and style and is
        // applied as it is.
        if (clipEndPosInfo != null) {
            effectPosInfo.save(clipEndPosInfo);
            String effectPath = effectModel.getEffectPath();
            BubbleStyleUtil.applyBubbleStyle(effectModel.getScaleRotateViewState(), effectPath, engine.getPreviewSize());
        }
        // 应用模型到实效果
        int applyModelToEffect = EffectLookupUtils.applyModelToEffect(this.effect, this.effectModel, previewSize, false);
        if (applyModelToEffect != 0) {
            effectModel.getScaleRotateViewState().setTextBubbleText(restoreText);
            return false;
        }
        return true;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        // No modify list is produced, so the change reaches the player only through the full
        // refresh event.
        return null;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        return refreshEvent;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // A model that failed to clone ends the operation before any engine access.
        if (effectModel == null) {
            return false;
        }
        this.effect = null;
        return applyTextBubble(engine, this.textPrimary, this.textFallback);
    }

    @Override
    public boolean executeComplex(IEngine buildContext) {
        this.effect = null;
        // Example: with primary "B" and fallback "A", executeSimple shows B and executeComplex
        // shows A again, keeping B for rollback.
        return applyTextBubble(buildContext, textFallback, textPrimary);
    }

    @Override
    public boolean needsEngineRebuild() {
        // A rebuild is requested only when a fallback text was supplied.
        return textFallback != null;
    }

    @Override
    public int getWorkType() {
        return 32;
    }
}
