/*
 * Converts dp to pixels using the display density, cached from the first non-null context or read
 * fresh from the Application.
 */
package com.dordeno.mobile.component.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static float density = -1;

    public static float dpToPxFloat(Context context, float dpValue) {
        // Negative density marks not yet read; later calls reuse the first value even if a
        // different context is passed.
        if (density < 0) {
            if (context != null) {
                density = context.getResources().getDisplayMetrics().density;
            }
        }
        return density * dpValue;
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest: density 2.75 and 10 dp give 27.5 + 0.5 =
        // 28.
        return (int) (dpToPxFloat(context, dpValue) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    //使用Application的上下文获取像素密度
    public static int dpToPxApp(float dpValue) {
        DisplayMetrics dm = AppUtils.getApp().getResources().getDisplayMetrics();
        return (int) (dpValue * dm.density + 0.5);
    }
}
