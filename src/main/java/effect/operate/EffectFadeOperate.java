/*
 * Sets the fade-in or fade-out duration of one effect, chosen by fadeIn, and restores the previous
 * duration on undo. The constructor remembers the prior duration from the model's audio info and
 * keeps a clone of the model. applyFade writes the new value into that clone before asking the
 * engine to apply it, and rolls the clone back if the engine reports a non-zero result.
 * buildUpdateOps then reports the clone as an update.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectValueUtils;
import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.storyboard.QStoryboard;

public class EffectFadeOperate extends EffectOperate {
    public int trackIndex;
    public boolean fadeIn;
    public float fadeSeconds;
    /**
     * Duration before this step, read from the model in the constructor; 0 when the model has no
     * audio info.
     */
    public float savedFade;
    public boolean enabled = true;

    public EffectFadeOperate(int trackIndex, boolean fadeIn, float fadeSeconds, EffectDataModel model) {
        this.trackIndex = trackIndex;
        this.fadeIn = fadeIn;
        this.fadeSeconds = fadeSeconds;
        if (model.audioInfo != null) {
            this.savedFade = fadeIn ? model.audioInfo.fadeInDuration : model.audioInfo.fadeOutDuration;
        } else {
            this.savedFade = 0;
        }
        try {
            this.effectDataModel = model.clone();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Computes the span the fade covers, in milliseconds, clamped to the effect's range. Example:
     * position 2000, end 7000 and fadeSeconds 1.5 give 2000..3500 for a fade-in and 5500..7000 for
     * a fade-out; fadeSeconds 10 is clamped to the whole 2000..7000.
     */
    public VeRange getFadeRange(QStoryboard storyboard) {
        VeRange range = effectDataModel.getDestVeRange();
        // A negative length is replaced by the storyboard duration before the end position is
        // used.
        if (range.getLength() < 0) {
            range.setLength(storyboard.getDuration());
        }

        if (fadeIn) {
            int endPos = (int) Math.min(range.getEndPosition(), range.getPosition() + fadeSeconds * 1000.0F);
            return new VeRange(range.getPosition(), endPos - range.getPosition());
        } else {
            int duration = (int) (fadeSeconds * 1000);
            int startPos = Math.max(range.getPosition(), range.getEndPosition() - duration);
            return new VeRange(startPos, range.getEndPosition() - startPos);
        }
    }

    public final boolean applyFade(IEngine engine, float seconds) {
        if (effectDataModel == null || effectDataModel.getDestVeRange() == null) {
            return false;
        }
        // The model is updated first, so it already holds the new value if the engine call
        // succeeds.
        setFadeDuration(seconds);
        int duration = EffectValueUtils.getClampedDuration(effectDataModel);
        int ret = EffectDao.setEffectBlend(engine.getStoryboard(), trackIndex, getEffectId(), fadeIn, seconds, duration);
        if (ret != 0) {
            // The engine call failed, so the model is put back to the saved duration.
            setFadeDuration(savedFade);
            return false;
        }
        return true;
    }

    public final void setFadeDuration(float value) {
        if (effectDataModel.audioInfo == null) {
            effectDataModel.audioInfo = new EffectAudioInfo();
        }
        if (fadeIn) {
            // The float is truncated to int, so 1.5 is stored as 1.
            effectDataModel.audioInfo.fadeInDuration = (int) value;
        } else {
            effectDataModel.audioInfo.fadeOutDuration = (int) value;
        }
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        return applyFade(engine, fadeSeconds);
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        return applyFade(engine, savedFade);
    }

    @Override
    public boolean canUndo() {
        // Undo can be switched off through setEnabled; it is on by default.
        return enabled;
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        List<BaseOperate.Modify> effectList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.add(effectDataModel);
        effectList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), modelList));
        return effectList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        return null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        return 5;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean affectsClipList() {
        return false;
    }

    @Override
    public boolean needsTimelineRefresh() {
        return false;
    }
}
