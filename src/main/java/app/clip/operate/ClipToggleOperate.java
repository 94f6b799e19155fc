package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;

/**
 * 片段切换开关操作
 * <p>
 * 将指定片段的 enabled 状态设为目标值（或取反），并同步到 storyboard。
 */
public class ClipToggleOperate extends BaseClipOperate {

    /** 操作片段的索引 */
    public int clipIndex;

    /** 要设置的目标开关状态 */
    public boolean enabled;

    /** 刷新时的 seek 时间 */
    public int refreshArg;

    /** 受影响的片段对象 */
    public List<ClipModelV2> affectedClips = new ArrayList<>();

    /**
     * refreshArg goes straight into the refresh event's seekTime. It plays no part in executing
     * the operation.
     */
    public ClipToggleOperate(int clipIndex, boolean enabled, int refreshArg) {
        this.clipIndex = clipIndex;
        this.enabled = enabled;
        this.refreshArg = refreshArg;
    }

    /** 获取 enabled */
    public boolean getEnabled() {
        return enabled;
    }

    // ======================== SimpleSource: 设置为 enabled ========================

    @Override
    public boolean executeSimple(IEngine engine) {
        // 设置内存模型
        setClipEnabled(engine, enabled);
        // 同步到底层引擎
        return StoryboardClips.setClipLoopEnabled(engine.getStoryboard(), clipIndex, enabled);
    }

    /**
     * The undo path writes !enabled to the model and to the storyboard clip. It restores the
     * earlier state only when that state was !enabled.
     */
    @Override
    public boolean executeComplex(IEngine engine) {
        // 反转 enabled
        setClipEnabled(engine, !enabled);
        return StoryboardClips.setClipLoopEnabled(engine.getStoryboard(), clipIndex, !enabled);
    }

    /** 设置内存片段模型的 enabled 字段 */
    public final void setClipEnabled(IEngine engine, boolean enabled) {
        // A null list, an index at or past the size, or a null entry returns without touching the
        // model or affectedClips. The storyboard call in the caller still runs after that.
        List<ClipModelV2> clips = engine.getClipApi().getClipList();
        if (clips == null || clipIndex >= clips.size() || clips.get(clipIndex) == null) {
            return;
        }
        ClipModelV2 clip = clips.get(clipIndex);
        clip.setLooped(enabled);
        // affectedClips is cleared first, so it holds only the current clip. This list
        // is the payload of the UPDATE modify.
        affectedClips.clear();
        affectedClips.add(clips.get(clipIndex));
    }

    // ======================== 变更描述 ========================

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
        modifies.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_UPDATE, affectedClips));
        return modifies;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
        event.clipIndex = clipIndex;
        event.seekTime = refreshArg;
        return event;
    }

    // ======================== 配置 ========================

    @Override
    public boolean needsStoryboard() {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return false;
    }

    @Override
    public int getOperateId() {
        return 47;
    }
}
