package com.valmenix.zoo.base.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

/**
 * The blur algorithm used by a {@link BlurController}.
 */
public interface BlurAlgorithm {

    /**
     * A method that does blur computation.
     *
     * @param bitmap the bitmap to work with.
     * @param radius the blur radius
     * @return the blurred bitmap
     */
    Bitmap blur(@NonNull Bitmap bitmap, @NonNull float radius);

    /**
     * Releases the internal state of the algorithm.
     */
    void release();

    /**
     * Downscaling factor for the input bitmap.
     *
     * @return how much the bitmap should be down-scaled.
     */
    float getScaleFactor();

    /**
     * @return true if the algorithm may modify the given bitmap.
     */
    boolean canModifyBitmap();

    /**
     * Both arguments are marked non-null. Whether the bitmap may already have been altered by blur
     * is reported by canModifyBitmap.
     */
    void render(@NonNull Canvas canvas, @NonNull Bitmap bitmap);

    /**
     * @return the required bitmap config for this Algorithm to work.
     */
    @NonNull
    Bitmap.Config getSupportedBitmapConfig();
}
