package com.valmenix.zoo.base.blurview;

import android.graphics.Canvas;

/**
 * An interface for the blur controller API.
 */
public interface BlurController extends BlurViewFacade {
    /**
     * Interface constants are implicitly public static final, so every implementation shares these
     * radius values.
     */
    float DEFAULT_BLUR_RADIUS = 6.0F;
    /**
     * Nothing here clamps setBlurRadius to this bound; an implementation that needs the limit must
     * apply it itself.
     */
    float MAX_BLUR_RADIUS = 16.0F;

    /**
     * Used to draw the blurred overlay into the provided Canvas.
     *
     * @param canvas target canvas where BlurView should be drawn.
     * @return true if BlurView should draw itself, false otherwise.
     */
    boolean draw(Canvas canvas);

    /**
     * Resets the controller state.
     */
    void reset();

    /**
     * Releases the resources used by the controller.
     */
    void destroy();
}
