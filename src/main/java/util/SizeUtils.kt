package util

import android.util.Size

object SizeUtils {

    /**
     * The largest size with the source's aspect ratio that fits the container (0 x 0 for a
     * container that is not laid out yet); null for a source with no area.
     */
    fun scaleToFit(source: Size, container: Size): Size? {
        if (source.width <= 0 || source.height <= 0) return null
        val scale = minOf(container.width.toFloat() / source.width, container.height.toFloat() / source.height)
        return Size((source.width * scale).toInt(), (source.height * scale).toInt())
    }
}
