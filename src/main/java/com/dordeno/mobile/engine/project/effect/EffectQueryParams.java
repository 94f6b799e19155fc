package com.dordeno.mobile.engine.project.effect;

/**
 * Query for one effect's position. A value of -1 in either index means unset; subIndex stays -1
 * when no relative time is known.
 */
public final class EffectQueryParams {

    public int subIndex = -1;
    public int effectIndex = -1;
    public boolean includeHidden;

    /**
     * @return get effect index
     */
    public final int getEffectIndex() {
        return effectIndex;
    }

    /**
     * @return get include hidden effects
     */
    public final boolean isIncludeHidden() {
        return includeHidden;
    }

    /**
     * @return get sub index
     */
    public final int getSubIndex() {
        return subIndex;
    }

    /**
     * @param effectIndex set effect index
     */
    public final void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    /**
     * @param includeHidden include hidden effects
     */
    public final void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    /**
     * @param subIndex set sub index
     */
    public final void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }
}
