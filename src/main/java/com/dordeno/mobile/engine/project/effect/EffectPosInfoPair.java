package com.dordeno.mobile.engine.project.effect;

import com.dordeno.mobile.engine.model.effect.EffectPosInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Position of an effect at two points. Either end may be null when it has not been set.
 */
public final class EffectPosInfoPair {

    @Nullable
    public EffectPosInfo startPos;
    @Nullable
    public EffectPosInfo endPos;

    /**
     * @return get start position info object
     */
    @Nullable
    public final EffectPosInfo getStartPos() {
        return startPos;
    }

    /**
     * @return return end position info
     */
    @Nullable
    public final EffectPosInfo getEndPos() {
        return endPos;
    }

    /**
     * @param startPos set start position info
     */
    public final void setStartPos(@Nullable EffectPosInfo startPos) {
        this.startPos = startPos;
    }

    /**
     * @param endPos end position info
     */
    public final void setEndPos(@Nullable EffectPosInfo endPos) {
        this.endPos = endPos;
    }
}
