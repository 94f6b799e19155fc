/*
 * A mask keyframe whose centre and radii are plain floats set by its constructor.
 */
package com.dordeno.mobile.engine.model.keyframe.key;

/**
 * A mask keyframe's centre and radii at its relative time.
 */
public class KeyMaskPosInfo extends BaseKeyFrame {
    public float centerX;
    public float centerY;
    public float radiusX;
    public float radiusY;

    public KeyMaskPosInfo(int relativeTime, float centerX, float centerY, float radiusX, float radiusY) {
        super(relativeTime);
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public KeyMaskPosInfo clone() {
        // The base clone copies the four floats and also gives a new baseOffset, so nothing more
        // is needed here.
        return (KeyMaskPosInfo) super.clone();
    }
}
