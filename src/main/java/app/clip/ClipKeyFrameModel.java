/*
 * Holds one keyframe of a clip's placement: a time, a center point, width and height ratios, a
 * rotation and a relative time. Equality and hashing cover every field except relativeTime, and
 * clone gives a field-for-field copy.
 */
package app.clip;

import androidx.annotation.NonNull;

public class ClipKeyFrameModel implements Cloneable {
    public int curTime;
    public int centerX;
    public int centerY;
    public float widthRatio;
    public float heightRatio;
    public float rotation;
    public int relativeTime;

    public ClipKeyFrameModel(int curTime, int centerX, int centerY, float widthRatio, float heightRatio, float rotation, int realTime) {
        this.curTime = curTime;
        this.centerX = centerX;
        this.centerY = centerY;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.rotation = rotation;
        // The realTime argument is stored under the name relativeTime.
        this.relativeTime = realTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClipKeyFrameModel))
            return false;

        ClipKeyFrameModel data = (ClipKeyFrameModel) obj;
        // relativeTime is left out, so two keyframes that differ only in it are equal and hash
        // alike.
        return curTime == data.curTime
                && centerX == data.centerX
                && centerY == data.centerY
                && widthRatio == data.widthRatio
                && heightRatio == data.heightRatio
                && rotation == data.rotation;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the usual multiply-by-31 scheme, running
        // each float through floatHash.
        int result = curTime;
        result = 31 * result + centerX;
        result = 31 * result + centerY;
        result = 31 * result + floatHash(widthRatio);
        result = 31 * result + floatHash(heightRatio);
        result = 31 * result + floatHash(rotation);
        return result;
    }

    private static int floatHash(float value) {
        // 0.0f and -0.0f are equal under ==, so they must hash the same.
        return value == 0.0f ? 0 : Float.floatToIntBits(value);
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here because every field is a primitive.
        return super.clone();
    }

    @Override
    public String toString() {
        return "ClipKeyFrameModel{" +
                "curTime=" + curTime +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", widthRatio=" + widthRatio +
                ", heightRatio=" + heightRatio +
                ", rotation=" + rotation +
                ", relativeTime=" + relativeTime +
                '}';
    }
}
