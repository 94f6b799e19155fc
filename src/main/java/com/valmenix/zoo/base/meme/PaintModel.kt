package com.valmenix.zoo.base.meme

import android.graphics.Point

import androidx.annotation.Keep

@Keep
class PaintModel : BaseModel() {
    var width: Int = 0
    var height: Int = 0
    var alpha: Int = 0
    var sizeRatio: Float = 0.0f
    var color: String? = null
    var pointList: List<Point>? = null
    /**
     * Nine values, all zero until set.
     */
    var matrix: FloatArray = FloatArray(9)

    var matrixForIos: FloatArray = FloatArray(9)
    var eraserModelList: List<EraserModel>? = null
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): PaintModel {
        val paintModel = super.clone() as PaintModel
        // Each Point is copied so the clone's pointList is independent; a null list leaves the
        // field as super.clone() set it.
        val arrayList = ArrayList<Point>()
        val list = pointList
        if (list != null) {
            for (point in list) {
                arrayList.add(Point(point.x, point.y))
            }
            paintModel.pointList = arrayList
        }
        // Erasers are cloned one by one; a null eraserModelList is left as super.clone() set it.
        val arrayList2 = ArrayList<EraserModel>()
        val list2 = eraserModelList
        if (list2 != null) {
            for (eraserModel in list2) {
                arrayList2.add(eraserModel.clone())
            }
            paintModel.eraserModelList = arrayList2
        }
        return paintModel
    }
}
