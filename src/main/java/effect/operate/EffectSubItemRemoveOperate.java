/*
 * Removes every sub-item effect whose source lies in the range 1001 to 2000 from the storyboard
 * effect for the model's group at index. EffectModifyOperate creates and executes it for preserved
 * models and inside resetEffect. The constructor stores one clone of the model as both model and
 * effectDataModel. executeOn performs the removal, redo returns false, and the refresh event
 * carries the effect found again at index.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.media.EffectConstants;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import jallarix.engine.clip.QEffect;

public class EffectSubItemRemoveOperate extends EffectOperate {
    public int index;
    public EffectDataModel model;

    public EffectSubItemRemoveOperate(int index, EffectDataModel model) {
        this.index = index;
        try {
            // If cloning throws, both fields stay null, and getEffectType would then fail when it
            // reads groupId.
            this.effectDataModel = this.model = model.clone();
        } catch (Throwable e) {
        }
    }

    /**
     * Fails only when the storyboard effect is missing; an effect with no sub-items in range still
     * returns true.
     */
    public final boolean removeSubItems(IEngine ve) {
        QEffect effectInSb = EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), index);
        if (effectInSb == null) {
            return false;
        }
        QEffect.QEffectSubItemSource[] subItems = EffectPositionUtils.getSubItemSourcesInRange(effectInSb, 1001, 2000);
        if (subItems != null && subItems.length > 0) {
            for (QEffect.QEffectSubItemSource source : subItems) {
                // A subtype is destroyed only when its sub-item effect exists, so a source without
                // one is skipped rather than passed to destorySubItemEffect.
                if (effectInSb.getSubItemEffect(source.m_nEffctSubType, EffectConstants.VALUE_1_0) != null) {
                    effectInSb.destorySubItemEffect(source.m_nEffctSubType, EffectConstants.VALUE_1_0);
                }
            }
        }
        return true;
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
        return false;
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
        return removeSubItems(ve);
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
