/*
 * Builds a camera-track motion for one clip from a list of frame bounds and writes it into the
 * storyboard. The constructor keeps a clone of the clip and the bounds list. executeSimple calls
 * applyCameraTrack, which first runs buildKeyFrames to fill keyXList, keyYList, keyTimes and
 * originSizes and to set clipRange and sourceRange. It then packs those values into a
 * CameraTrackUserDataModel and passes everything to StoryboardClips.setCameraTrack. buildKeyFrames
 * has to run before the model is built, because both ranges stay null until it sets them.
 */
package app.clip.operate;

import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.ClipModelV2;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.operate.BaseClipOperate;

import java.util.ArrayList;
import java.util.List;

import app.effect5.ClipSpeedUtils;
import app.effect3.StoryboardClips;
import editmodel.ClipBounds;
import jallarix.engine.base.QRange;

/**
 * 摄像机镜头运动效果操作
 * <p>
 * 根据帧边界构建镜头运动关键帧（XY 偏移），
 * 应用到指定片段
 */
public class CameraTrackOperate extends BaseClipOperate {

    /** 片段内的镜头运动时间范围 */
    public QRange clipRange;
    /** 镜头运动捕获的源时间范围 */
    public QRange sourceRange;
    /** 镜头运动类型 */
    public int trackType;
    /** 目标片段索引 */
    public int clipIndex;
    /** 目标片段的快照（应用时使用） */
    public ClipModelV2 clipSnapshot;
    /** 镜头运动关键帧边界列表 */
    public List<ClipBounds> rects;
    /** X 轴关键帧列表 */
    public List<KeyAttributeInfo> keyXList;
    /** Y 轴关键帧列表 */
    public List<KeyAttributeInfo> keyYList;
    /** 每个关键帧的原始尺寸 */
    public List<CameraTrackUserDataModel.TrackOriginSizeData> originSizes;
    /** 每个关键帧对应的原始时间 */
    public List<Integer> keyTimes;

    /**
     * @param type        镜头运动类型
     * @param clipIndex   目标片段索引
     * @param clip        目标片段数据（被克隆）
     * @param rects       镜头运动关键帧边界列表
     */
    public CameraTrackOperate(int type, int clipIndex,
                               ClipModelV2 clip, List<ClipBounds> rects) {
        this.trackType = type;
        this.clipIndex = clipIndex;
        // A null clip leaves clipSnapshot null, and a failed clone is swallowed with the same
        // result. In both cases buildKeyFrames returns false, so nothing is written to the
        // storyboard.
        if (clip != null) {
            try {
                this.clipSnapshot = clip.clone();
            } catch (CloneNotSupportedException ignored) {
            }
        }
        this.rects = rects;
        // buildKeyFrames appends to these four lists without clearing them, so each call adds one
        // entry per usable rect.
        this.keyXList = new ArrayList<>();
        this.keyYList = new ArrayList<>();
        this.originSizes = new ArrayList<>();
        this.keyTimes = new ArrayList<>();
    }

    // ======================== SimpleSource: 应用镜头运动 ========================

    @Override
    public boolean executeSimple(IEngine engine) {
        return applyCameraTrack(engine);
    }

    @Override
    public boolean executeComplex(IEngine engine) {
        return false; // 无复杂执行
    }

    /**
     * Returns false without touching the storyboard when buildKeyFrames fails. Otherwise it
     * returns true only when setCameraTrack returns 0.
     */
    public final boolean applyCameraTrack(IEngine engine) {
        if (!buildKeyFrames(engine)) {
            return false;
        }

        // 构建 CameraTrackUserDataModel
        CameraTrackUserDataModel model = new CameraTrackUserDataModel();
        // sourceRange was built in buildKeyFrames from the first rect index and the index span
        // (last index minus first). The two positions read here fill originStartTime and
        // originLength.
        model.originStartTime = sourceRange.get(0);
        model.originLength = sourceRange.get(1);
        model.trackType = trackType;
        // keyTimes and originSizes are handed to the model by reference, so the model shares the
        // lists this operation fills.
        model.keyFrameOriginTime = keyTimes;
        model.trackOriginSize = originSizes;

        int result = StoryboardClips.setCameraTrack(engine.getStoryboard(), clipIndex,
                clipRange, model, keyXList, keyYList);
        return !(result != 0);
    }

