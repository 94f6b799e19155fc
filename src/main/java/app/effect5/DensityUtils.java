/*
 * Converts dp values to pixels using a display density read once from the Context and kept in a
 * static field. toScaledPx uses DisplayConfig's density instead of the cached value.
 */
package app.effect5;

import android.content.Context;

import app.media.DisplayConfig;

/**
 * dp to px conversion; the density is read once and cached.
 */

public class DensityUtils {
    /**
     * The value -1 means not yet read. The first call with a non-null context fills it in, and
     * until then -1 is used as the density.
     */
    static public float density = -1;

    public static float toPxFloat(Context context, float value) {
        if (density < 0 && context != null) density = context.getResources().getDisplayMetrics().density;
        return density * value;
    }

    public static int toPx(Context context, float value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2.75, 10 dp
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (toPxFloat(context, value) + 0.5f);
    }

    public static int toPxInt(Context context, int value) {
        return (int) (toPxFloat(context, value) + 0.5f);
    }

    public static int toScaledPx(float value) {
        return (int) (value * DisplayConfig.getDensity() + 0.5);
    }
}
