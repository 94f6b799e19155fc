package com.dordeno.mobile.engine.project.effect;

/**
 * Search filter for effects. trackIndex defaults to -1 (unset), while clipIndex defaults to 0,
 * which is the first clip.
 */
public final class EffectSearchParams {

    public int clipIndex;
    public boolean enabled;
    public int trackIndex = -1;

    /**
     * @return get track index
     */
    public final int getTrackIndex() {
        return trackIndex;
    }

    /**
     * @return get clip index
     */
    public final int getClipIndex() {
        return clipIndex;
    }

    /**
     * @return is enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * @param trackIndex set track index
     */
    public final void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * @param enabled set enabled
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param clipIndex set clip index
     */
    public final void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }
}
