/*
 * Deletes one effect from a storyboard group on the forward path and re-adds it on the reverse
 * path, cutting and later restoring the AI-dub link between a group-62 model and its group-3
 * partner. executeSimple deletes the effect, then bindByModel finds the partner, edits a clone of
 * it to drop the link, and writes it back through applyReplacement. It records engineId,
 * bindEffectId, effectType and savedAudioBind for later use. executeComplex re-adds the model,
 * moves it back to groupIndex, and hands those recorded fields to rebindByType to put the link
 * back. removedModels and addedModels are refilled on each run and feed createModifies.
 */
package effect.operate;

import android.text.TextUtils;

import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAiDubBindAudioInfo;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;

import java.util.ArrayList;
import java.util.List;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectPositionUtils;
import app.effect4.EffectValueUtils;
import app.effect4.StoryboardUtils;
import jallarix.engine.clip.QEffect;

/**
 * 删除字幕或者配音时，配音绑定字幕信息需检测
 */
public class AiDubBindOperate extends EffectOperate {

    /**
     * Position of the deleted effect within its group: the delete target, and the index it is
     * moved back to when re-added.
     */
    public int groupIndex;
    /**
     * Unique id of the partner whose link was cleared; set only after a successful replacement,
     * and read by both restore methods.
     */
    public String engineId = null;
    /**
     * Link id the partner held before it was cleared; restoreSubtitleBinding writes it back, and
     * executeComplex skips rebinding while it is empty.
     */
    public String bindEffectId = null;
    /**
     * Group id of the edited partner, 0 when none was edited; it picks the restore method and tags
     * the update modify.
     */
    public int effectType = 0;
    /**
     * Link object taken off a group-3 partner, put back unchanged by restoreAudioBinding.
     */
    public EffectAiDubBindAudioInfo savedAudioBind;
    public boolean enabled = true;
    /**
     * Group id taken from the constructor argument; getGroupId falls back to it when
     * effectDataModel is null.
     */
    public int originalType;

    public ArrayList<EffectDataModel> removedModels;   // 被删除的模型（字幕或者配音）
    public ArrayList<EffectDataModel> addedModels;     // 解除或恢复绑定后更新的模型
    public boolean checkBindings = true;               // 是否检测绑定关系

    public AiDubBindOperate(int groupIndex, EffectDataModel effectDataModel) {
        super();

        this.removedModels = new ArrayList<>();
        this.addedModels = new ArrayList<>();
        this.groupIndex = groupIndex;
        this.effectType = 0;
        this.engineId = null;
        this.bindEffectId = null;

        // Only originalType is guarded; on a null argument the clone call throws, the catch
        // swallows it, and effectDataModel is not assigned here.
        if (effectDataModel != null) {
            this.originalType = effectDataModel.groupId;
        }

        try {
            this.effectDataModel = effectDataModel.clone();
        } catch (Throwable throwable) {
        }
    }

    @Override
    public int getGroupId() {
        if (effectDataModel != null) {
            return effectDataModel.groupId;
        }
        return originalType;
    }

    /**
     * Group 62 goes to bindSubtitleSource and every other group goes to bindAudioSource;
     * executeSimple only calls this for groups 62 and 3.
     */
    public final boolean bindByModel(IEngine engine, EffectDataModel effectDataModel) throws CloneNotSupportedException {
        return effectDataModel.groupId == 62 ? bindSubtitleSource(engine, effectDataModel) : bindAudioSource(engine, effectDataModel);
    }

    /**
     * effectType is the partner's group, so 62 means a group-62 partner whose link id must be
     * written back, and anything else means a view-state link to restore.
     */
    public final boolean rebindByType(IEngine engine) throws CloneNotSupportedException {
        return effectType == 62 ? restoreSubtitleBinding(engine) : restoreAudioBinding(engine);
    }

