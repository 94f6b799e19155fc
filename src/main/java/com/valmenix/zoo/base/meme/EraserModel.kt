package com.valmenix.zoo.base.meme

import android.graphics.Point

import androidx.annotation.Keep

@Keep
class EraserModel : Cloneable {
    var sizeRatio: Float = 0.0f
    var pointList: List<Point> = ArrayList()
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): EraserModel {
        // super.clone() would share pointList with the original, so every Point is copied and
        // edits to the clone's points leave the original alone.
        val eraserModel = super.clone() as EraserModel
        val arrayList = ArrayList<Point>()
        val list: List<Point>? = pointList
        if (list != null) {
            for (point in list) {
                arrayList.add(Point(point.x, point.y))
            }
            eraserModel.pointList = arrayList
        }
        return eraserModel
    }
}
