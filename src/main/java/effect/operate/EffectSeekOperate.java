/*
 * Sets one value on an effect through the engine, redoPos on redo and undoPos on undo, and mirrors
 * it into the cloned model. setPosition resets the engine parameter and unmutes a muted model by
 * changing its visibility. It then stores the value in both the audio and video volume fields,
 * which getPosition reads back and buildUpdateOps reports.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class EffectSeekOperate extends EffectOperate {
    public int trackIndex;
    public int undoPos;
    public int redoPos;

    public EffectSeekOperate(int trackIndex, EffectDataModel model, int redoPos, int undoPos) {
        this.trackIndex = trackIndex;
        try {
            this.effectDataModel = model.clone();
        } catch (Throwable throwable) {
        }
        this.redoPos = redoPos;
        this.undoPos = undoPos;
    }

    public final boolean setPosition(IEngine engine, int position) {

        // Without a model, nothing is sent to the engine.
        if (effectDataModel == null) {
            return false;
        }
        int ret = EffectDao.resetEffectParam(engine.getStoryboard(), getEffectId(), trackIndex, position);
        if (ret != 0) {
            return false;
        }
        // A muted model first has its visibility call made and its mute flag cleared; a failure
        // there returns false with the model still muted.
        if (effectDataModel.isMute()) {
            ret = EffectDao.setEffectVisibility(engine.getStoryboard(), getEffectId(), trackIndex, false);
            if (ret != 0) {
                return false;
            }
            effectDataModel.setMute(false);
        }
        // The model fields are updated only after every engine call succeeded; a value of 80, for
        // example, lands in both volume fields.
        effectDataModel.audioVolume = position;
        effectDataModel.setVideoVolume(position);
        return true;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        return setPosition(engine, redoPos);
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        return setPosition(engine, undoPos);
    }

    @Override
    public boolean canUndo() {
        // A negative undoPos, such as -1, disables undo.
        return undoPos >= 0;
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        List<BaseOperate.Modify> effectList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.add(effectDataModel);
        effectList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), modelList));
        return effectList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        // Only a display refresh is requested, with no effect attached.
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_DISPLAY;
        return refreshEvent;
    }

    public int getPosition() {
        return effectDataModel.audioVolume;
    }

    @Override
    public int getEffectId() {
        return effectDataModel.groupId;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean affectsClipList() {
        return false;
    }

    @Override
    public boolean keepsPlayerPosition() {
        return true;
    }

    @Override
    public boolean needsTimelineRefresh() {
        return false;
    }

}
