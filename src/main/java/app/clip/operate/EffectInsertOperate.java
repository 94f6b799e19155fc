/*
 * Inserts a given effect into the clip at clipIndex and sets its range property 4098 to a timeline
 * range built from startTime and length. computeRanges derives both a timeline range and a source
 * range from the clip model, and applyInsert inserts the effect only after both exist. It asks for
 * a clip refresh, reports no modifies and needs no engine rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect5.ClipSpeedUtils;
import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;

public class EffectInsertOperate extends BaseClipOperate {
    public int clipIndex;
    public ClipModelV2 clipModel;
    public int startTime = 0;
    public int length = 0;
    public QEffect effect;

    public QRange timelineRange;
    public QRange sourceRange;

    public EffectInsertOperate(int clipIndex, QEffect effect, ClipModelV2 clip, int startTime, int length) {
        this.clipIndex = clipIndex;
        this.effect = effect;
        if (clip != null) {
            try {
                // A null clip or a failed clone leaves clipModel null, and computeRanges then
                // returns false.
                this.clipModel = clip.clone();
            } catch (CloneNotSupportedException ignored) {
            }
        }
        this.startTime = startTime;
        this.length = length;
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
        //1.计算时间、设置时间
        return this.applyInsert(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }


    public final boolean applyInsert(IEngine engine) {
        boolean success = this.computeRanges(engine);
        // Ranges are computed before the effect is checked, but nothing is inserted unless the
        // effect and both ranges exist.
        if (!success) return false;

        if (effect == null) return false;
        if (timelineRange == null) return false;
        if (sourceRange == null) return false;

        QClip clip = StoryboardClips.getClip(engine.getStoryboard(), clipIndex);
        int error = clip.insertEffect(effect);
        // A failed insert returns before the range is touched; a failed range write returns false
        // with the effect already inserted.
        if (error != 0) return false;
        QRange range = (QRange) (effect.getProperty(4098));
        int start = range.get(0);
        error = effect.setProperty(4098, timelineRange);
        return error == 0;
    }

    public final boolean computeRanges(IEngine engine) {
        if (clipModel == null) return false;
        int sourceStart = ClipSpeedUtils.calcSourceDuration(engine.getStoryboard(), clipModel, clipIndex);
        int trimIn0 = ClipSpeedUtils.calcReverseTrimLength(engine.getStoryboard(), clipModel, clipIndex, startTime);
        int trimIn1 = ClipSpeedUtils.calcReverseTrimLength(engine.getStoryboard(), clipModel, clipIndex, startTime + length);
        //计算原始素材的逻辑时长
        timelineRange = new QRange(startTime, length);
        // The source start adds the reverse trim length at startTime to calcSourceDuration's
        // result, and the length is the trim difference between the two ends. Example: 1000, 200
        // and 700 give sourceRange (1200, 500), while timelineRange is (startTime, length).
        sourceRange = new QRange(sourceStart + trimIn0, (trimIn1 - trimIn0));
        return true;
    }


    @Override
    public int getOperateType() {
        return 79;
    }
}
