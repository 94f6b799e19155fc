/*
 * Keeps an id and a duration for each of the three text animations, with checks that tell whether
 * each one is set. An animation counts as set only when its id is above 0, but its duration is
 * stored and compared either way. clone, equals and hashCode all cover the same six primitive
 * fields.
 */
package com.dordeno.mobile.engine.model.effect;

import java.util.Objects;

/**
 * The three text animations of a subtitle (in, out and hover/repeat): attach id and duration each,
 * as the engine's text attach types 2, 3 and 1 hold them.
 */
public class TextAnimInfo implements Cloneable {
    private long inAnimId;
    private int inAnimDuration;
    private long outAnimId;
    private int outAnimDuration;
    private long hoverAnimId;
    private int hoverAnimDuration;

    public long getInAnimId() {
        return inAnimId;
    }

    public int getInAnimDuration() {
        return inAnimDuration;
    }

    /** A duration counts only for an animation that is set. */
    public boolean isInAnimDurationEnabled() {
        return inAnimId > 0;
    }

    public long getHoverAnimId() {
        return hoverAnimId;
    }

    public int getHoverAnimDuration() {
        return hoverAnimDuration;
    }

    public boolean isHoverAnimDurationEnabled() {
        // Same rule as the in animation: an id of 0 or below means no hover animation, whatever
        // hoverAnimDuration holds.
        return hoverAnimId > 0;
    }

    public boolean isOutAnimDurationEnabled() {
        return outAnimId > 0;
    }

    public void setInAnimId(long inAnimId) {
        this.inAnimId = inAnimId;
    }

    public void setInAnimDuration(int inAnimDuration) {
        this.inAnimDuration = inAnimDuration;
    }

    public long getOutAnimId() {
        return outAnimId;
    }

    public void setOutAnimId(long outAnimId) {
        this.outAnimId = outAnimId;
    }

    public int getOutAnimDuration() {
        return outAnimDuration;
    }

    public void setOutAnimDuration(int outAnimDuration) {
        this.outAnimDuration = outAnimDuration;
    }

    public void setHoverAnimId(long hoverAnimId) {
        this.hoverAnimId = hoverAnimId;
    }

    public void setHoverAnimDuration(int hoverAnimDuration) {
        this.hoverAnimDuration = hoverAnimDuration;
    }

    public boolean isDataEquals(TextAnimInfo other) {
        // Same as equals, so durations count even for animations that aren't set. Two infos with
        // in ids of 0 and in durations of 300 and 500 are not equal.
        return equals(other);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // All six fields are primitives, so the shallow copy is complete. The caller must cast the
        // Object result back to TextAnimInfo.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextAnimInfo)) {
            return false;
        }
        TextAnimInfo that = (TextAnimInfo) o;
        return inAnimId == that.inAnimId && inAnimDuration == that.inAnimDuration
                && outAnimId == that.outAnimId && outAnimDuration == that.outAnimDuration
                && hoverAnimId == that.hoverAnimId && hoverAnimDuration == that.hoverAnimDuration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inAnimId, inAnimDuration, outAnimId, outAnimDuration, hoverAnimId, hoverAnimDuration);
    }

    @Override
    public String toString() {
        return "TextAnimInfo{in=" + inAnimId + "/" + inAnimDuration + ", out=" + outAnimId + "/"
                + outAnimDuration + ", hover=" + hoverAnimId + "/" + hoverAnimDuration + "}";
    }
}
