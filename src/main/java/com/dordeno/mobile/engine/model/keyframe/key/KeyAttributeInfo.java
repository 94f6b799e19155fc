package com.dordeno.mobile.engine.model.keyframe.key;

/**
 * One keyframe of an attribute: its time (relative to the effect) and value, with the easing
 * curve that leads to it.
 */
public class KeyAttributeInfo extends BaseKeyFrame {
    public double attrValue;

    public KeyAttributeInfo(int relativeTime, double attrValue) {
        super(relativeTime);
        this.attrValue = attrValue;
    }

    @Override
    public KeyAttributeInfo clone() {
        KeyAttributeInfo copy = new KeyAttributeInfo(relativeTime, attrValue);
        copy.isCurvePath = isCurvePath;
        copy.mKeyBezierCurve = mKeyBezierCurve;
        copy.offsetOpcodeType = offsetOpcodeType;
        return copy;
    }
}
