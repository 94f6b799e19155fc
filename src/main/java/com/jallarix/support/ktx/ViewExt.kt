package com.jallarix.support.ktx

import android.content.Context
import android.view.View

/**
 * True while the view's own visibility is VISIBLE (its parents are not looked at).
 */
val View.isVisible: Boolean get() = visibility == View.VISIBLE

fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

fun appContext(): Context = getApplication()

fun dpToPxFloat(value: Float): Float = DensityUtils.dpToPx(value)

object ContextHolder {
    @JvmStatic
    fun getContext(): Context = getApplication()
}

object DimensionExt {
    @JvmStatic
    fun dp2px(value: Int): Float = DensityUtils.dpToPx(value.toFloat())
}
