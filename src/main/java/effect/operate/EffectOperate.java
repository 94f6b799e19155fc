/*
 * An undoable edit of one storyboard effect. apply first snapshots, once, the effect at trackIndex
 * in the model's track. Unless the operation was built not ready, it then runs an
 * EffectSubItemRemoveOperate and writes the current timeline, reverse and enabled flags onto the
 * effect then found at that slot. undoOn does the same removal and writing with the effect and
 * flags captured at construction, regardless of ready. The model is cloned and shared with the
 * inherited effectDataModel, whose groupId is the track id for every engine lookup.
 */
package effect.operate;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectTransformUtils;
import app.effect4.EffectValueUtils;
import jallarix.engine.clip.QEffect;

public class EffectOperate extends app.effect.EffectOperate {
    // input args
    public int trackIndex;
    public EffectDataModel model;
    public final QEffect initialEffect;
    public boolean keepTimeline = true;
    public boolean reverse = false;
    public boolean enabled = true;


    public final boolean initialKeepTimeline, initialReverse, initialEnabled;

    /**
     * False makes the next applyIfReady only set it to true, so that call leaves the engine
     * untouched.
     */
    public boolean ready;

    public EffectOperate(int trackIndex, EffectDataModel model, QEffect initialEffect, boolean initialKeepTimeline, boolean initialReverse, boolean initialEnabled, boolean ready) {
        this.trackIndex = trackIndex;
        // If cloning throws, neither model nor effectDataModel is assigned here.
        try {
            this.model = model.clone();
            this.effectDataModel = this.model;
        } catch (Throwable e) {

        }
        this.initialEffect = initialEffect;
        this.initialKeepTimeline = initialKeepTimeline;
        this.initialReverse = initialReverse;
        this.initialEnabled = initialEnabled;
        this.ready = ready;
    }

    @Override
    public boolean apply(IEngine engine) throws CloneNotSupportedException {
        ensureEffectCopy(engine);
        return applyIfReady(engine);
    }

    @Override
    public boolean undoOn(IEngine engine) throws CloneNotSupportedException {
        applyEffect(engine, initialEffect, initialKeepTimeline, initialReverse, initialEnabled);
        return true;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent getRefreshInfo(IEngine engine) {
        // Looks the effect up by the model's unique id rather than by trackIndex, so the event
        // carries the effect at its current index.
        int index = engine.getEffectApi().getEffectIndexByPath(effectDataModel.getUniqueId(), getTrackId());
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getTrackId(), index);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = effect;
        return refreshEvent;
    }

    @Override
    public boolean affectsClipList() {
        return true;
    }

    @Override
    public int getRequestCode() {
        return 47;
    }

    @Override
    public List<BaseOperate.Modify> getOperates() {
        List<BaseOperate.Modify> operates = new ArrayList<>();
        ArrayList<EffectDataModel> models = new ArrayList<>();
        // One reload request for this track, with an empty model list.
        operates.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, getTrackId(), models));
        return operates;
    }

    @Override
    public int getTrackId() {
        return effectDataModel.groupId;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    public final boolean applyIfReady(IEngine engine) throws CloneNotSupportedException {
        // Returns true either way, so the caller sees success even when nothing was applied.
        if (ready) {
            applyEffect(engine, effect, keepTimeline, reverse, enabled);
        } else {
            ready = true;
        }
        return true;
    }

    public final void applyEffect(IEngine engine, QEffect effect, boolean timelineFlag, boolean reverseFlag, boolean enabledFlag) throws CloneNotSupportedException {
        // With a null engine or effect nothing happens, which covers apply when ensureEffectCopy
        // found no effect.
        if (engine != null && effect != null) {
            // Remove the current sub item before re-reading the effect from the storyboard
            EffectSubItemRemoveOperate removeOperate = new EffectSubItemRemoveOperate(trackIndex, effectDataModel);
            removeOperate.execute(engine);
            QEffect newEffect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getTrackId(), trackIndex);
            // The property is set on the passed effect, while the flags go onto the effect re-read
            // from the storyboard after the removal.
            EffectValueUtils.setEffectProperty(effect, 1001, 2000);
            EffectTransformUtils.setEffectFlags(newEffect, timelineFlag, reverseFlag, enabledFlag);
        }
    }

    /**
     * Working copy, null until ensureEffectCopy finds an effect; apply uses it, undoOn does not.
     */
    public QEffect effect;

    public final void ensureEffectCopy(IEngine engine) {
        if (engine == null) {
            return;
        }
        // Duplicated only once, so later applies reuse the first snapshot instead of re-reading
        // the storyboard.
        if (effect == null) {
            QEffect qEffect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getTrackId(), this.trackIndex);
            if (qEffect == null) {
                return;
            }
            effect = qEffect.duplicate();
        }
    }


}
