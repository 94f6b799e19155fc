/*
 * Mutable record tying an engine clip to its list index, its VeRange and its track position, with
 * a duration kept alongside. Each accessor reads or writes a public field directly, so no value is
 * checked or derived from another.
 */
package app.effect.model;

import com.dordeno.mobile.engine.entity.VeRange;

import jallarix.engine.clip.QClip;

public class ClipItem {

    public int index;
    public QClip clip;
    public VeRange range;

    // 在轨道中的索引，默认-1
    public int trackIndex = -1;

    /**
     * Set only through setDuration or the field itself; nothing here derives it from the clip or
     * the range.
     */
    public int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public QClip getClip() {
        return clip;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public VeRange getRange() {
        return range;
    }

    public int getIndex() {
        return index;
    }

    public void setClip(QClip clip) {
        this.clip = clip;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setRange(VeRange range) {
        this.range = range;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
