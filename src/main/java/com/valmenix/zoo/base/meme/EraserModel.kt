/*
 * Holds one eraser stroke as a size ratio and a point list, and can produce an independent copy of
 * itself.
 */
package com.valmenix.zoo.base.meme

import android.graphics.Point

import androidx.annotation.Keep

@Keep
class EraserModel : Cloneable {
    var sizeRatio: Float = 0.0f
    var pointList: List<Point> = ArrayList()
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): EraserModel {
        val eraserModel = super.clone() as EraserModel
        val pointCopies = ArrayList<Point>()
        val points: List<Point>? = pointList
        if (points != null) {
            for (point in points) {
                // Point is mutable, so each one is rebuilt; a plain shallow clone would otherwise
                // share the same Point objects.
                pointCopies.add(Point(point.x, point.y))
            }
            eraserModel.pointList = pointCopies
        }
        return eraserModel
    }
}
