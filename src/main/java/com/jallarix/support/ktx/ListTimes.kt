/*
 * Repeats a collection's elements count times in order.
 */
package com.jallarix.support.ktx

import java.util.ArrayList

/**
 * 联合List重复N次返回新的List
 */
infix fun <T> Collection<T>.times(count: Int): List<T> {
    require(count >= 0) { "count can't < 0" }
    // Example: [1, 2] times 3 gives [1, 2, 1, 2, 1, 2], and a count of 0 gives an empty list.
    val resultList = ArrayList<T>(this.size * count)
    repeat(count) {
        resultList.addAll(this)
    }
    return resultList
}
