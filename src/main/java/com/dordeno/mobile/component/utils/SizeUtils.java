package com.dordeno.mobile.component.utils;

import android.content.res.Resources;

public class SizeUtils {
    /** dp to pixels on this screen (rounded). */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
