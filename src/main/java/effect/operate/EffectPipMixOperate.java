/*
 * Sets an effect's pip mix key and main audio volume in the storyboard through
 * EffectAudioUtils.setEffectSourceAt. executeOn applies the cloned model, and undoOn applies
 * altModel. Before each apply, EffectPropertyUtils.isTextDifferent compares the mix key with the
 * storyboard and stores the result in refreshed, which getRefreshInfo later uses to choose between
 * an effect refresh and a display-only refresh. A successful apply replaces updatedModels with the
 * model just applied, and getOperations reports that list as an update for the effect group.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect4.EffectAudioUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectPropertyUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/*
 * Applies an effect model update
 * and handles un-doing by restoring the previous model state.
 */
public class EffectPipMixOperate extends EffectOperate
{
    /**
     * Model applied on undo. When it is null, hasAltModel reports false and undoOn returns false
     * without touching the storyboard.
     */
    public EffectDataModel altModel;
    public boolean refreshed = true;
    /**
     * Holds at most one model: the one from the last successful apply or undo.
     */
    public ArrayList<EffectDataModel> updatedModels = new ArrayList<>();
    public int effectIndex;

    public EffectPipMixOperate(int effectIndex, EffectDataModel model, EffectDataModel altModel)
    {
        this.effectIndex = effectIndex;
        this.altModel = altModel;
        // The model is cloned so later edits by the caller do not reach this operation. If model
        // is null or cloning fails, effectDataModel is not set here and applyUpdate returns false.
        try
        {
            if(model != null)
            {
                effectDataModel = model.clone();
            }

        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }

    public int getMainAudioVolume()
    {
        // Reads altModel while isBusy() reports true and the cloned model otherwise. Whichever
        // model is chosen must be non-null.
        if(isBusy())
            return altModel.mainAudioVolume;
        else
            return effectDataModel.mainAudioVolume;
    }

    public final boolean applyUpdate(IEngine engine)
    {
        if(effectDataModel == null)
            return false;

        // Computed before the apply, so it compares against the mix key that is still in the
        // storyboard.
        refreshed = EffectPropertyUtils.isTextDifferent(engine.getStoryboard(),
                effectDataModel.groupId, effectIndex, effectDataModel.getPipMixInfo().getMixKey());

        // Execute passes false as the last argument, and undo passes true.
        int applyRes = EffectAudioUtils.setEffectSourceAt(engine.getStoryboard(), effectDataModel.groupId,
                effectIndex, effectDataModel.getPipMixInfo().getMixKey(), effectDataModel.mainAudioVolume, false);
        // On failure, updatedModels keeps whatever an earlier call left in it, which may be
        // nothing.
        if(applyRes == 0)
        {
            updatedModels.clear();
            updatedModels.add(effectDataModel);
        }

        isApplied();

        return applyRes == 0;
    }

    @Override
    public List<BaseOperate.Modify> getOperations()
    {
        List<BaseOperate.Modify> modifyList = new ArrayList<>();
        List<EffectDataModel> effectDataModels = new ArrayList<>();

        // Copied into a new list, so a later clear of updatedModels does not change the reported
        // modification. With no successful apply the list is empty.
        effectDataModels.addAll(updatedModels);
        modifyList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE,getEffectId(), effectDataModels));

        return modifyList;
    }

    /**
     * Used to refresh the RefreshEvent of editor
     *
     * @param stage Prj ref.
     * @return RefreshEvent
     */
    @Override
    public PlayerRefreshListener.RefreshEvent getRefreshInfo(IEngine stage) {
        QEffect curEffect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(), getEffectId(), effectIndex);
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // An effect refresh carrying the current storyboard effect is chosen when isBusy() reports
        // true or the mix key differed. Otherwise only the display is refreshed and no effect is
        // attached.
        if(isBusy() || refreshed)
        {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
            refreshEvent.effect = curEffect;
        }
        else
        {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        }

        return refreshEvent;
    }

    @Override
    public boolean executeOn(IEngine stage) throws CloneNotSupportedException
    {
        super.executeOn(stage);

        return applyUpdate(stage);
    }
    @Override
    public boolean undoOn(IEngine stage) throws CloneNotSupportedException
    {
        super.undoOn(stage);

        // Undo also needs effectDataModel to be set, for the text check below.
        if(altModel == null)
            return false;

        // The group id comes from effectDataModel here, but from altModel in the apply call below.
        refreshed = EffectPropertyUtils.isTextDifferent(stage.getStoryboard(),
                effectDataModel.groupId, effectIndex, altModel.getPipMixInfo().getMixKey());

        int applyRes = EffectAudioUtils.setEffectSourceAt(stage.getStoryboard(), altModel.groupId, effectIndex,
                altModel.getPipMixInfo().getMixKey(), altModel.mainAudioVolume, true);
        if(applyRes == 0)
        {
            updatedModels.clear();
            updatedModels.add(altModel);
        }

        return applyRes == 0;
    }

    @Override
    public boolean hasAltModel() {
        return altModel != null;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType() {
        return 23;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isRecordable() {
        return true;
    }


}
