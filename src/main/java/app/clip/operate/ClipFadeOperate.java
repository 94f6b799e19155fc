package app.clip.operate;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect4.ClipUtilsKt;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

/**
 * The fade value lives in TranslateX for a fade in and in TranslateY for a fade out.
 * originalValue is read from the same field at construction, so executeComplex can restore it.
 */
public class ClipFadeOperate extends BaseClipOperate {

    public int index;
    public ClipModelV2 clip;
    public final boolean fadeIn;
    public final float newValue;
    public boolean enabled = true;
    public int refreshIndex = -1;
    public final float originalValue;

    public ClipFadeOperate(int index, boolean fadeIn, float newValue, ClipModelV2 clipModel) {
        this.index = index;
        this.fadeIn = fadeIn;
        this.newValue = newValue;
        // clipModel must not be null here, because only the clone below swallows failures.
        originalValue = fadeIn ? clipModel.getTranslateX() : clipModel.getTranslateY();
        try {
            this.clip = clipModel.clone();
        } catch (Throwable ignored) {
        }
    }

    /**
     * newValue is scaled by 1000 into timeline units. Example with start 2000, length 5000 and
     * newValue 1.5: a fade in gives end min(7000, 3500) = 3500 and returns VeRange(2000, 1499).
     * A fade out gives start max(2000, 5500) = 5500 and returns VeRange(5500, 1499). Without an
     * engine, the result is VeRange(0, 0).
     */
    public VeRange computeRange() {
        if (getWorkSpace() != null && getWorkSpace().getWorkSpace() != null
                && getWorkSpace().getWorkSpace().getClipApi() != null) {
            QStoryboard storyboard = getWorkSpace().getWorkSpace().getStoryboard();
            int clipIndex = getWorkSpace().getWorkSpace().getClipApi().getClipIndexByFile(clip.getUniqueId());
            int clipStartTime = ClipUtilsKt.getClipStart(storyboard, clipIndex);
            int clipLength = ClipUtilsKt.getClipEnd(storyboard, clipIndex) - clipStartTime;
            int rangeStart = clipStartTime;
            int rangeLength;
            if (fadeIn) {
                int rangeEnd = (int) Math.min(clipStartTime + clipLength, clipStartTime + newValue * 1000f);
                rangeLength = rangeEnd - rangeStart;
            } else {
                rangeLength = (int) (newValue * 1000f);
                rangeStart = Math.max(clipStartTime, clipStartTime + clipLength - rangeLength);
            }
            return new VeRange(rangeStart, rangeLength - 1);
        } else {
            return new VeRange(0, 0);
        }
    }

    /**
     * The model is updated before the engine call. A nonzero result from setFade puts
     * originalValue back into the model and returns false.
     */
    public final boolean applyValue(IEngine engine, float value) {
        if (clip == null) {
            return false;
        }
        boolean ok = true;
        setFadeValue(value);
        int clipIndex = engine.getClipApi().getClipIndexByFile(clip.getUniqueId());
        int clipLength = ClipUtilsKt.getClipEnd(engine.getStoryboard(), clipIndex) - ClipUtilsKt.getClipStart(engine.getStoryboard(), clipIndex);
        // From here on, clip means the engine clip at clipIndex, not the model field.
        QClip clip = engine.getStoryboard().getClip(clipIndex);
        int ret = ClipUtilsKt.setFade(clip, fadeIn, value, clipLength);
        ok = ok & ret == 0;
        if (!ok) {
            // 恢复原值
            setFadeValue(originalValue);
            return false;
        }

        return ok;
    }

    public final void setFadeValue(float value) {
        if (fadeIn) {
            clip.setTranslateX(value);
        } else {
            clip.setTranslateY(value);
        }
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<ClipModelV2> newClips = new ArrayList<>();
        newClips.add(clip);
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, newClips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        return null;
    }

    @Override
    public int getOperateType() {
        return 55;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        return applyValue(engine, newValue);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return applyValue(engine, originalValue);
    }

    @Override
    public boolean needsEngineRebuild() {
        return enabled;
    }

    public ClipModelV2 getClip() {
        return clip;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public void setRefreshIndex(int refreshIndex) {
        this.refreshIndex = refreshIndex;
    }

}
