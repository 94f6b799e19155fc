/*
 * Renders bytes as two uppercase hex digits each.
 */
package com.jallarix.support.ktx

/**
 * 字节二进制数据转零填充的大写十六进制ASCII
 */
fun ByteArray.toHexString(): String = buildString(this.size * 2) {
    // A negative byte is formatted as its unsigned value, so -1 gives "FF".
    for (byteValue in this@toHexString) {
        append(String.format("%02X", byteValue))
    }
}
