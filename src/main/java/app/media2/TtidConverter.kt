/*
 * Converts a ttid between a Long and a "0x"-prefixed, 16-digit, uppercase hex string, with
 * sentinel results for bad input.
 */
package app.media2

import android.text.TextUtils
import java.util.Locale

object TtidConverter {
    /**
     * Strips a lowercase "0x" and parses the rest in base 16, so "0x1F" gives 31. Empty or
     * unparsable text gives -1.
     */
    fun parseHexTtid(ttidHexStr: String): Long {
        if (TextUtils.isEmpty(ttidHexStr)) return -1L
        var str = ttidHexStr
        if (str.startsWith("0x")) {
            str = str.substring(2)
        }
        return try {
            java.lang.Long.parseLong(str, 16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1L
        }
    }

    /**
     * Null gives an empty string and a non-positive value gives null. For 255, "FF" is left-padded
     * to 16 digits, giving "0x00000000000000FF". A positive Long never exceeds 16 hex digits, so
     * the padding count is never negative.
     */
    fun formatHexTtid(ttid: Long?): String? {
        if (ttid == null) return ""
        if (ttid <= 0) return null
        val hexString = java.lang.Long.toHexString(ttid).uppercase(Locale.ROOT)
        val result = StringBuilder(hexString)
        val diff = 16 - result.length
        for (i in 0 until diff) {
            result.insert(0, "0")
        }
        result.insert(0, "0x")
        return result.toString()
    }
}
