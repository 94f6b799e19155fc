/*
 * Converts dp to pixels using system display density.
 */
package app.display

import android.content.res.Resources

object DensityUtils {
    /**
     * Adds 0.5 but returns Float, without truncating.
     */
    fun dpToPx(dp: Float): Float = (dp * Resources.getSystem().displayMetrics.density) + 0.5f
}
