/*
 * Applies style flags to the storyboard effect for the model's group at index. executeOn goes
 * through applyStyle. If optionA or optionB is set, applyStyle only checks that the effect exists.
 * If neither is set but optionC is, it first writes an asset and a property onto each sub-item
 * effect in the 1001 to 2000 range. After a successful step, applyFlags receives all three
 * options. When every option is null, nothing is touched and the call succeeds. Redo returns
 * false, no modify list is produced, and the refresh event carries the effect found again at
 * index.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectValueUtils;
import app.media.EffectConstants;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.List;

import jallarix.engine.base.QStyle;
import jallarix.engine.clip.QEffect;

public class EffectStyleOperate extends EffectOperate {
    /**
     * Null is a third state here: applyStyle branches on null versus non-null, and
     * applySubItemStyle acts only on a non-null optionC.
     */
    public Boolean optionA, optionB, optionC;
    public int index;
    public EffectDataModel model;


    public EffectStyleOperate(int index, EffectDataModel model, Boolean optionA, Boolean optionB, Boolean optionC) {
        this.index = index;
        try {
            // A failed clone is swallowed, leaving both fields null, and getEffectType would then
            // fail.
            this.effectDataModel = this.model = model.clone();
        } catch (Throwable e) {
        }
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;

    }

    public final boolean applySubItemStyle(IEngine ve) {
        QEffect effectInSb = EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), index);
        if (effectInSb == null) {
            return false;
        }
        QEffect.QEffectSubItemSource[] subItems = EffectPositionUtils.getSubItemSourcesInRange(effectInSb, 1001, 2000);
        if (subItems != null) {
            for (QEffect.QEffectSubItemSource source : subItems) {
                // Each source's sub-item effect is fetched by its subtype; a missing sub-item is
                // skipped, and when optionC is null the loop changes nothing.
                QEffect subEffect = effectInSb.getSubItemEffect(source.m_nEffctSubType, EffectConstants.VALUE_1_0);
                if (subEffect != null) {
                    if (optionC != null) {
                        // optionC chooses which of two asset paths is set as property 4103; either
                        // way, property 4129 then gets an entry with id 8 and value 0.
                        if (optionC) {
                            subEffect.setProperty(4103,
                                    "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt");
                        } else {
                            subEffect.setProperty(4103,
                                    "assets_android://jallarix/imageeffect/0x4B00000000001255.xyt");
                        }
                        QStyle.QEffectPropertyData data = new QStyle.QEffectPropertyData();
                        data.mID = 8;
                        data.mValue = 0;
                        subEffect.setProperty(4129, data);
                    }
                }
            }
        }
        // Returns true whenever the effect exists, even if it has no sub-items in range.
        return true;
    }

    public final boolean applyStyle(IEngine ve) {
        boolean handled = false;
        // optionA and optionB take priority: if either is set, the sub-item branch never runs,
        // even when optionC is also set, though optionC still reaches applyFlags.
        if (optionA != null || optionB != null) {
            handled = hasEffect(ve);
        } else if (optionC != null) {
            handled = applySubItemStyle(ve);
        } else {
            // When all options are null, the method returns true before any storyboard lookup.
            return true;
        }
        // Flags are applied only after a successful check; a failed check or an effect missing at
        // this point returns false.
        if (handled) {
            QEffect effectInSb = EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), index);
            if (effectInSb == null) {
                return false;
            }

            EffectValueUtils.applyFlags(effectInSb, optionA, optionB, optionC);
        }
        return handled;
    }

    public final boolean hasEffect(IEngine ve) {
        QEffect effectInSb = EffectLookupUtils.getEffectByGroupInStoryboard(ve.getStoryboard(), getEffectType(), index);
        return (effectInSb != null);
    }

    @Override
    public List<BaseOperate.Modify> buildOperates() {
        return null;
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

        return applyStyle(ve);
    }

    @Override
    public boolean executeRedo(IEngine ve) {
        return false;
    }

}
