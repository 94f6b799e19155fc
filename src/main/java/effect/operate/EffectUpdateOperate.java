/*
 * Writes the parameters of one existing storyboard effect from a model and keeps both old and new
 * models for redo and undo. executeSimple applies updatedModel at groupIndex, and executeComplex
 * applies the original model. getActiveModel returns updatedModel while busy and the original
 * otherwise, and createModifies reports that one as an update. createRefreshEvent refreshes only
 * the storyboard effect at groupIndex.
 */
package effect.operate;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import app.effect4.StoryboardUtils;
import jallarix.engine.clip.QEffect;

/**
 * 仅修改特效数据（effect仍然存在）
 */
@Deprecated
public class EffectUpdateOperate extends EffectOperate {

    /**
     * Stays null when the constructor got null, and needsEngineRebuild then reports false.
     */
    public EffectDataModel updatedModel;           // 更新后的数据
    public int groupIndex;

    /**
     * Keeps clones, not the caller's instances. A null origin or a failed clone is swallowed and
     * leaves the fields as they were; a null model then makes executeComplex return false.
     */
    public EffectUpdateOperate(int groupIndex, EffectDataModel originModel, EffectDataModel updatedModel) {
        super();
        this.groupIndex = groupIndex;
        try {
            this.effectDataModel = originModel.clone();
            if (updatedModel != null) {
                this.updatedModel = updatedModel.clone();
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * 获取当前的模型。用于修改属性改变时生成modify，
     * 正向redo用新的模型，undo用旧的模型
     * @return 当前需要的模型
     */
    @Override
    public EffectDataModel getActiveModel() {
        return isBusy() ? updatedModel : effectDataModel;
    }

    /**
     * 获取模型的修改列表
     * @return 模型修改列表
     */
    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> list = new ArrayList<>();
        List<EffectDataModel> effectDataModelList = new ArrayList<>();
        // The listed model depends on isBusy at the time of the call, so the same operation
        // reports different models for redo and undo.
        effectDataModelList.add(getActiveModel());
        BaseOperate.Modify effectUpdateModify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getGroupId(), effectDataModelList);
        list.add(effectUpdateModify);
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        QEffect effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getGroupId(), groupIndex);
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        event.effect = effect;
        return event;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);
        if (effectDataModel == null) {
            return false;
        }
        // The undo (complex) path applies the origin model and the simple path applies updatedModel. An
        // engine result of 0 counts as success.
        return EffectDao.applyEffectModelParam(engine.getStoryboard(), effectDataModel, groupIndex, StoryboardUtils.getPreviewSize(engine.getStoryboard())) == 0;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);
        // Same call as the reverse path but with updatedModel, so the two paths differ only in
        // which model is written.
        return EffectDao.applyEffectModelParam(engine.getStoryboard(), updatedModel, groupIndex, StoryboardUtils.getPreviewSize(engine.getStoryboard())) == 0;
    }

    @Override
    public boolean needsEngineRebuild() {
        return updatedModel != null;
    }

    @Override
    public int getGroupId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 2;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

}
