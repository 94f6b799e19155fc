/*
 * Changes the tone of one effect, or of every effect in a group, through the engine, and records
 * each model it changed. applyTones fetches the group's models and either applies newTone or
 * oldTone at the target index, or loops over all of them. In the all-effects mode, undo restores
 * per-model tones from a snapshot taken before the first application. redo and undo clear
 * modifiedModels first, so buildUpdateOps reports only the models changed by the latest pass.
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

public class EffectSoundToneOperate extends EffectOperate {
    public int effectId;
    public int targetIndex;
    public float newTone;
    public float oldTone;
    public boolean undoable;
    public boolean applyToAll;
    public List<EffectDataModel> snapshot;
    /**
     * Models changed by the last redo or undo; applyTone fills it on success.
     */
    public List<EffectDataModel> modifiedModels = new ArrayList<>();

    /**
     * newTone is applied on redo and oldTone on undo. allTracks becomes applyToAll.
     */
    public EffectSoundToneOperate(int trackIndex, int effectId, float newTone, float oldTone, boolean allTracks, boolean undoable) {
        this.targetIndex = trackIndex;
        this.effectId = effectId;
        this.newTone = newTone;
        this.oldTone = oldTone;
        this.undoable = undoable;
        this.applyToAll = allTracks;
    }

    public final boolean applyTone(IEngine engine, int trackIndex, EffectDataModel model, float tone) {
        // Only a successful engine call updates the model and records it.
        boolean ret = EffectDao.setEffectRatio(engine.getStoryboard(), trackIndex, effectId, tone);
        if (ret) {
            setTone(model, tone);
            modifiedModels.add(model);
        }
        return ret;
    }

    public final float getTone(EffectDataModel model) {
        // Group id 20 keeps its value in the volume fade instead of audioInfo.soundTone; setTone
        // uses the same split.
        if (effectId == 20) {
            return model.getVolumeFade();
        }
        return model.audioInfo.soundTone;
    }

    public final boolean applyTones(IEngine engine, boolean undo) {
        List<EffectDataModel> modelList = engine.getEffectApi().getEffectsByGroup(effectId);
        if (!applyToAll) {
            // An out-of-range index fails, e.g. three models with targetIndex 3.
            if (modelList.size() <= targetIndex) {
                return false;
            }
            EffectDataModel model = modelList.get(targetIndex);
            if (!undo) {
                return applyTone(engine, targetIndex, model, newTone);
            } else {
                return applyTone(engine, targetIndex, model, oldTone);
            }
        } else {
            if (!isApplied()) {
                // The snapshot is taken only before the step is first applied, so later redos keep
                // the original per-model values.
                snapshot = EffectDataModel.cloneList(modelList);
            }
            if (!undo) {
                for (int n = 0; n < modelList.size(); ++n) {
                    EffectDataModel model = modelList.get(n);
                    // A model whose engine call fails is skipped and the loop goes on; this branch
                    // returns true either way.
                    applyTone(engine, n, model, newTone);
                }
            } else {
                // Undo walks the snapshot, so it needs an earlier redo, and the snapshot clones
                // are what get recorded in modifiedModels.
                for (int n = 0; n < snapshot.size(); ++n) {
                    EffectDataModel model = snapshot.get(n);
                    float tone = getTone(model);
                    applyTone(engine, n, model, tone);
                }
            }
            return true;
        }
    }

    public final void setTone(EffectDataModel model, float soundTone) {
        if (effectId == 20) {
            model.setVolumeFade(soundTone);
        } else {
            model.audioInfo.soundTone = soundTone;
        }
    }

    @Override
    public List<BaseOperate.Modify> buildUpdateOps() {
        List<BaseOperate.Modify> effectList = new ArrayList<>();
        List<EffectDataModel> modelList = new ArrayList<>();
        modelList.addAll(modifiedModels);
        effectList.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, getEffectId(), modelList));
        return effectList;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent buildRefreshInfo(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_ALL;
        return refreshEvent;
    }

    @Override
    public boolean redo(IEngine engine) throws CloneNotSupportedException {
        super.redo(engine);
        modifiedModels.clear();
        return applyTones(engine, false);
    }

    @Override
    public boolean undo(IEngine engine) throws CloneNotSupportedException {
        super.undo(engine);
        modifiedModels.clear();
        return applyTones(engine, true);
    }

    @Override
    public boolean canUndo() {
        // Undo is allowed only as set by the constructor flag.
        return undoable;
    }

    @Override
    public int getEffectId() {
        return effectId;
    }

    @Override
    public int getType() {
        return 22;
    }

    public boolean isSoundTrack() {
        return effectId == 20;
    }

    @Override
    public boolean affectsClipList() {
        return false;
    }

}
