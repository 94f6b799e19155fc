package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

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
        copy.baseOffset = new Ve3DDataF(baseOffset.x, baseOffset.y, baseOffset.z);
        return copy;
    }
}
