package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.IEngine;

/**
 * Writes a model's data to its effect in the storyboard, found by the model's uniqueId and group.
 * Undo writes the old model back, or the model again when no old model was given.
 */
public class EffectApplyOperate extends EffectOperate {
    private final EffectDataModel oldModel;

    public EffectApplyOperate(EffectDataModel model, EffectDataModel oldModel) {
        this.effectDataModel = model;
        this.oldModel = oldModel;
    }

    @Override
    public boolean apply(IEngine engine) {
        return writeModel(engine, effectDataModel);
    }

    @Override
    public boolean executeRedo(IEngine engine) {
        return writeModel(engine, oldModel != null ? oldModel : effectDataModel);
    }

    private boolean writeModel(IEngine engine, EffectDataModel model) {
        if (engine == null || model == null) {
            return false;
        }
        int index = engine.getEffectApi().getEffectIndexByPath(model.getUniqueId(), model.groupId);
        if (index < 0) {
            return false;
        }
        return EffectDao.updateEffectModel(engine.getStoryboard(), model.groupId, index, model, true) == 0;
    }
}
