/*
 * Deletes several effects of one group from the storyboard in a single step. executeSimple walks a
 * copy of the given list, looks up each model's current index by unique id, and deletes it,
 * collecting the models the engine accepted. createModifies reports those as a multi-delete, or as
 * a multi-add when not busy. executeComplex does not touch the storyboard and returns false.
 */
package effect.operate;

import android.text.TextUtils;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;

/**
 * 支持类型内多个删除，如删除多个贴纸或文本
 */
public class EffectDeleteMultiOperate extends EffectOperate {

    public List<EffectDataModel> models;       // 需要删除的集合
    public String excludedId;                  // do时需要绕过的id
    public ArrayList<EffectDataModel> deletedModels;
    public int effectType;

    /**
     * @param originModel 需要删除的模型
     * @param currentType 特效类型
     */
    public EffectDeleteMultiOperate(List<EffectDataModel> originModel, int currentType) {
        super();

        this.deletedModels = new ArrayList<>();
        // Copied so later changes to the caller's list do not change what gets deleted.
        this.models = new ArrayList<>(originModel);
        this.effectType = currentType;
    }

    /**
     * 获取模型的修改列表
     * @return 模型修改列表
     */
    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> list = new ArrayList<>();
        BaseOperate.Modify modify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_DEL_MULTI, getGroupId(), deletedModels);
        if(!isBusy()) {
            modify.type = BaseOperate.ModifyType.MODIFY_TYPE_ADD_MULTI;
        }
        list.add(modify);

        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);
        deletedModels.clear();
        // Each index is looked up right before its deletion, so earlier deletions cannot leave it
        // stale.
        for (int index = models.size() - 1; index >= 0; index--) {
            EffectDataModel model = models.get(index);
            // Null entries are skipped, as is the model whose unique id equals excludedId when
            // excludedId is set.
            if (model != null && (TextUtils.isEmpty(excludedId) || !model.getUniqueId().equals(excludedId))) {
                int currentIndex = engine.getEffectApi().getEffectIndexByPath(model.getUniqueId(), model.groupId);
                // The index comes from model.groupId but the delete uses effectType, so every
                // model is expected to belong to effectType's group.
                if (EffectDao.deleteEffect(engine.getStoryboard(), getGroupId(), currentIndex) == 0) {
                    deletedModels.add(model);
                }
            }
        }
        // Returns true even when no model was deleted; deletedModels shows what actually went.
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public int getGroupId() {
        return effectType;
    }

    @Override
    public int getOperateType() {
        return 18;
    }
}
