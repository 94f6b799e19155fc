/*
 * Checks, without changing anything, whether the storyboard effect for the model's group at a
 * given index has any sub-item sources in the range 1001 to 2000. The constructor stores one clone
 * of the model as both model and effectDataModel, and getEffectType reads the group id from that
 * clone. executeOn returns the result of that check. Redo returns false, no modify list is built,
 * and the refresh event carries the effect looked up again at the same index.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

public class EffectExistsOperate extends EffectOperate {
    /**
     * Both fields start as the same constructor value; originalSubType keeps that first value.
     */
    public int subType, originalSubType;

    public QEffect effect;
    public QRange range;
    public int index;
    public EffectDataModel model;

    public EffectExistsOperate(int index, int subType, EffectDataModel model) {
        this.index = index;
        this.subType = subType;
        try {
            // If cloning throws, the exception is swallowed and both fields stay null, so
            // getEffectType would then fail when it reads groupId.
            this.effectDataModel = this.model = model.clone();
        } catch (Throwable e) {
        }
        originalSubType = subType;
    }

    public final boolean hasEffectSources(IEngine ve) {
        QEffect effectInSb = EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), index);
        if (effectInSb == null) {
            return false;
        }
        QEffect.QEffectSubItemSource[] subItems = EffectPositionUtils.getSubItemSourcesInRange(effectInSb, 1001, 2000);
        // A missing storyboard effect, or one with no sub-item in the range, reports false.
        int exist = (subItems != null && subItems.length > 0 ? 0 : 2);
        return exist == 0;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefresh(IEngine ve) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(ve.getStoryboard(), getEffectType(), index);
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        event.effect = effect;
        return event;
    }

    @Override
    public boolean hasNewModel() {
        return true;
    }

    @Override
    public int getEffectType() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 46;
    }

    @Override
    public boolean executeOn(IEngine ve) {
        return hasEffectSources(ve);
    }

    @Override
    public boolean executeRedo(IEngine ve) {
        return false;
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        return null;
    }
}
