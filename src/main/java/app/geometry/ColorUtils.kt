/*
 * Converts between #AARRGGBB hex strings and integer alpha percentages. getAlphaPercent and
 * stripAlpha recognize only the nine-character form, while applyAlpha takes any string
 * Color.parseColor accepts and rebuilds it with the new alpha.
 */
package app.geometry

import android.graphics.Color

object ColorUtils {

    fun getAlphaPercent(colorWithAlpha: String): Int {
        if (!colorWithAlpha.startsWith("#") || colorWithAlpha.length != 9) {
            throw IllegalArgumentException("Invalid color format. Expected #AARRGGBB.")
        }
        val alphaValue = colorWithAlpha.substring(1, 3).toInt(16) // extract alpha from first two hex digits
        // Integer division truncates, so alpha 80 (128) gives 12800/255 = 50.
        return (alphaValue * 100 / 255).coerceIn(0, 100)          // convert to percentage
    }

    fun applyAlpha(percent: Int, baseColor: String): String {
        // A percent of 50 gives 127 (7F), so a round trip from 80 comes back as 7F; percents
        // outside 0..100 are clamped.
        val alpha = (percent * 255 / 100).coerceIn(0, 255)
        val color = Color.parseColor(baseColor)
        val colorWithAlpha = Color.argb(
            alpha, Color.red(color), Color.green(color), Color.blue(color)
        )
        return String.format("#%08X", colorWithAlpha)
    }

    fun stripAlpha(colorWithAlpha: String): String =
            if (colorWithAlpha.startsWith("#") && colorWithAlpha.length == 9)
                "#" + colorWithAlpha.substring(3)
            else
                colorWithAlpha

}
