/*
 * Holds one layer's name, duration, stacking index, scale, mute and loop flags, and an in, mid and
 * out point. The copy constructor and copyFrom copy every field, while isSameRange compares only
 * the timing fields and scale.
 */
package app.clip;

import androidx.annotation.NonNull;

public class LayerInfo implements Cloneable {

    /**
     * Evaluates to 300.
     */
    public static final int DEFAULT_LAYER_WIDTH = (int) (3.0f * 100);

    public String name;
    public float scale = 1.0f;
    public int duration;
    public int inPoint;
    public int midPoint;
    public int outPoint;
    public int layer;
    public boolean muted;
    public boolean looped;

    public LayerInfo() {
    }

    public void setRange(int begin, int mid, int end) {
        inPoint = begin;
        midPoint = mid;
        outPoint = end;
    }

    public LayerInfo(LayerInfo other) {
        copyFrom(other);
    }

    public LayerInfo(String name, int duration, int layer, float scale) {
        this(name, duration, layer, false, false, scale);
    }

    public LayerInfo(String name, int duration, int layer, boolean looped, boolean muted, float scale) {
        this.name = name;
        this.duration = duration;
        // inPoint takes the full duration while midPoint and outPoint take half of it, so duration
        // 1000 gives in 1000, mid 500 and out 500.
        inPoint = duration;
        midPoint = outPoint = duration / 2;
        this.layer = layer;
        this.looped = looped;
        this.muted = muted;
        this.scale = scale;
    }

    @NonNull
    @Override
    public LayerInfo clone() throws CloneNotSupportedException {
        return (LayerInfo) super.clone();
    }

    public int getInPoint() {
        return inPoint;
    }

    public void copyFrom(LayerInfo other) {
        // A null source leaves all fields as they were, so new LayerInfo(null) keeps the defaults,
        // including scale 1.0.
        if (other == null)
            return;

        name = other.name;
        duration = other.duration;
        layer = other.layer;
        looped = other.looped;
        scale = other.scale;
        muted = other.muted;
        inPoint = other.inPoint;
        midPoint = other.midPoint;
        outPoint = other.outPoint;
    }

    public boolean isSameRange(LayerInfo other) {
        if (other == null)
            return false;

        // name, layer, muted and looped are ignored, so layers on different tracks can still have
        // the same range.
        return duration == other.duration && inPoint == other.inPoint && midPoint == other.midPoint && outPoint == other.outPoint && scale == other.scale;
    }
}
