package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;

public class ClipVisibilityOperate extends BaseClipOperate {
    /**
     * 作用索引
     */
    public int clipIndex;

    /**
     * 是否作用于全部素材
     */
    public boolean applyAll;

    /**
     * 目标值
     */
    public boolean targetValue;

    /**
     * 改变的素材
     */
    public List<ClipModelV2> changedClips = new ArrayList<>();

    /**
     * 索引备份
     */
    public List<ClipModelV2> clips;

    public boolean enabled = true;

    /**
     * 构造函数
     *
     * @param index    索引
     * @param value    目标值
     * @param applyAll 是否作用与全部
     */
    public ClipVisibilityOperate(int index, boolean value, boolean applyAll, boolean enabled) {
        this.clipIndex = index;
        this.targetValue = value;
        this.applyAll = applyAll;
        this.enabled = enabled;
    }

    /**
     * 设置flag
     *
     * @param engine     引擎
     * @param index      对应的索引
     * @param clip       对应的素材
     * @param targetFlag 目标状态
     * @return 是否成功
     */
    public final boolean setClipFlag(IEngine engine, int index, ClipModelV2 clip, boolean targetFlag) {
        // The storyboard flag is the inverse of targetFlag. The model is updated and recorded only
        // when the storyboard call succeeds.
        boolean res = StoryboardClips.setClipEnabled(engine.getStoryboard(), index, !targetFlag);
        if (res) {
            clip.setHidden(targetFlag);
            changedClips.add(clip);
        }
        return res;
    }

    /**
     * 应用标识
     *
     * @param engine     引擎
     * @param isRedoFlag 是否为回退操作
     * @return 是否成功
     */
    public final boolean applyFlag(IEngine engine, boolean isRedoFlag) {
        List<ClipModelV2> dataModels = engine.getClipApi().getClipList();
        // In applyAll mode, per-clip failures are ignored and the method returns true.
        if (applyAll) {
            // 首次执行时备份素材列表
            if (isBusy()) {
                // The backup is taken only on the first run, while isBusy() is true. The second pass
                // depends on it.
                clips = ClipModelV2.cloneList(dataModels);
            }

            if (!isRedoFlag) {
                for (int i = 0; i < dataModels.size(); i++) {
                    setClipFlag(engine, i, dataModels.get(i), targetValue);
                }
            } else {
                for (int i = 0; i < clips.size(); i++) {
                    ClipModelV2 clip = clips.get(i);
                    // The second pass restores each clip's isHidden() value from the backup at the same
                    // index.
                    setClipFlag(engine, i, clip, clip.isHidden());
                }
            }
        } else {
            // clipIndex must be below the list size, or the operation fails without changes.
            if (dataModels.size() <= clipIndex) {
                return false;
            }

            ClipModelV2 dataModel = dataModels.get(clipIndex);
            if (!isRedoFlag) {
                return setClipFlag(engine, clipIndex, dataModel, targetValue);
            } else {
                // For a single clip, the second pass sets the opposite of targetValue rather than
                // a backed-up value.
                return setClipFlag(engine, clipIndex, dataModel, !targetValue);
            }
        }

        return true;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        // Cleared so that createModifies() reports only the clips changed by this run.
        changedClips.clear();

        return applyFlag(engine, false);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        changedClips.clear();

        return applyFlag(engine, true);
    }

    @Override
    public boolean canUndo() {
        return enabled;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, changedClips));
        return res;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        if (applyAll) {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT_AND_CLIP_ALL;
        } else {
            refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP;
            refreshEvent.clipIndex = clipIndex;
        }

        return refreshEvent;
    }

    @Override
    public int getOperateType() {
        return 14;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public boolean isChanged() {
        // True when !isBusy() differs from targetValue.
        return !isBusy() != targetValue;
    }
}
