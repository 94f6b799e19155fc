package com.dordeno.mobile.engine.model.keyframe.key;

import com.dordeno.mobile.engine.model.effect.newentity.Ve3DDataF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What every keyframe holds: its time relative to the effect, whether the path to it is curved,
 * its easing curve and the offset opcode the engine gets.
 */
public abstract class BaseKeyFrame implements Serializable, Cloneable, Comparable<BaseKeyFrame> {
    public int relativeTime;
    public boolean isCurvePath;
    public KeyBezierCurve mKeyBezierCurve;
    public int offsetOpcodeType;
    /** The engine's offset value of each axis, read back with the keyframe. */
    public Ve3DDataF baseOffset = new Ve3DDataF(0, 0, 0);

    protected BaseKeyFrame(int relativeTime) {
        this.relativeTime = relativeTime;
    }

    /**
     * A copy that shares nothing mutable with this keyframe but the easing curve, which is kept
     * as is.
     */
    @Override
    public BaseKeyFrame clone() {
        try {
            BaseKeyFrame copy = (BaseKeyFrame) super.clone();
            copy.baseOffset = new Ve3DDataF(baseOffset.x, baseOffset.y, baseOffset.z);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new list of copies; null for null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseKeyFrame> List<T> cloneLists(List<T> list) {
        if (list == null) {
            return null;
        }
        List<T> copy = new ArrayList<>();
        for (T info : list) {
            copy.add(info == null ? null : (T) info.clone());
        }
        return copy;
    }

    /** Keyframes sort by their relative time. */
    @Override
    public int compareTo(BaseKeyFrame other) {
        return Integer.compare(relativeTime, other.relativeTime);
    }
}
