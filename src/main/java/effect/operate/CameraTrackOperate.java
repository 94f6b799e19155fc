/*
 * Turns a list of crop frames into a camera-track animation. buildKeyframes walks the frames and,
 * for each box, converts its centre into an X and a Y keyframe value and records the frame index
 * and box size. applyCameraTrack packs those lists and the computed time ranges into a
 * CameraTrackUserDataModel and passes them to EffectDao for the effect at effectIndex. The engine
 * reaches this path through executeOn, and getRefreshInfo then asks for a refresh of the same
 * storyboard effect. undoOn always returns false.
 */
package effect.operate;

import app.effect.EffectOperate;
import app.effect3.EffectDao;
import app.effect4.EffectModelBuildUtils;
import app.effect5.ClipSpeedUtils;
import com.dordeno.mobile.engine.model.CameraTrackUserDataModel;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.keyframe.key.KeyAttributeInfo;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.PlayerRefreshListener.RefreshEvent;
import editmodel.ClipBounds;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QEffect;

/*
 * Builds camera track keyframes from the crop frames and applies them to the effect
 */
public class CameraTrackOperate extends EffectOperate
{

    /**
     * Copy of the caller's model, also stored as effectDataModel. It stays null if cloning throws,
     * and buildKeyframes then returns false.
     */
    public EffectDataModel clonedModel;
    public int effectIndex;
    public int trackType;

    public QRange range; //相对时长
    public QRange timeRange;//绝对坐标
    /**
     * One entry per non-null frame, holding the box width and height, in the same order as
     * keyAttrX, keyAttrY and keyFrameTimes.
     */
    public List<CameraTrackUserDataModel.TrackOriginSizeData> originSizes;

    public List<KeyAttributeInfo> keyAttrX;
    public List<KeyAttributeInfo> keyAttrY;
    /**
     * Raw frame indices, not speed-scaled, unlike the keyframe times stored in keyAttrX and
     * keyAttrY.
     */
    public List<Integer> keyFrameTimes;
    public List<ClipBounds> trackFrames;


    public CameraTrackOperate(int type, int effectIndex, EffectDataModel model, List<ClipBounds> boundsList)
    {
        this.effectIndex = effectIndex;
        this.trackType = type;
        try
        {
            clonedModel = model.clone();
            effectDataModel = clonedModel;
        }
        catch (Throwable e)
        {
        }
        this.trackFrames = boundsList;

        keyAttrX = new ArrayList<>();
        keyAttrY = new ArrayList<>();
        originSizes = new ArrayList<>();
        keyFrameTimes = new ArrayList<>();
    }

    public final boolean applyCameraTrack(IEngine engine)
    {
        // buildKeyframes fills range, timeRange and the keyframe lists that the steps below read,
        // so it must succeed first.
        if (!buildKeyframes())
        {
            return false;
        }

        CameraTrackUserDataModel trackUserDataModel = new CameraTrackUserDataModel();
        // timeRange holds the unscaled first frame index and the index span set by buildKeyframes.
        trackUserDataModel.originStartTime = timeRange.get(0);
        trackUserDataModel.originLength = timeRange.get(1);
        trackUserDataModel.trackType = trackType;
        trackUserDataModel.keyFrameOriginTime = keyFrameTimes;
        trackUserDataModel.trackOriginSize = originSizes;

        // EffectDao returns 0 on success. Any other code makes this method, and so executeOn,
        // report failure.
        int res = EffectDao.applyCameraTrackData(engine.getStoryboard(), getEffectId(), effectIndex, range, trackUserDataModel, keyAttrX, keyAttrY);

        return res == 0;
    }

