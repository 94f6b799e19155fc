package com.dordeno.mobile.engine.project.effect;

import com.dordeno.mobile.engine.model.effect.EffectPosInfo;

import org.jetbrains.annotations.Nullable;

import jallarix.utils.QRect;

/**
 * Position result for one effect, as a track info request fills it. displayIndex defaults to 0.
 */
public final class EffectPosRect {

    @Nullable
    public EffectPosInfo posInfo;
    @Nullable
    public QRect rect;
    public int displayIndex;

    /**
     * @return get position info
     */
    @Nullable
    public final EffectPosInfo getPosInfo() {
        return posInfo;
    }

    /**
     * @return get rectangle
     */
    @Nullable
    public final QRect getRect() {
        return rect;
    }

    /**
     * @return get display index
     */
    public final int getDisplayIndex() {
        return displayIndex;
    }

    /**
     * @param posInfo set position info
     */
    public final void setPosInfo(@Nullable EffectPosInfo posInfo) {
        this.posInfo = posInfo;
    }

    /**
     * @param rect set rectangle
     */
    public final void setRect(@Nullable QRect rect) {
        this.rect = rect;
    }

    /**
     * @param displayIndex set display index
     */
    public final void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }
}
