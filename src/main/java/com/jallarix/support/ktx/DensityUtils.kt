/*
 * Converts dp to pixels with the system display density and reports the system display's size in
 * pixels. Every Int and extension form ends in dpToPx(Float), which rounds. dpToPxApp and
 * dpToPxFloat take the density from other Resources, and dpToPxFloat does not round.
 */
package com.jallarix.support.ktx

import android.content.Context
import android.content.res.Resources

/**
 * Sizes in dp turned into pixels with the display's density, and the screen's size in pixels.
 */
object DensityUtils {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dp(value: Int): Int = dpToPx(value.toFloat()).toInt()

    @JvmStatic
    fun dp(value: Float): Int = dpToPx(value).toInt()

    @JvmStatic
    fun dpToPx(value: Int): Int = dp(value)

    /**
     * Adding 0.5 before the callers' toInt rounds positive values: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    @JvmStatic
    fun dpToPx(value: Float): Float = value * density + 0.5f

    @JvmStatic
    fun dp2px(value: Int): Int = dp(value)

    @JvmStatic
    fun dpToPxApp(value: Float): Int = (value * getApplication().resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPxFloat(context: Context, value: Float): Float = value * context.resources.displayMetrics.density

    @JvmStatic
    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun getScreenWidth(): Int = screenWidth()
}

val Int.dp: Int get() = DensityUtils.dp(this)

fun Int.dpToPx(): Int = DensityUtils.dp(this)
