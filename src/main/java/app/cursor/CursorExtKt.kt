/*
 * Each extension reads a column of the current row by index and returns null when that column
 * holds SQL NULL, instead of the default value the plain getter gives, such as 0 for numbers.
 */
package app.cursor

import android.database.Cursor

fun Cursor.getBlobOrNull(index: Int): ByteArray? {
    // isNull is checked first because getInt, getLong and the other numeric getters return 0 for
    // NULL and cannot tell it apart from a stored 0.
    if (this.isNull(index)) return null
    return this.getBlob(index)
}

fun Cursor.getDoubleOrNull(index: Int): Double? {
    if (this.isNull(index)) return null
    return this.getDouble(index)
}

fun Cursor.getFloatOrNull(index: Int): Float? {
    if (this.isNull(index)) return null
    return this.getFloat(index)
}

fun Cursor.getIntOrNull(index: Int): Int? {
    if (this.isNull(index)) return null
    return this.getInt(index)
}

fun Cursor.getLongOrNull(index: Int): Long? {
    if (this.isNull(index)) return null
    return this.getLong(index)
}

fun Cursor.getShortOrNull(index: Int): Short? {
    if (this.isNull(index)) return null
    return this.getShort(index)
}

fun Cursor.getStringOrNull(index: Int): String? {
    if (this.isNull(index)) return null
    return this.getString(index)
}
