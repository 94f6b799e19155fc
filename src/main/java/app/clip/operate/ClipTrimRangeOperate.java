/*
 * Sets the trim range of one clip in the storyboard to the given start and end, mapping both
 * through the clip speed when the clip has a speed curve. executeSimple writes the range property
 * back to the clip. For a flipped clip model it then runs a keyframe shift operation. There is no
 * reverse path: executeComplex returns false, and createModifies returns null.
 */
package app.clip.operate;

import android.util.Log;

import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.List;

import app.effect3.StoryboardClips;
import app.effect4.ClipUtilsKt;
import jallarix.engine.base.QRange;
import jallarix.engine.base.QUtils;
import jallarix.engine.clip.QClip;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;

public class ClipTrimRangeOperate extends BaseClipOperate {
    public final int clipIndex;
    public final int trimStart;
    public final int trimEnd;
    /**
     * Stays -1 until it is set from outside; createRefreshEvent uses it as the seek time only once
     * it is zero or more.
     */
    public int resultIndex = -1;
    public ClipModelV2 clipModel;

    public ClipTrimRangeOperate(int clipIndex, ClipModelV2 clipModel, int trimStart, int trimEnd) {
        this.clipIndex = clipIndex;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.clipModel = clipModel;
    }

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    public int getTrimStart() {
        return this.trimStart;
    }

    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    @Override
    public List<Modify> createModifies() {
        return null;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        PlayerRefreshListener.RefreshEvent refreshEvent = new PlayerRefreshListener.RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_CLIP_REOPEN;
        refreshEvent.clipIndex = this.clipIndex;
        if (this.resultIndex >= 0) {
            refreshEvent.seekTime = this.resultIndex;
        }
        return refreshEvent;
    }

    @Override
    public boolean executeSimple(IEngine engineWorkSpace) {
        QStoryboard storyboard = engineWorkSpace.getStoryboard();
        QClip clip = storyboard.getClip(this.clipIndex);
        Log.d("jdoe", "Trim Start ===> " + this.clipIndex);
        int newTrimStart = this.trimStart;
        int newTrimEnd = this.trimEnd;
        // The current range is read before any change so that the old start can still be compared
        // once the new start is written.
        QRange range = (QRange) clip.getProperty(12292);
        int oldTrimStart = range.get(0);
        QPoint[] points = ClipUtilsKt.getCurveSpeedPoints(clip);
        // Speed conversion applies only when there are at least two curve speed points; otherwise
        // the raw trimStart and trimEnd are used unchanged.
        if (points != null && points.length > 1) {
            float speed = StoryboardClips.getClipSpeed(engineWorkSpace.getStoryboard(), clipIndex);
            newTrimStart = QUtils.convertPosition(this.trimStart, speed, true);
            newTrimEnd = QUtils.convertPosition(this.trimEnd, speed, true);
        }
        // Only the start is clamped: a conversion giving a negative start is raised to 0, while
        // the end is written as computed.
        if (newTrimStart < 0) {
            newTrimStart = 0;
        }
        range.set(0, newTrimStart);
        range.set(1, newTrimEnd);
        int ret = clip.setProperty(12292, range);
        // The shift runs after the new range is written and receives true when the trim start is
        // unchanged from the value read before.
        if (this.clipModel != null && this.clipModel.isFlipped()) {
            ClipKeyframeShiftOperate operate = new ClipKeyframeShiftOperate(clipIndex, getWorkType(), clipModel);
            // 传入裁剪起点是否未变化
            operate.setDirtyFlag(newTrimStart == oldTrimStart);
            operate.executeSimple(engineWorkSpace);
        }
        Log.d("jdoe", "trim start =  " + range.get(0) + ", length = " + range.get(1));
        Log.d("jdoe", "Trim end ===> " + this.clipIndex);
        // Success means setProperty returned 0; the result of the keyframe shift does not affect
        // it.
        return ret == 0;
    }

    @Override
    public boolean executeComplex(IEngine engineWorkSpace) {
        return false;
    }

    @Override
    public int getWorkType() {
        return 3;
    }
}
