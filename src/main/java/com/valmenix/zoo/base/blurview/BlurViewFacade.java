package com.valmenix.zoo.base.blurview;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Main API for the blur view.
 */
public interface BlurViewFacade {
    /**
     * Sets the radius of the blur.
     *
     * @param radius - blur radius.
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setBlurRadius(float radius);

    /**
     * Sets the drawable to be used to clear frame before blur is applied.
     *
     * @param color drawable to be used to clear background canvas.
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setFrameClearDrawable(Drawable color);

    /**
     * Sets whether blur should be enabled and executed or not.
     *
     * @param enabled whether blur should be enabled/disabled.
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setBlurEnabled(boolean enabled);

    /**
     * Sets whether the BlurView should update itself automatically.
     *
     * @param enabled {@code true} to update automatically, {@code false} otherwise.
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setBlurAutoUpdate(boolean enabled);

    /**
     * Sets BlurView background drawable.
     *
     * @param background the background drawable, or null.
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setBlurBackground(@Nullable Drawable background);

    /**
     * set a color to be used over blurred content
     *
     * @param overlayColor color to be draw over the blur
     * @return {@link BlurViewFacade} to setup needed params.
     */
    BlurViewFacade setOverlayColor(@ColorInt int overlayColor);
}
