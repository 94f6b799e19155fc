/*
 * Applies a list of effect models one after another by running a fresh EffectTimeRangeOperate,
 * with no altModel, for each one. Each effect's index is looked up by unique id and group id.
 * Models whose operation succeeds are added to appliedModels, and executeOn returns true only when
 * every entry succeeded. undoOn always returns false.
 */
package effect.operate;

import app.effect.EffectOperate;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

/*
 * Applies range updates to multiple effects;
 * un-doing is not supported.
 */
public class MultiEffectOperate extends EffectOperate {

    public List<EffectDataModel> models;
    public int groupId;

    public ArrayList<EffectDataModel> appliedModels = new ArrayList<>();

    public MultiEffectOperate(List<EffectDataModel> models, int groupId) {
        if (models != null) {
            // A shallow copy, so later changes to the caller's list do not change which models
            // run. A null list leaves models null, and executeOn then returns false.
            this.models = new ArrayList<>(models);
        }
        this.groupId = groupId;
    }

    @Override
    public List<BaseOperate.Modify> getOperations() {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> effectDataModels = new ArrayList<>();

        effectDataModels.add(getEffectModel());
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE_MULTI, getEffectId(), effectDataModels));

        return modifyList;
    }

    @Override
    public RefreshEvent getRefreshInfo(IEngine stage) {
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        return refreshEvent;
    }

    @Override
    public boolean executeOn(IEngine stage)
            throws CloneNotSupportedException {


        super.executeOn(stage);

        if (models == null) {
            return false;
        }

        // Null entries count toward the total but are skipped, so any null entry makes the result
        // false.
        int totalModelCount = models.size();
        int executedCount = 0;

        for (EffectDataModel model : models) {
            if (model == null) {
                continue;
            }
            int index = stage.getEffectApi().getEffectIndexByPath(model.getUniqueId(), model.groupId);
            // The sub-operation clones the model and, having no altModel, runs its execute path.
            if(new EffectTimeRangeOperate(index, model, null).executeOn(stage)) {
                executedCount += 1;
                // appliedModels is not cleared between calls, so repeated executes append the same
                // models again.
                appliedModels.add(model);
            }
        }

        return totalModelCount == executedCount;
    }

    @Override
    public boolean undoOn(IEngine stage) throws CloneNotSupportedException {
        super.undoOn(stage);
        return false;
    }

    @Override
    public boolean hasAltModel() {
        return false;
    }

    @Override
    public int getEffectId() {
        return groupId;
    }

    @Override
    public int getOperateType() {
        return 19;
    }

}
