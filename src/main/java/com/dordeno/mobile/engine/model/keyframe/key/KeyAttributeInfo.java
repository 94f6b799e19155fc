package com.dordeno.mobile.engine.model.keyframe.key;

import java.util.ArrayList;
import java.util.List;

import jallarix.utils.QBezierCurve;

/**
 * One keyframe of an attribute: its time (relative to the effect) and value, with the easing
 * curve that leads to it.
 */
public class KeyAttributeInfo implements Cloneable {
    public int relativeTime;
    public double attrValue;
    public boolean isCurvePath;
    public QBezierCurve mKeyBezierCurve;
    public int offsetOpcodeType;

    public KeyAttributeInfo(int relativeTime, double attrValue) {
        this.relativeTime = relativeTime;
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

    /**
     * A new list of copies; null for null.
     */
    public static List<KeyAttributeInfo> cloneLists(List<KeyAttributeInfo> list) {
        if (list == null) {
            return null;
        }
        List<KeyAttributeInfo> copy = new ArrayList<>();
        for (KeyAttributeInfo info : list) {
            copy.add(info == null ? null : info.clone());
        }
        return copy;
    }
}
