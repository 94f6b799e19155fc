package app.geometry

import android.content.res.Resources
import android.util.TypedValue

/** dp as whole pixels of this device's display. */
fun dpToPx(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()

/** sp as whole pixels of this device's display, at its font scale. */
fun spToPx(sp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).toInt()
