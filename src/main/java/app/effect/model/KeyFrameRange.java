/*
 * Describes one key frame on an effect timeline: a ruler position, a video time, a relative time
 * and engine position, rotation and scale key infos, plus float data, a mask value, bounds and a
 * selected flag. setRelativeTime writes the relative time into the field and into each non-null
 * info, and compareTo sorts by that field alone. Scalar getters and setters reach inside the info
 * objects, falling back to defaults or doing nothing when one is null. The static helpers pull one
 * kind of info out of a frame list.
 */
package app.effect.model;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.dordeno.mobile.engine.model.keyframe.key.KeyPosInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyRotationInfo;
import com.dordeno.mobile.engine.model.keyframe.key.KeyScaleInfo;

import java.util.ArrayList;
import java.util.List;

import jallarix.engine.clip.QKeyFrameMaskData;

public class KeyFrameRange implements Cloneable, Comparable<KeyFrameRange> {
    // 刻度位置，缩略图位置
    public int curPos;
    // 对应的视频时长时间
    public int curTime;

    /**
     * Stays in step with the three infos only when set through setRelativeTime; assigning the
     * field directly leaves their times unchanged.
     */
    public int relativeTime;

    public float floatData;
    public Rect bounds;
    public QKeyFrameMaskData.Value maskValue;
    public boolean selected;

    /**
     * Zero-valued infos let the setters work on a fresh instance; getScaleX then reads 0 from this
     * info, because its fallback of 1 applies only when scale is null.
     */
    public KeyPosInfo position = new KeyPosInfo(0, 0, 0, 0);
    public KeyRotationInfo rotation = new KeyRotationInfo(0, 0, 0, 0);
    public KeyScaleInfo scale = new KeyScaleInfo(0, 0, 0, 0);

    public KeyFrameRange() {
    }


    /**
     * Time is applied first so the default infos carry it; x and y land in the position centre,
     * while rotation and scale keep their zero defaults.
     */
    public KeyFrameRange(int relativeTime, int curTime, int curPos, int x, int y, float valueF, float valueMinFx, int valueMinFy) {
        setRelativeTime(relativeTime);
        this.curPos = curPos;
        this.curTime = curTime;
        setPosX(x);
        setPosY(y);
        this.floatData = valueF;
    }

    /**
     * 简单构建 Key 自动到第一个关键帧
     */
    public KeyFrameRange(int curTime, int x, int y, float sx, float sy, int angle, int relativeTime) {
        // The default infos get this time and are then replaced by new ones built with the same
        // relativeTime, so all three stay consistent; curPos remains 0.
        setRelativeTime(relativeTime);
        this.curTime = curTime;

        KeyPosInfo keyPosInfo = new KeyPosInfo(relativeTime, x, y, 0);
        setPosition(keyPosInfo);

        KeyScaleInfo keyScaleInfo = new KeyScaleInfo(relativeTime, sx, sy, 1);
        setScale(keyScaleInfo);

        KeyRotationInfo keyRotationInfo = new KeyRotationInfo(relativeTime, 0, 0, angle);
        setRotation(keyRotationInfo);
    }

    /**
     * 简单构建 Key 自动到第一个关键帧
     */
    public KeyFrameRange(int curPos, int curTime, int x, int y, float sx, float sy, float value, QKeyFrameMaskData.Value maskValue, int angle) {
        // Here the curPos argument becomes the relative time and the time of each new info; the
        // curPos field itself is not assigned and stays 0.
        setRelativeTime(curPos);
        this.curTime = curTime;
        this.floatData = value;
        this.maskValue = maskValue;

        KeyPosInfo keyPosInfo = new KeyPosInfo(curPos, x, y, 0);
        this.setPosition(keyPosInfo);
        KeyScaleInfo keyScaleInfo = new KeyScaleInfo(curPos, sx, sy, 1);
        this.setScale(keyScaleInfo);
        KeyRotationInfo keyRotationInfo = new KeyRotationInfo(curPos, 0, 0, angle);
        this.setRotation(keyRotationInfo);
    }

    /**
     * Returns the frames' own position infos, not copies, in list order; null frames are skipped
     * and a null list gives an empty list, so the result may be shorter than the input.
     */
    public static List<KeyPosInfo> toPositionInfos(List<KeyFrameRange> frameRanges) {
        List<KeyPosInfo> infoList = new ArrayList<>();
        if (null == frameRanges) {
            return infoList;
        }
        for (KeyFrameRange frame : frameRanges) {
            if (null == frame) {
                continue;
            }
            infoList.add(frame.getPosition());
        }
        return infoList;
    }

    /**
     * Same walk as toPositionInfos, collecting rotation infos.
     */
    public static List<KeyRotationInfo> toRotationInfos(List<KeyFrameRange> frameRanges) {
        List<KeyRotationInfo> infoList = new ArrayList<>();
        if (null == frameRanges) {
            return infoList;
        }
        for (KeyFrameRange frame : frameRanges) {
            if (null == frame) {
                continue;
            }
            infoList.add(frame.getRotation());
        }
        return infoList;
    }

