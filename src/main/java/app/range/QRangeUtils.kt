/*
 * Extension functions on QRange, read as a start at index 0 and a length at index 1, with the end
 * at start plus length. contains and isNested compare those bounds inclusively. merge returns the
 * overlap of two ranges, and intersects checks whether that overlap has positive length.
 */
package app.range

import jallarix.engine.base.QRange

fun QRange.merge(targetRange: QRange): QRange {
    return if (isNested(targetRange)) {
        // Returns the inner range. When both ranges are equal it returns targetRange.
        if (contains(targetRange)) targetRange else this
    } else {
        val newStart: Int
        val newLen: Int
        // firstRange 取起点较大的区间
        val firstRange: QRange
        val secondRange: QRange
        if (targetRange[0] > get(0)) {
            firstRange = targetRange
            secondRange = this
        } else {
            firstRange = this
            secondRange = targetRange
        }
        newStart = firstRange[0]
        // The overlap runs from the later start to the earlier range's end. (0,10) and (5,10) give
        // (5,5), and disjoint ranges give a length of zero or less.
        newLen = (secondRange[0] + secondRange[1]) - firstRange[0]
        QRange(newStart, newLen)
    }
}

fun QRange.subtract(targetRange: QRange): QRange {
    val newStart: Int
    val newLen: Int
    if (contains(targetRange)) {
        // The start is relative to this range: this (10,20) containing (15,5) gives (5,15).
        newStart = targetRange[0] - get(0)
        newLen = (get(0) + get(1)) - targetRange[0]
    } else if (targetRange.contains(this)) {
        newStart = get(0)
        newLen = get(1)
    } else {
        if (get(0) > targetRange[0]) {
            newStart = 0
            newLen = (targetRange[0] + targetRange[1]) - get(0)
        } else {
            newStart = targetRange[0] - get(0)
            newLen = (get(0) + get(1)) - targetRange[0]
        }
    }
    return QRange(newStart, newLen)
}

fun QRange.contains(includedRange: QRange): Boolean {
    return get(0) <= includedRange[0]
            && (get(0) + get(1)) >= includedRange[0] + includedRange[1]
}

fun QRange.isNested(targetRange: QRange): Boolean {
    return targetRange[0] <= get(0)
            && (targetRange[0] + targetRange[1]) >= get(0) + get(1)
            || get(0) <= targetRange[0]
            && (get(0) + get(1)) >= targetRange[0] + targetRange[1]
}

fun QRange.intersects(targetRange: QRange): Boolean {
    val mergeRange = merge(targetRange)
    // Touching ranges such as (0,5) and (5,5) give length 0, so they do not intersect.
    return mergeRange[1] > 0
}
