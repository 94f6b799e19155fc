/*
 * Writes a saved list of clips back into the storyboard, then re-applies stored position info for
 * effects. executeSimple calls reapplyEffects, which reinserts each clip at the index found by its
 * unique id. It then re-applies position info for every effect in group 3 and for the first effect
 * in group 50. The clip list is refreshed when at least one clip insert succeeded. createModifies
 * flags both clips and effects for a reload, and the refresh event asks for a rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.effect4.StoryboardUtils;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 片段特效重新应用操作
 * <p>
 * 重新写入片段，并重新应用特效的位置信息
 */
public class ClipReapplyOperate extends BaseClipOperate {

    /** 要重新应用的片段列表 */
    public List<ClipModelV2> clips = new ArrayList<>();

    /**
     * @param clips  要重新应用的片段列表（会被克隆）
     */
    public ClipReapplyOperate(List<ClipModelV2> clips) {
        // A null list keeps the empty list from the field initializer. A failed clone is swallowed
        // and also leaves it empty, in which case reapplyEffects only touches effects.
        if (clips != null) {
            try {
                this.clips = ClipModelV2.cloneList(clips);
            } catch (Throwable ignored) {
            }
        }
    }

    // ======================== SimpleSource: 重新应用 ========================

    @Override
    public boolean executeSimple(IEngine engine) {
        return reapplyEffects(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false; // 无复杂执行
    }

    public final boolean reapplyEffects(IEngine engine) {
        boolean success = false;
        int successCount = 0;
        QStoryboard storyboard = engine.getStoryboard();
        int size = clips.size();
        for (int i = 0; i < size; i++) {
            ClipModelV2 clip = clips.get(i);
            if (clip == null) continue;
            // The index comes from the live clip API by unique id, so each saved clip is inserted
            // at the position currently held by the clip with that id.
            int index = engine.getClipApi().getClipIndexByFile(clip.getUniqueId());
            int result = StoryboardClips.insertClipV2(storyboard, clip, index);
            // Only inserts that return 0 are counted. The overall result depends on this count
            // alone, not on the effect steps below.
            if (result == 0) {
                successCount++;
            }
        }

        // 重新应用组 3 的全部特效
        List<EffectDataModel> dataModels = engine.getEffectApi().getEffectsByGroup(3);
        // Each effect is cloned and its index is looked up by unique id within group 3.
        // setEffectPosInfo then writes the clone's stored position info with the current preview
        // size. A clone failure is printed, and only that effect is skipped.
        for (EffectDataModel model : dataModels) {
            if (model == null) continue;
            try {
                EffectDataModel clone = model.clone();
                int effectIndex = engine.getEffectApi().getEffectIndexByPath(clone.getUniqueId(), 3);
                EffectDao.setEffectPosInfo(engine.getStoryboard(), 3,
                        effectIndex, clone.getScaleRotateViewState().mEffectPosInfo, false, clone,
                        StoryboardUtils.getPreviewSize(engine.getStoryboard()));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // 重新应用组 50 的第一个特效
        List<EffectDataModel> pipModels = engine.getEffectApi()
                .getEffectsByGroup(50);
        // Group 50 is handled only when its list is non-null and non-empty, and then only for its
        // first entry.
        if (pipModels != null && pipModels.size() > 0) {
            EffectDataModel pipModel = pipModels.get(0);
            try {
                EffectDataModel pipClone = pipModel.clone();
                int pipIndex = engine.getEffectApi().getEffectIndexByPath(pipClone.getUniqueId(), 50);
                EffectDao.setEffectPosInfo(engine.getStoryboard(), 50,
                        pipIndex, pipClone.getScaleRotateViewState().mEffectPosInfo, false, pipClone,
                        StoryboardUtils.getPreviewSize(engine.getStoryboard()));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // At least one successful insert makes the whole operation succeed. For example, two clips
        // with results 0 and 5 still return true.
        if (successCount > 0) {
            success = true;
        }
        // The clip list is refreshed only after success and only when a workspace is attached.
        if (success && getWorkSpace() != null) {
            getWorkSpace().getWorkSpace().getClipApi().refreshClips();
        }
        return success;
    }

    // ======================== 变更描述 ========================

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        // Both clips and effects are flagged for reload with no payload, because clips and effect
        // positions are rewritten as a whole rather than tracked one by one.
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        modifies.add(new BaseOperate.EffectModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        event.seekTime = -1;
        return event;
    }

    // ======================== 配置 ========================

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public int getOperateId() {
        return 34;
    }
}