    /**
     * Same walk, collecting scale infos; a frame whose scale was set to null adds a null entry.
     */
    public static List<KeyScaleInfo> toScaleInfos(List<KeyFrameRange> frameRanges) {
        List<KeyScaleInfo> infoList = new ArrayList<>();
        if (null == frameRanges) {
            return infoList;
        }
        for (KeyFrameRange frame : frameRanges) {
            if (null == frame) {
                continue;
            }
            infoList.add(frame.getScale());
        }
        return infoList;
    }

    /**
     * Writes into the existing position info and silently does nothing when it is null; the other
     * component setters follow the same rule.
     */
    public void setPosX(float x) {
        if (null != position) {
            position.center.x = x;
        }
    }

    public void setPosY(float y) {
        if (null != position) {
            position.center.y = y;
        }
    }

    public void setRelativeTime(int relativeTime) {
        this.relativeTime = relativeTime;
        if (null != position) {
            position.relativeTime = relativeTime;
        }
        if (null != rotation) {
            rotation.relativeTime = relativeTime;
        }
        if (null != scale) {
            scale.relativeTime = relativeTime;
        }
    }

    public void setRotationZ(float angle) {
        if (null != rotation) {
            rotation.rotation.z = angle;
        }
    }

    public void setScaleX(float x) {
        if (null != scale) {
            scale.scale.x = x;
        }
    }

    public void setScaleY(float y) {
        if (null != scale) {
            scale.scale.y = y;
        }
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the infos and bounds are replaced with copies to
        // keep edits on the clone away from the original; maskValue stays a shared reference.
        KeyFrameRange range = (KeyFrameRange) super.clone();
        if (null != position) {
            range.position = position.clone();
        }
        if (null != rotation) {
            range.rotation = rotation.clone();
        }
        if (null != scale) {
            range.scale = scale.clone();
        }
        if (null != bounds) {
            range.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        return range;
    }

    public float getPosX() {
        return null != position ? position.center.x : 0;
    }

    public float getPosY() {
        return null != position ? position.center.y : 0;
    }

    public float getRotationZ() {
        return null != rotation ? rotation.rotation.z : 0;
    }

    /**
     * Scale falls back to 1, and position and rotation to 0, when their info is null.
     */
    public float getScaleX() {
        return null != scale ? scale.scale.x : 1;
    }

    public float getScaleY() {
        return null != scale ? scale.scale.y : 1;
    }

    public boolean isSameAs(KeyFrameRange anotherRange) {
        if (null == anotherRange) {
            return false;
        }
        // Floats are compared with ==; bounds, selected and maskValue do not take part.
        return curPos == anotherRange.curPos
                && curTime == anotherRange.curTime
                && getPosX() == anotherRange.getPosX()
                && getPosY() == anotherRange.getPosY()
                && getScaleX() == anotherRange.getScaleX()
                && getScaleY() == anotherRange.getScaleY()
                && getRotationZ() == anotherRange.getRotationZ()
                && relativeTime == anotherRange.relativeTime
                && floatData == anotherRange.floatData;
    }

    /**
     * Values are written into this instance's own infos through the setters, so a null info here
     * drops that value; another must not be null, bounds gets a fresh Rect and maskValue is left
     * as it was.
     */
    public void copyFrom(KeyFrameRange another) {
        setPosX(another.getPosX());
        setPosY(another.getPosY());
        this.curPos = another.curPos;
        this.curTime = another.curTime;
        setScaleX(another.getScaleX());
        setScaleY(another.getScaleY());
        setRotationZ(another.getRotationZ());
        setRelativeTime(another.relativeTime);
        this.floatData = another.floatData;
        this.bounds = new Rect(another.bounds);
        this.selected = another.selected;
    }

    /**
     * Stores the reference as given; its relativeTime is not aligned with this frame's until
     * setRelativeTime runs.
     */
    public void setPosition(KeyPosInfo position) {
        this.position = position;
    }

    public void setRotation(KeyRotationInfo rotation) {
        this.rotation = rotation;
    }

    public void setScale(KeyScaleInfo scale) {
        this.scale = scale;
    }

    @Override
    public int compareTo(KeyFrameRange o) {
        // Orders ascending by relativeTime and puts this frame before null. Example: this at 100
        // against o at 200 gives -1, against 50 gives 1, against 100 gives 0.
        if (null == o) {
            return -1;
        }
        return o.relativeTime < relativeTime ? 1 : (o.relativeTime > relativeTime ? -1 : 0);
    }

    public KeyPosInfo getPosition() {
        return position;
    }

    public KeyRotationInfo getRotation() {
        return rotation;
    }

    public KeyScaleInfo getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return "EffectKeyFrameRange{" +
                "curPos=" + curPos +
                ", curTime=" + curTime +
                ", relativeTime=" + relativeTime +
                ", floatData=" + floatData +
                ", maskDataValue=" + maskValue +
                ", select=" + selected +
                '}';
    }

    public boolean isWithinSpan(int value, int range) {
        // Inclusive window centred on curPos with half-width range/2 in integer division. Example:
        // curPos 100 and range 21 give 90 to 110; isWithinSpanRange computes the same test.
        int start = curPos - range / 2;
        int end = curPos + range / 2;
        return value >= start && value <= end;
    }

    public boolean isWithinSpanRange(int pos, int span) {
        return pos >= curPos - span / 2 && pos <= curPos + span / 2;
    }
}
