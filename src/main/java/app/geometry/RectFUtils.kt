/*
 * Converts RectF bounds to and from the 8-float corner arrays used by GeometryUtils, and measures
 * such arrays. No function keeps state; each result is newly built from its argument.
 */
package app.geometry

import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object RectFUtils {
    fun getCenter(r: RectF): FloatArray {
        return floatArrayOf(
            r.centerX(),
            r.centerY()
        )
    }

    fun getCorners(r: RectF): FloatArray {
        // The corners run clockwise on screen, where y grows downward; toRectFraction and
        // swapCornerPairs index into this order.
        val corners = FloatArray(8)
        corners[0] = r.left;   corners[1] = r.top               // top-left
        corners[2] = r.right;  corners[3] = r.top               // top-right
        corners[4] = r.right;  corners[5] = r.bottom            // bottom-right
        corners[6] = r.left;   corners[7] = r.bottom            // bottom-left
        return corners
    }

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt(+
            (x2 - x1) * (x2 - x1) +
                    (y2 - y1) * (y2 - y1)
        )
    }

    /**
     * Returns the length of the side from corner 0 to corner 1, then from corner 1 to corner 2:
     * width, then height, for an upright or rotated rect in getCorners order.
     */
    fun getSideLengths(corners: FloatArray): FloatArray {
        return floatArrayOf(
            sqrt(
                (corners[0] - corners[2]).toDouble().pow(2) +
                        (corners[1] - corners[3]).toDouble().pow(2)
            ).toFloat(),
            sqrt(
                (corners[2] - corners[4]).toDouble().pow(2) +
                        (corners[3] - corners[5]).toDouble().pow(2)
            ).toFloat(),
        )
    }

    fun getBounds(array: FloatArray): RectF {
        val bounds = RectF(
            Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY
        )

        // Reads x,y pairs, so a trailing odd value is ignored.
        var i = 1
        while (i < array.size) {
            // Rounds each coordinate to one decimal, half up: 3.14 becomes 3.1, and 2.25 becomes
            // 2.3 because 22.5 rounds to 23.
            val x = Math.round(array[i - 1] * 10) / 10f
            val y = Math.round(array[i] * 10) / 10f

            bounds.left = min(bounds.left.toDouble(), x.toDouble()).toFloat()
            bounds.top = min(bounds.top.toDouble(), y.toDouble()).toFloat()
            bounds.right = max(bounds.right.toDouble(), x.toDouble()).toFloat()
            bounds.bottom = max(bounds.bottom.toDouble(), y.toDouble()).toFloat()

            i += 2
        }
        // An empty array leaves left and top at +∞ and right and bottom at -∞; sort swaps them,
        // giving (-∞, -∞, +∞, +∞).
        bounds.sort()

        return bounds
    }
}