    /**
     * Creates keyframes for the camera animation based on the centers of the cropping frames
     * @return true if successful
     */
    public final boolean buildKeyframes()
    {
        if (clonedModel == null )
        {
            return false;
        }
        // first and last frames give the keyframe range
        int start = trackFrames.get(0).index;
        // Both ends come from trackFrames, which must be non-empty with non-null first and last
        // entries. An empty list makes get throw.
        int end = trackFrames.get(trackFrames.size() - 1).index;
        // Frame indices are shifted by the source range start, so the speed scaling works on
        // clip-relative times.
        int baseOffset = clonedModel.getSrcVeRange().getPosition();
        //如果有变速
        final int finalStartTime = ClipSpeedUtils.multiplyByEffectScale(clonedModel, start - baseOffset);
        final int finalEndTime = ClipSpeedUtils.multiplyByEffectScale(clonedModel, end - baseOffset);

        for (ClipBounds keyFrameRec : trackFrames)
        {
            // A skipped frame adds nothing to any of the four lists, so they stay the same length.
            if(keyFrameRec == null || keyFrameRec.bounds == null)
            {
                continue;
            }
            float xPos, xScale;
            float yPos, yScale;
            // The lists are appended to and never cleared, so a second call adds another full set
            // of entries.
            keyFrameTimes.add(keyFrameRec.index);
            int xBase = 10000;
            int yBase = 10000;
            float xPosSize = keyFrameRec.bounds.right - keyFrameRec.bounds.left;
            float yPosSize = keyFrameRec.bounds.bottom - keyFrameRec.bounds.top;
            float xPosOffset = keyFrameRec.bounds.left;
            float yPosOffset = keyFrameRec.bounds.top;
            float xCenter = xPosSize / 2 + xPosOffset;
            float yCenter = yPosSize / 2 + yPosOffset;
            // The centre is divided by the base and 0.5 is subtracted. Example: left 2000 and
            // right 6000 give a centre of 4000, so xPos = 0.4 - 0.5 = -0.1.
            xPos = xCenter / xBase - 0.5f;
            yPos = yCenter / yBase - 0.5f;
            // For a point off both axes, both coordinates come out negated. If either is exactly
            // 0, the last branch applies and negates both as well.
            if (xPos > 0 && yPos < 0) {
                xPos = -xPos;
                yPos = Math.abs(yPos);
            } else if (xPos > 0 && yPos > 0) {
                xPos = -xPos;
                yPos = - Math.abs(yPos);
            } else  if (xPos < 0 && yPos > 0) {
                xPos = Math.abs(xPos);
                yPos = - Math.abs(yPos);
            } else {
                xPos = -xPos;
                yPos = -yPos;
            }

            // Continuing the example, xPos is 0.1 after the sign step, so xScale = 10.1 * 5000 =
            // 50500. The int cast below drops any fraction.
            xScale = (xPos +

                    10) * 5000;
            yScale = (yPos + 10) * 5000;

            int currentTime = ClipSpeedUtils.multiplyByEffectScale(clonedModel, keyFrameRec.index -baseOffset);
            // keyframe time is relative to the range start
            int singleTime = currentTime - finalStartTime;
            KeyAttributeInfo keyX = new KeyAttributeInfo(singleTime, (int)xScale);
            KeyAttributeInfo keyY = new KeyAttributeInfo(singleTime, (int)yScale);
            keyAttrX.add(keyX);
            keyAttrY.add(keyY);

            originSizes.add(new CameraTrackUserDataModel.TrackOriginSizeData(keyFrameRec.bounds.width(),keyFrameRec.bounds.height()));

        }

         // range is speed-scaled, relative to the source start, and spans the first to the last
         // frame. timeRange keeps the raw indices of the same frames.
         range = new QRange(finalStartTime, finalEndTime - finalStartTime);
        timeRange = new QRange(start,end-start);
        return true;
    }

    @Override
    public List<BaseOperate.Modify> getOperations()
    {
        return null;
    }

    @Override
    public RefreshEvent getRefreshInfo(IEngine stage)
    {
        QEffect curEffect = EffectModelBuildUtils.getStoryboardEffect(stage.getStoryboard(),
                getEffectId(), effectIndex);
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.refreshType = PlayerRefreshListener.OperaRefreshType.TYPE_REFRESH_EFFECT;
        refreshEvent.effect = curEffect;
        return refreshEvent;
    }

    @Override
    public boolean executeOn(IEngine stage)
    {
        return applyCameraTrack(stage);
    }

    @Override
    public boolean undoOn(IEngine stage)
    {
        // Nothing is restored on undo.
        return false;
    }

    @Override
    public boolean hasAltModel()
    {
        return false;
    }

    @Override
    public int getEffectId()
    {
        return effectDataModel.groupId;
    }

    @Override
    public int getOperateType()
    {
        return 46;
    }
}