    /**
     * 从帧边界构建关键帧
     */
    public final boolean buildKeyFrames(IEngine engine) {
        // Without a snapshot there is no clip data for the speed and trim conversions, so the
        // build stops before any list is touched.
        if (clipSnapshot == null) return false;

        // An empty rects list, or a null first or last entry, throws here, before the per-entry
        // null check in the loop below.
        int startIndex = rects.get(0).index;
        int endIndex = rects.get(rects.size() - 1).index;

        // speedStartPos is subtracted from each rect index before calcReverseTrimLength converts
        // it. startPos and endPos are the converted positions of the first and last rect.
        int speedStartPos = ClipSpeedUtils.calcSourceDuration(
                engine.getStoryboard(), clipSnapshot, clipIndex);
        int startPos = ClipSpeedUtils.calcReverseTrimLength(
                engine.getStoryboard(), clipSnapshot, clipIndex, startIndex - speedStartPos);
        int endPos = ClipSpeedUtils.calcReverseTrimLength(
                engine.getStoryboard(), clipSnapshot, clipIndex, endIndex - speedStartPos);

        for (ClipBounds rect : rects) {
            // Entries without bounds are skipped. The key, time and size lists therefore stay the
            // same length as each other but can be shorter than rects.
            if (rect == null || rect.bounds == null) continue;

            keyTimes.add(rect.index);

            // 标准化中心点
            float centerX = (rect.bounds.right - rect.bounds.left) / 2.0F + rect.bounds.left;
            float centerY = (rect.bounds.bottom - rect.bounds.top) / 2.0F + rect.bounds.top;
            // The centre is divided by 10000 and shifted by 0.5. For example, a box from 4000 to
            // 8000 has centre 6000 and gives 0.1.
            float normalizedX = (centerX / 10000) - 0.5f;
            float normalizedY = (centerY / 10000) - 0.5f;

            // 象限变体
            float xVal;
            float yVal;
            // Every branch negates the offset, for example normalizedX 0.2 becomes -0.2, also when
            // one coordinate is exactly 0.
            if (normalizedX > 0 && normalizedY < 0) {
                xVal = -normalizedX;
                yVal = Math.abs(normalizedY);
            } else if (normalizedX > 0 && normalizedY > 0) {
                xVal = -normalizedX;
                yVal = -Math.abs(normalizedY);
            } else if (normalizedX < 0 && normalizedY > 0) {
                xVal = Math.abs(normalizedX);
                yVal = -Math.abs(normalizedY);
            } else {
                xVal = -normalizedX;
                yVal = -normalizedY;
            }

            // Each offset is shifted by 10 and scaled by 5000 before being cut to int. For
            // example, -0.1 becomes 9.9 * 5000 = 49500, and 0 becomes 50000.
            xVal = (xVal + 10) * 5000;
            yVal = (yVal + 10) * 5000;

            // frameTime is the rect's converted position minus startPos. The first kept rect
            // therefore sits at 0, and later keys are offsets inside clipRange.
            int frameTime = ClipSpeedUtils.calcReverseTrimLength(
                    engine.getStoryboard(), clipSnapshot, clipIndex, rect.index - speedStartPos) - startPos;

            // The X and Y lists get paired entries with the same time, one pair per kept rect.
            keyXList.add(new KeyAttributeInfo(frameTime, (int) xVal));
            keyYList.add(new KeyAttributeInfo(frameTime, (int) yVal));

            // 记录原始尺寸
            originSizes.add(new CameraTrackUserDataModel.TrackOriginSizeData(
                    rect.bounds.width(), rect.bounds.height()));
        }

        // clipRange is (startPos, endPos - startPos) in converted time, while sourceRange is the
        // raw index span. applyCameraTrack reads both.
        clipRange = new QRange(startPos, endPos - startPos);
        sourceRange = new QRange(startIndex, endIndex - startIndex);
        return true;
    }

    // ======================== 变更描述 ========================

    @Override
    public List<BaseOperate.Modify> createModifies() {
        return null;
    }

    @Override
    public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
        // Only the target clip is refreshed, since the track is written to that single clip index.
        PlayerRefreshListener.RefreshEvent event = new PlayerRefreshListener.RefreshEvent();
        event.clipIndex = clipIndex;
        event.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_CLIP;
        return event;
    }

    // ======================== 配置 ========================

    @Override
    public boolean needsEngineRebuild() {
        return false;
    }

    @Override
    public int getOperateId() {
        return 79;
    }

}