    /**
     * Returns true when there is nothing to unlink or the unlink succeeded, and false when
     * required state is missing or the lookup or replacement fails; only the successful unlink
     * records the partner fields.
     */
    public final boolean bindAudioSource(IEngine engine, EffectDataModel effectDataModel) throws CloneNotSupportedException {
        if (effectDataModel.getScaleRotateViewState() == null) {
            return false;
        }

        // No recorded link means nothing to undo later, so this counts as success.
        if (effectDataModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo == null || TextUtils.isEmpty(effectDataModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo.getBindEffectEngineId())) {
            return true;
        }

        String audioBindId = effectDataModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo.getBindEffectEngineId();

        // The partner is looked up in group 62 by the id stored on the deleted model.
        EffectDataModel bindModel = engine.getEffectApi().findEffect(audioBindId, 62);

        if (TextUtils.isEmpty(audioBindId) || bindModel == null) {
            return true;
        }

        // A partner without audioInfo is a failure, while one whose link info is null counts as
        // already unlinked.
        if (bindModel.audioInfo == null) {
            return false;
        } else if (bindModel.audioInfo.mEffectAiDubBindSubtitleInfo == null) {
            return true;
        }

        // The clone is edited so bindModel stays untouched as the origin handed to the modify
        // operation.
        EffectDataModel curModel = null;
        try {
            curModel = bindModel.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (curModel != null && curModel.audioInfo != null && curModel.audioInfo.mEffectAiDubBindSubtitleInfo != null) {
            // The partner's index within its own group is needed for the replacement; a negative
            // value means it was not found.
            int currentIndex = engine.getEffectApi().getEffectIndexByPath(curModel.getUniqueId(), curModel.groupId);
            if (currentIndex < 0) {
                return false;
            }
            String subtitleBind = curModel.audioInfo.mEffectAiDubBindSubtitleInfo.getBindEffectEngineId();
            // The id is set to "" rather than dropping the info object, because
            // restoreSubtitleBinding only writes the id back when that object is still present.
            curModel.audioInfo.mEffectAiDubBindSubtitleInfo.setBindEffectEngineId("");
            if (!applyReplacement(engine, bindModel, curModel, currentIndex)) {
                return false;
            }
            // Recorded only after the replacement succeeds, so executeComplex never rebinds a
            // partner that was not changed.
            engineId = curModel.getUniqueId();
            bindEffectId = subtitleBind;
            effectType = curModel.groupId;
            addedModels.add(curModel);
            return true;
        }
        return false;
    }

    /**
     * Runs an EffectModifyOperate forward step directly, swapping the model at index from
     * originModel to newModel, and passes on its result.
     */
    public final boolean applyReplacement(IEngine engine, EffectDataModel originModel, EffectDataModel newModel, int index) throws CloneNotSupportedException {
        EffectOperate operation = new EffectModifyOperate(index, newModel, originModel);
        return operation.executeSimple(engine);
    }

    /**
     * Mirror of bindAudioSource for a group-62 model: its partner is in group 3, and the link
     * removed there is the whole view-state object, not just an id.
     */
    public final boolean bindSubtitleSource(IEngine engine, EffectDataModel subtitleModel) throws CloneNotSupportedException {
        if (subtitleModel.audioInfo == null || subtitleModel.audioInfo.mEffectAiDubBindSubtitleInfo == null) {
            return true;
        }

        String subtitleBind = subtitleModel.audioInfo.mEffectAiDubBindSubtitleInfo.getBindEffectEngineId();
        // Partner lookup happens before the empty check; an empty id or an unknown partner both
        // mean nothing to unlink.
        EffectDataModel bindModel = engine.getEffectApi().findEffect(subtitleBind, 3);

        if (TextUtils.isEmpty(subtitleBind) || bindModel == null) {
            return true;
        }

        if (bindModel.getScaleRotateViewState() == null) {
            return false;
        }

        if (bindModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo == null) {
            return true;
        }

        EffectDataModel curModel = null;
        try {
            curModel = bindModel.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (curModel != null && curModel.getScaleRotateViewState() != null && curModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo != null) {
            int currentIndex = engine.getEffectApi().getEffectIndexByPath(curModel.getUniqueId(), curModel.groupId);

            if (currentIndex < 0) {
                return false;
            }
            String audioBindEngineId = curModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo.getBindEffectEngineId();
            // The object is kept in savedAudioBind because the clone's field is set to null, so
            // the model itself holds nothing to restore from.
            savedAudioBind = curModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo;
            curModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo = null;

            if (!applyReplacement(engine, bindModel, curModel, currentIndex))
                return false;

            engineId = curModel.getUniqueId();
            bindEffectId = audioBindEngineId;
            effectType = curModel.groupId;

            addedModels.add(curModel);
            return true;
        }
        return false;
    }

    /**
     * A partner that no longer exists leaves nothing to restore and counts as success.
     */
    public final boolean restoreSubtitleBinding(IEngine engine) throws CloneNotSupportedException {
        EffectDataModel currentModel = engine.getEffectApi().findEffect(engineId, effectType);

        if (currentModel == null) {
            return true;
        }

        if (currentModel.audioInfo == null) {
            return false;
        } else if (currentModel.audioInfo.mEffectAiDubBindSubtitleInfo == null) {
            return true;
        }

        EffectDataModel curModel = null;
        try {
            curModel = currentModel.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (curModel != null && curModel.audioInfo != null && curModel.audioInfo.mEffectAiDubBindSubtitleInfo != null) {
            int currentIndex = engine.getEffectApi().getEffectIndexByPath(curModel.getUniqueId(), curModel.groupId);

            if (currentIndex < 0) {
                return false;
            }

            // Writes back the id that bindAudioSource saved, reversing the earlier "" assignment.
            curModel.audioInfo.mEffectAiDubBindSubtitleInfo.setBindEffectEngineId(bindEffectId);
            if (!applyReplacement(engine, currentModel, curModel, currentIndex)) {
                return false;
            }

            addedModels.add(curModel);
            return true;
        }
        return false;
    }

    /**
     * Restores the view-state link object saved by bindSubtitleSource onto a clone of the partner
     * and writes it through applyReplacement.
     */
    public final boolean restoreAudioBinding(IEngine engine) throws CloneNotSupportedException {
        EffectDataModel currentModel = engine.getEffectApi().findEffect(engineId, effectType);

        if (currentModel == null) {
            return true;
        }

        if (currentModel.getScaleRotateViewState() == null) {
            return false;
        }

        // A null savedAudioBind means no link object was taken off, so there is nothing to put
        // back.
        if (savedAudioBind == null) {
            return true;
        }

        EffectDataModel curModel = null;
        try {
            curModel = currentModel.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (curModel != null && curModel.getScaleRotateViewState() != null) {
            int currentIndex = engine.getEffectApi().getEffectIndexByPath(curModel.getUniqueId(), curModel.groupId);
            if (currentIndex < 0) {
                return false;
            }
            curModel.getScaleRotateViewState().mEffectAiDubBindAudioInfo = savedAudioBind;
            if (!applyReplacement(engine, currentModel, curModel, currentIndex)) {
                return false;
            }

            addedModels.add(curModel);
            return true;
        }
        return false;
    }

    /**
     * 获取模型的修改列表
     * @return 模型修改列表
     */
    @Override
    public List<BaseOperate.Modify> createModifies() {
        // Both modifies are always returned, and the update may carry an empty list and type 0
        // when no partner was edited; when not busy, the delete is reported as an add at
        // groupIndex.
        List<BaseOperate.Modify> list = new ArrayList<>();
        BaseOperate.Modify removeModify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_DEL, getGroupId(), removedModels);
        if (!isBusy()) {
            removeModify.type = BaseOperate.ModifyType.MODIFY_TYPE_ADD;
            removeModify.position = groupIndex;
        }
        BaseOperate.EffectModify addModify = new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, effectType, addedModels);
        list.add(removeModify);
        list.add(addModify);
        return list;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        // A full rebuild is requested because the deleted effect and its partner may both have
        // changed.
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        return event;
    }

    @Override
    public boolean executeSimple(IEngine engine) throws CloneNotSupportedException {
        super.executeSimple(engine);

        if (effectDataModel == null) {
            return false;
        }

        // Cleared at the start of every run so repeated redo and undo never pile up models.
        removedModels.clear();
        addedModels.clear();

        // For a keyframed model, its current storyboard position is copied into the model before
        // deletion, so the copy re-added by executeComplex carries it.
        if (effectDataModel.hasKeyFrames() && effectDataModel.getScaleRotateViewState() != null && effectDataModel.getScaleRotateViewState().mEffectPosInfo != null) {
            QEffect effect = EffectLookupUtils.getEffectByGroupInStoryboard(engine.getStoryboard(), getGroupId(), groupIndex);
            EffectPosInfo effectPosInfo = EffectPositionUtils.getEffectPosInfo(effect, StoryboardUtils.getPreviewSize(engine.getStoryboard()));
            effectDataModel.getScaleRotateViewState().mEffectPosInfo.save(effectPosInfo);
        }

        // Any non-zero engine result is a failure, and the model is not recorded in removedModels.
        if (EffectDao.deleteEffect(engine.getStoryboard(), getGroupId(), groupIndex) != 0) {
            return false;
        }

        boolean success = true;
        // Unlinking runs only for groups 62 and 3, and only while checkBindings is set.
        if (checkBindings && (effectDataModel.groupId == 62 || effectDataModel.groupId == 3)) {
            success = bindByModel(engine, effectDataModel);
        }

        if (!success) {
            return false;
        }

        removedModels.add(effectDataModel);
        return true;
    }

    @Override
    public boolean executeComplex(IEngine engine) throws CloneNotSupportedException {
        super.executeComplex(engine);
        removedModels.clear();
        addedModels.clear();
        // The engine adds the model at the end of its group, so it may need moving back.
        int addStatus = EffectDao.addEffectByModel(engine.getStoryboard(), effectDataModel, engine.getPreviewSize(), StoryboardUtils.getPreviewSize(engine.getStoryboard()));
        if (addStatus != 0) {
            return false;
        }
        // For example, with 5 effects after the add, the new one is at index 4; if groupIndex is
        // 2, it is moved from 4 to 2.
        int maxGroup = EffectValueUtils.getStoryboardEffectCount(engine.getStoryboard(), getGroupId());
        if (maxGroup - 1 != groupIndex) {
            EffectDao.moveEffectIndex(engine.getStoryboard(), getGroupId(), maxGroup - 1, groupIndex);
        }

        // For group 20 with curve info, the stored parameters are applied again on the re-added
        // effect.
        if (getGroupId() == 20 && effectDataModel.getCurveInfo() != null) {
            new EffectParamOperate(groupIndex, effectDataModel, null).executeSimple(engine);
        }

        boolean success = true;
        // Rebinding runs only when the forward unlink recorded both ids and a positive partner
        // type.
        if (checkBindings && !TextUtils.isEmpty(engineId) && !TextUtils.isEmpty(bindEffectId) && effectType > 0 && (effectDataModel.groupId == 62 || effectDataModel.groupId == 3)) {
            success = rebindByType(engine);
        }

        if (!success) {
            return false;
        }

        removedModels.add(effectDataModel);
        return true;
    }

    @Override
    public boolean needsEngineRebuild() {
        // Controlled by setEnabled; the field starts as true.
        return enabled;
    }

    @Override
    public int getOperateType() {
        return 1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

}
