// Stand-in for the editor SDK's EffectOperateModPosition (com.dordeno.jallarix.sdk.operation.effect):
// an effect operation that moves the effect at an index of its group to a new position, and back
// to the old one on undo.
package com.dordeno.jallarix.sdk.operation.effect;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;

public class EffectOperateModPosition extends EffectOperate {
    public int index;
    public EffectPosInfo newPosInfo;
    public EffectPosInfo oldPosInfo;

    public EffectOperateModPosition(int index, EffectDataModel model, EffectPosInfo newPosInfo, EffectPosInfo oldPosInfo) {
        this.index = index;
        this.effectDataModel = model;
        this.newPosInfo = newPosInfo;
        this.oldPosInfo = oldPosInfo;
    }

    @Override
    public boolean apply(IEngine engine) throws CloneNotSupportedException {
        super.apply(engine);
        return applyPosition(engine, newPosInfo);
    }

    @Override
    public boolean undoOn(IEngine engine) throws CloneNotSupportedException {
        return oldPosInfo != null && applyPosition(engine, oldPosInfo);
    }

    /** Sets the position on the effect; the model keeps it when the engine takes it. */
    public boolean applyPosition(IEngine engine, EffectPosInfo posInfo) {
        if (engine == null || posInfo == null || effectDataModel == null) {
            return false;
        }
        return EffectDao.setEffectPosInfo(engine.getStoryboard(), getGroupId(), index, posInfo, false, effectDataModel, engine.getPreviewSize()) == 0;
    }

    @Override
    public List<BaseOperate.Modify> getOperates() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        List<EffectDataModel> models = new ArrayList<>();
        models.add(effectDataModel);
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getGroupId(), models));
        return modifies;
    }
}
