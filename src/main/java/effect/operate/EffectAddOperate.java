package effect.operate;

import app.effect5.BlockedNames;
import app.effect3.EffectDao;
import app.effect.EffectOperate;
import app.effect4.EffectUtils;
import app.effect4.IdGenerator;
import app.effect4.StoryboardUtils;
import app.media3.EngineErrorBehavior;
import app.util.item.EffectTimelineUtils;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectPosInfo;
import com.dordeno.mobile.engine.model.effect.ScaleRotateViewState;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseEffectOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QEffect;

/**
 * 特效添加 operate
 */
public class EffectAddOperate extends EffectOperate {
    public int layerIndex;
    public boolean skipTrackSync;
    public boolean autoDelete;
    public boolean skipTimeAdjust = false;
    public boolean adjustRange = true;
    public ArrayList<EffectDataModel> resultModels = new ArrayList<>();
    public boolean redoable = true;
    public boolean refreshOnApply = true;
    public int trackIndex = -1;
    public String extraTag = "";
    public String tagName = "";
    public boolean pending = false;
    public String originalEffectId = "";
    public String targetEffectId;
    public boolean sticky = false;
    public boolean generateNewId = true;
    public int duplicateIndex = -1;

    /**
     * Renames the caller's model to targetEffectId before cloning, so the caller's object and k
     * both carry the new id. If clone throws, the error is swallowed and k is not set here.
     */
    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel, boolean refreshOnApply, boolean generateNewId) {
        this.layerIndex = layerIndex;
        this.skipTrackSync = skipTrackSync;
        this.autoDelete = autoDelete;
        this.generateNewId = generateNewId;
        // Read before C0 overwrites the id, so this keeps the model's previous id. s() uses it to
        // look up the stored track position.
        originalEffectId = effectDataModel.M();
        // a fresh id is assigned unless the model's own id is to be kept
        if (generateNewId) {
            targetEffectId = IdGenerator.generateEffectId();
        } else {
            targetEffectId = originalEffectId;
        }
        this.refreshOnApply = refreshOnApply;
        effectDataModel.C0(targetEffectId);
        try {
            k = effectDataModel.clone();
        } catch (Throwable e) {
        }
        // Runs after the clone, so the id and group written here go into k, not into the caller's
        // model.
        syncEffectPosInfo();
    }

    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel, boolean refreshOnApply) {
        this(layerIndex, skipTrackSync, autoDelete, effectDataModel, refreshOnApply, true);
    }

    public EffectAddOperate(int layerIndex, boolean skipTrackSync, boolean autoDelete, EffectDataModel effectDataModel) {
        this(layerIndex, skipTrackSync, autoDelete, effectDataModel, true, true);
    }

    public EffectAddOperate(int layerIndex, EffectDataModel effectDataModel) {
        this(layerIndex, true, true, effectDataModel, true, true);
    }

    public EffectAddOperate(boolean generateNewId, int layerIndex, EffectDataModel effectDataModel) {
        this(layerIndex, true, true, effectDataModel, true, generateNewId);
    }

    /**
     * skipTimeAdjust is unboxed, so passing null throws NullPointerException.
     */
    public EffectAddOperate(int layerIndex, EffectDataModel effectDataModel, Boolean skipTimeAdjust) {
        this(layerIndex, true, true, effectDataModel, true, true);
        this.skipTimeAdjust = skipTimeAdjust;
    }

    @Override
    public boolean E() {
        return redoable;
    }

    /**
     * False when k or k.s() is null; true only for k.s().t() of 10 or less.
     */
    public boolean isShortEffect() {
        return k != null && k.s() != null && k.s().t() <= 10;
    }

    @Override
    public int H() {
        return k.e;
    }

    @Override
    @BaseEffectOperate.EffectOperateType
    public int I() {
        return 0;
    }

    public String getTagName() {
        return tagName;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getTargetEffectId() {
        return targetEffectId;
    }

    public boolean isSkipTrackSync() {
        return skipTrackSync;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isRefreshOnApply() {
        return refreshOnApply;
    }

    public boolean isAutoDelete() {
        return autoDelete;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    public void setModel(EffectDataModel effectDataModel) {
        k = effectDataModel;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public void setRedoable(boolean redoable) {
        this.redoable = redoable;
    }

    @Override
    public List<BaseOperate.a_2> d() {
        List<BaseOperate.a_2> list = new ArrayList<>();
        // Passes resultModels itself rather than a copy, so the list reflects the latest s() or
        // t() run.
        BaseOperate.a_2 modify = new BaseOperate.d_2(BaseOperate.ModifyType.MODIFY_TYPE_ADD, H(), resultModels);
        modify.b = layerIndex;
        if (k()) {
            modify.a = BaseOperate.ModifyType.MODIFY_TYPE_DEL;
        }
        list.add(modify);
        return list;
    }

    @Override
    public PlayerRefreshListener.a_2 e(IEngine iEngine) {
        PlayerRefreshListener.a_2 refreshEvent = new PlayerRefreshListener.a_2();
        refreshEvent.b = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        return refreshEvent;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public boolean y() {
        return false;
    }

    /**
     * Copies k.M() and k.e into the position info. Does nothing if k, k.C() or its mEffectPosInfo
     * is null.
     */
    public final void syncEffectPosInfo() {
        if (!(k == null || k.C() == null || k.C().mEffectPosInfo == null)) {
            k.C().mEffectPosInfo.engineId = k.M();
            k.C().mEffectPosInfo.groupId = k.e;
        }
    }

    @Override
    public boolean s(IEngine iEngine) throws CloneNotSupportedException {
        super.s(iEngine);
        // Cleared first so that a failed add leaves the list empty instead of holding a stale
        // model.
        resultModels.clear();
        if (k == null) {
            return false;
        }
        int i = -1;
        if (!skipTrackSync && k.H1 != null && k.H1.isTrack()) {
            // Looks up the effect under originalEffectId, the id before renaming, because the new
            // id is not in the storyboard yet.
            EffectPosInfo effectPosInfoOfEffect = EffectDao.getEffectPosInfoOfEffect(iEngine.h(), H(), iEngine.f().Q(originalEffectId, H()), iEngine.c());
            k.C().mEffectPosInfo.save(effectPosInfoOfEffect);
        }
        if (H() == 3 || H() == 8 || H() == 20 || H() == 6 || H() == 40) {
            ScaleRotateViewState scaleRotateViewState = k.C();
            if (scaleRotateViewState != null && scaleRotateViewState.mEffectPosInfo != null) {
                try {
                    // Keeps a separate copy as the origin, so later edits to mEffectPosInfo do not
                    // change it. A clone failure is only logged.
                    scaleRotateViewState.setOriginEffectPosInfo(scaleRotateViewState.mEffectPosInfo.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!skipTimeAdjust) {
            if (H() == 1 || H() == 62 || H() == 4 || H() == 11 || H() == 52) {
                if (adjustRange) {
                    // This group fits into a copy of the f0() map and selectLimit(true), and only
                    // when adjustRange is set.
                    EffectTimelineUtils.appendModel(iEngine.h().getDuration(), k, EffectTimelineUtils.cloneMap(iEngine.f().f0()), EffectTimelineUtils.selectLimit(true));
                }
            } else if (H() == 3 || H() == 8 || H() == 20 || H() == 6 || H() == 40) {
                // This group uses h() directly with selectLimit(false) and ignores adjustRange.
                EffectTimelineUtils.appendModel(iEngine.h().getDuration(), k, iEngine.f().h(), EffectTimelineUtils.selectLimit(false));
            }
        }
        // A result of 0 means success; any other value is treated as failure below.
        int addEffectByModel = EffectDao.addEffectByModel(iEngine.h(), k, iEngine.m(), StoryboardUtils.getPreviewSize(iEngine.h()));
        try {
            // The new effect sits last in its type. For example, with 5 effects after the add it
            // is at index 4, and with layerIndex 1 it is moved from 4 to 1. Errors are swallowed,
            // so a failed move does not fail the add.
            i = EffectUtils.getClipCount(iEngine.h(), H()) - 1;
            if (i != layerIndex) {
                EffectDao.moveEffectIndex(iEngine.h(), H(), i, layerIndex);
            }
        } catch (Throwable e) {
        }
        if (addEffectByModel == 0) {
            resultModels.add(k);
        }
        if (H() == 3 && addEffectByModel != 0) {
            EngineErrorBehavior.reportSubtitleAddError(addEffectByModel);
        }
        if (H() == 20) {
            if (k.J1 != null) {
                // Slot 1000 is applied before slot 2. Only slot 1000 keeps the layout.
                EffectParamOperate effectParamOperate = new EffectParamOperate(layerIndex, k, null);
                effectParamOperate.setSlotType(1000);
                effectParamOperate.setKeepsLayout(true);
                effectParamOperate.s(iEngine);
            }
            if (k.l() != null) {
                EffectParamOperate effectParamOperate2 = new EffectParamOperate(layerIndex, k, null);
                effectParamOperate2.setSlotType(2);
                effectParamOperate2.setKeepsLayout(false);
                effectParamOperate2.s(iEngine);
                if (EffectUtils.hasTemplateGroupItems(k.l().b)) {
                    EffectDao.isSubEffectFlag(iEngine.h(), H(), k.l().b(), layerIndex);
                }
            }
        }
        if ((H() == 20 || H() == 1 || H() == 62 || H() == 11 || H() == 52) && k.N()) {
            new EffectApplyOperate(k, null).s(iEngine);
        }
        // Returns false when no storyboard effect is found at layerIndex, even if the add returned
        // 0 and resultModels already holds k.
        if (k.e == 3 && k.C() != null && k.C().mEffectAiDubBindAudioInfo != null && EffectUtils.getStoryboardEffect(iEngine.h(), k.e, layerIndex) == null) {
            return false;
        }
        // The default duplicateIndex of -1 skips the reload. The reload uses a duplicate of the
        // effect found at duplicateIndex.
        if (k.Q() && duplicateIndex >= 0) {
            QEffect effectByGroupInStoryboard = EffectUtils.getEffectByGroupInStoryboard(iEngine.h(), k.e, duplicateIndex);
            if (effectByGroupInStoryboard != null) {
                new EffectReloadOperate(layerIndex, I(), k, effectByGroupInStoryboard.duplicate()).s(iEngine);
            }
        }
        return addEffectByModel == 0;
    }

    @Override
    public boolean t(IEngine iEngine) throws CloneNotSupportedException {
        super.t(iEngine);
        resultModels.clear();
        // Removes the effect at layerIndex. On success a clone of k is recorded, so later changes
        // to k do not alter the result.
        int deleteEffect = EffectDao.deleteEffect(iEngine.h(), k.e, layerIndex);
        if (deleteEffect == 0) {
            try {
                resultModels.add(k.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the delete succeeded.
        BlockedNames.unblock(k.M());
        return deleteEffect == 0;
    }
}
