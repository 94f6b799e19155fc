/*
 * Toggles one of the two low bits of clip property 12342 on the storyboard clip at clipIndex, then
 * asks for a full reload and a rebuild. executeSimple reads the property, flips bit 0 when invert
 * is set or bit 1 otherwise, and writes the value back. executeComplex does nothing and returns
 * false. A missing storyboard or clip also returns false.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;

public class ClipFlagOperate extends BaseClipOperate {
    public boolean enabled = true;

    /**
     * 作用索引
     */
    public final int clipIndex;

    /**
     * 反向
     */
    public final boolean invert;

    /**
     * 构造函数
     *
     * @param clipIndex 作用索引
     * @param invert    反向
     */
    public ClipFlagOperate(int clipIndex, boolean invert) {
        this.clipIndex = clipIndex;
        this.invert = invert;
    }

    @Override
    public boolean executeSimple(IEngine engine) {
        QStoryboard storyboard = engine.getStoryboard();
        if (storyboard == null) {
            return false;
        }

        QClip qClip = storyboard.getClip(clipIndex);
        if (qClip == null) {
            return false;
        }

        int flag = (int) qClip.getProperty(12342);

        // 反向时翻转第1位，否则翻转第2位
        int prop = 0;
        if (invert) {
            // Because & binds tighter than |, this flips bit 0, keeps bit 1 and drops higher bits.
            // Example: flag 3 gives 0 | 2 = 2.
            prop = 1 & (~flag) | 2 & flag;
        } else {
            // This keeps bit 0, flips bit 1 and drops higher bits. Example: flag 5 gives 1 | 2 =
            // 3.
            prop = flag & 1 | 2 & ~flag;
        }

        // Success means setProperty returned 0.
        return qClip.setProperty(12342, prop) == 0;
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false;
    }

    @Override
    public boolean needsEngineRebuild() {
        // enabled defaults to true, and setEnabled can turn off the engine rebuild for this
        // operation.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public List<BaseOperate.Modify> createModifies() {
        List<BaseOperate.Modify> res = new ArrayList<>();
        res.add(new BaseOperate.ClipModify(BaseOperate.ModifyType.MODIFY_TYPE_NEED_RELOAD, null));
        return res;
    }

    @Override
    public boolean needsStoryboard() {
        return true;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REBUILD;
        refreshEvent.clipIndex = clipIndex;
        return refreshEvent;
    }

    @Override
    public int getOperateType() {
        return 49;
    }
}
