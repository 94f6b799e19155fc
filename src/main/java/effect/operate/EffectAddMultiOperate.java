/*
 * Adds a batch of effect models to the storyboard as one operation that can be undone. The
 * constructor gives each non-null model a fresh id and keeps its own list of them. executeSimple()
 * adds each model through EffectDao.addEffectByModel and collects those that return 0 in
 * addedModels. createModifies() then reports addedModels under groupIndex, and effectType serves
 * as the effect id for the whole batch.
 */
package effect.operate;

import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect4.IdGenerator;
import app.effect4.StoryboardUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效批量添加 operate
 */
public class EffectAddMultiOperate extends EffectOperate {
    public List<EffectDataModel> models;
    public int groupIndex;
    public int effectType;
    /**
     * Filled by executeSimple() with only the models whose add returned 0. It is handed to
     * createModifies() as the same list, so it reflects the latest run.
     */
    public ArrayList<EffectDataModel> addedModels = new ArrayList<>();

    public EffectAddMultiOperate(List<EffectDataModel> list, int groupIndex, int effectType) {
        for (EffectDataModel effectDataModel : list) {
            if (effectDataModel != null) {
                // Ids are written onto the caller's objects, because the copy made below holds the
                // same model references.
                effectDataModel.setUniqueId(IdGenerator.generateEffectId());
            }
        }
        models = new ArrayList<>(list);
        this.groupIndex = groupIndex;
        this.effectType = effectType;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public int getEffectId() {
        return effectType;
    }

    @Override
    public int getOperateType() {
        return 17;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> arrayList = new ArrayList<>();
        BaseOperate.Modify modify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_ADD_MULTI, getEffectId(), addedModels);
        modify.position = groupIndex;
        // With isBusy() false, the same record is reported as MODIFY_TYPE_DEL_MULTI instead of
        // MODIFY_TYPE_ADD_MULTI.
        if (!isBusy()) {
            modify.type = BaseOperate.ModifyType.MODIFY_TYPE_DEL_MULTI;
        }
        arrayList.add(modify);
        return arrayList;

    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine iEngine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        return refreshEvent;
    }

    @Override
    public boolean executeSimple(IEngine iEngine) throws CloneNotSupportedException {
        super.executeSimple(iEngine);
        // Cleared first so a repeated run does not report models twice.
        addedModels.clear();
        int addedCount = 0;
        for (EffectDataModel model : models) {
            if (model != null) {
                if (EffectDao.addEffectByModel(iEngine.getStoryboard(), model, iEngine.getPreviewSize(), StoryboardUtils.getPreviewSize(iEngine.getStoryboard())) == 0) {
                    addedModels.add(model);
                    addedCount++;
                }
            }
        }
        // Partial success counts: of three models with one failing, two land in addedModels and
        // the result is true. It is false only when no model was added.
        return addedCount > 0;
    }

    @Override
    public boolean executeComplex(IEngine iEngine) throws CloneNotSupportedException {
        super.executeComplex(iEngine);
        return false;
    }

}
