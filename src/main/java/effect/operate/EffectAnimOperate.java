/*
 * Turns the anim flag of one effect in a storyboard group on or off and mirrors the change into a
 * cloned model. executeSimple writes animOn and executeComplex writes its opposite, both through
 * setAnimOn, which updates the storyboard first and the model second. createModifies reports the
 * model as an update. createRefreshEvent fetches the storyboard effect at groupIndex so only that
 * effect is refreshed.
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

public class EffectAnimOperate extends EffectOperate {

    public int groupIndex;
    public boolean animOn;

    /**
     * Reads the flag from the model's text bubble info when a view state exists, and otherwise
     * returns the value requested in the constructor.
     */
    public boolean isAnimOn() {
        if(effectDataModel.getScaleRotateViewState() != null) {
            return effectDataModel.getScaleRotateViewState().mTextBubbleInfo.isAnimOn;
        }

        return animOn;
    }

    /**
     * The model's flag is written only after the storyboard accepts the change with 0, so the two
     * stay in step. A model without a view state or text bubble info has no flag to write.
     */
    public final boolean setAnimOn(IEngine engine, boolean animOn) {
        if(0 == EffectDao.setEffectFlag(engine.getStoryboard(), getGroupId(), groupIndex, animOn)) {
            if(effectDataModel.getScaleRotateViewState() != null) {
                effectDataModel.getScaleRotateViewState().setAnimOn(animOn);
            }
            return true;
        }

        return false;
    }

    public EffectAnimOperate(int groupIndex, EffectDataModel originModel, boolean animOn) {
        super();

        this.groupIndex = groupIndex;
        this.animOn = animOn;

        try {
            // A clone is kept so flag writes never touch the caller's model; a null origin or a
            // failed clone is swallowed.
            this.effectDataModel = originModel.clone();
        } catch (Throwable throwable) {
        }
    }

    /**
     * 获取模型的修改列表
     * @return 模型修改列表
     */
    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> list = new ArrayList<>();
        List<EffectDataModel> effectDataModelList = new ArrayList<>();
        effectDataModelList.add(effectDataModel);
        BaseOperate.Modify effectUpdateModify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getGroupId(), effectDataModelList);
        list.add(effectUpdateModify);
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        event.effect = EffectModelBuildUtils.getStoryboardEffect(engine.getStoryboard(), getGroupId(), groupIndex);
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);

        // The null check short-circuits, so setAnimOn is never reached when the clone failed.
        return effectDataModel != null && setAnimOn(engine, animOn);
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);
        // The reverse step writes the opposite of animOn rather than a flag read back from the
        // storyboard.
        return setAnimOn(engine, !animOn);
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public int getGroupId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 4;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

}
