/*
 * Computes two ranges for one section of an effect. startRange keeps the given start and length as
 * passed. endRange converts both ends through ClipSpeedUtils.divideByEffectScale and offsets them
 * by the source range start. executeOn runs checkRanges, which succeeds only when computeRanges
 * does and the effect and both ranges are present; nothing is written to the storyboard, and undo
 * always returns false.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectModelBuildUtils;
import app.effect5.ClipSpeedUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent;

import java.util.List;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

/*
 * Computes the source and destination ranges of a section of an effect's clip
 */
public class EffectClipOperate extends EffectOperate {

    public int effectIndex;

    public int startPos;
    public int length;
    /**
     * Holds startPos and length unchanged, on the caller's time scale.
     */
    public QRange startRange;
    /**
     * Source-side range: the converted start plus the source position, spanning the converted end
     * minus the converted start.
     */
    public QRange endRange;
    public QEffect effect;


    /**
     * A null model or a failed clone leaves effectDataModel unset, and computeRanges then returns
     * false.
     */
    public EffectClipOperate(int effectIndex, QEffect effect, EffectDataModel model, int startPos, int length) {
        this.effectIndex = effectIndex;
        this.effect = effect;
        try {
            this.effectDataModel = model.clone();
        } catch (Throwable e) {
            // no use
        }

        this.startPos = startPos;
        this.length = length;
    }

    public final boolean checkRanges(IEngine stage) {
        // computeRanges must run first, because it sets both ranges checked below.
        if (!computeRanges()) {
            return false;
        }
        if(effect == null) return false;
        if(startRange == null) return false;
        if(endRange == null) return false;

        QRange originRange = (QRange)effect.getProperty(4098);
        originRange.get(0);
        return true;
    }

    public final boolean computeRanges() {

        EffectDataModel curModel = this.effectDataModel;
        if (curModel == null) {
            return false;
        }
        int upperStart = curModel.getSrcVeRange().getPosition();
        int dstStart = ClipSpeedUtils.divideByEffectScale(curModel,startPos);
        // The end is converted on its own instead of converting the length, so endRange length is
        // f(startPos + length) - f(startPos). Example: startPos 1000, length 2000 and source
        // position 400 give an endRange starting at 400 + f(1000) with length f(3000) - f(1000).
        int dstEnd = ClipSpeedUtils.divideByEffectScale(curModel,(length + startPos));
        startRange = new QRange(startPos,length);
        endRange = new QRange(upperStart + dstStart, dstEnd - dstStart);
        return true;
    }



    @Override
    public RefreshEvent getRefreshInfo(IEngine stage) {
        QEffect curEffect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(),
                getEffectId(), effectIndex);
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = curEffect;
        return refreshEvent;
    }

    @Override
    public List<BaseOperate.Modify> getOperations() {
        return null;
    }

    @Override
    public boolean executeOn(IEngine stage) {
        return checkRanges(stage);
    }

    @Override
    public boolean undoOn(IEngine stage) {
        // Nothing is restored on undo.
        return false;
    }

    @Override
    public boolean hasAltModel() {
        return false;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 46;
    }
}
