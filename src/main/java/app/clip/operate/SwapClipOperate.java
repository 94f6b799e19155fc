/*
 * Swaps trim, timeline, file path and extra info between two clips and writes both back into the
 * storyboard. The constructor stores clones of both clips. executeSimple calls swapClips, which
 * first exchanges the fields with swapClipFields, then looks up each clip's index by unique id and
 * reinserts both with insertClipV2. Both speed factors are reset to 1.0 during the swap.
 * createModifies flags clips and effects for reload, and the refresh event requests a rebuild.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect3.StoryboardClips;
import jallarix.engine.storyboard.QStoryboard;

/**
 * 片段交换操作
 * <p>
 * 交换两个片段的参数并重新写入 storyboard
 */
public class SwapClipOperate extends BaseClipOperate {

    /** 片段A */
    public ClipModelV2 clipA;

    /** 片段B */
    public ClipModelV2 clipB;

    /**
     * @param srcClip     片段A
     * @param targetClip  片段B
     */
    public SwapClipOperate(ClipModelV2 srcClip, ClipModelV2 targetClip) {
        // A null argument throws from the constructor, because only CloneNotSupportedException is
        // caught. A caught clone failure is printed and leaves that field null.
        try {
            this.clipA = srcClip.clone();
            this.clipB = targetClip.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    // ======================== SimpleSource: 交换两片段 ========================

    @Override
    public boolean executeSimple(IEngine engine) {
        return swapClips(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false; // 无复杂执行
    }

    public final boolean swapClips(IEngine engine) {
        // Fields are swapped before the index lookups, so each lookup uses the id the clip carries
        // after swapping.
        swapClipFields();
        QStoryboard storyboard = engine.getStoryboard();
        int posA = engine.getClipApi().getClipIndexByFile(clipA.getUniqueId());
        int posB = engine.getClipApi().getClipIndexByFile(clipB.getUniqueId());
        int resultA = StoryboardClips.insertClipV2(storyboard, this.clipA, posA);
        int resultB = StoryboardClips.insertClipV2(storyboard, this.clipB, posB);

        // 任一片段写入成功即视为成功
        boolean success = resultA == 0 || resultB == 0;
        // One insert returning 0 is enough. For example, results 0 and 3 still count as success
        // and refresh the clip list when a workspace exists.
        if (success && getWorkSpace() != null) {
            getWorkSpace().getWorkSpace().getClipApi().refreshClips();
        }
        return success;
    }

    /** 交换两片段的参数 */
    public final void swapClipFields() {
        // 保存 A 的值
        int oldTrimStart = clipA.getTrimStart();
        // A's old values are kept in locals because A is overwritten before B is assigned.
        int oldTrimEnd = clipA.getTrimEnd();
        int oldTimelineStart = clipA.getTimelineStart();
        String oldFilePath = clipA.getFilePath();
        String oldExtra = clipA.extraInfo;

        // A = B
        clipA.setTrimStart(clipB.getTrimStart());
        clipA.setTrimEnd(clipB.getTrimEnd());
        clipA.setTimelineStart(clipB.getTimelineStart());
        // The timeline length is taken from the trim end value of the other clip, not from a
        // separate length field.
        clipA.setTimelineLength(clipB.getTrimEnd());
        clipA.setFilePath(clipB.getFilePath());
        clipA.extraInfo = clipB.extraInfo;
        // The speed factor is reset to 1.0 on each side, so a speed setting on either clip does
        // not carry over after the swap.
        clipA.setSpeedFactor(1.0f);

        // B = old A
        clipB.setTrimStart(oldTrimStart);
        clipB.setTrimEnd(oldTrimEnd);
        clipB.setTimelineStart(oldTimelineStart);
        // B's timeline length likewise comes from A's old trim end.
        clipB.setTimelineLength(oldTrimEnd);
        clipB.setFilePath(oldFilePath);
        clipB.extraInfo = oldExtra;
        clipB.setSpeedFactor(1.0f);
    }

    // ======================== 变更描述 ========================

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> modifies = new ArrayList<>();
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
        return 35;
    }
}
