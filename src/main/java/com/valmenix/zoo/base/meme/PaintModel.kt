/*
 * Describes a painted stroke layer: size, alpha, color, stroke points, two nine-value matrices and
 * the eraser strokes applied over it. Copying starts from the superclass copy, then swaps in
 * freshly built points and cloned erasers.
 */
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
    var matrix: FloatArray = FloatArray(9)

    var matrixForIos: FloatArray = FloatArray(9)
    var eraserModelList: List<EraserModel>? = null
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): PaintModel {
        val paintModel = super.clone() as PaintModel
        val pointCopies = ArrayList<Point>()
        val points = pointList
        // A null point list stays as the superclass copy left it, while an empty list becomes a
        // new empty list.
        if (points != null) {
            for (point in points) {
                pointCopies.add(Point(point.x, point.y))
            }
            paintModel.pointList = pointCopies
        }
        val eraserCopies = ArrayList<EraserModel>()
        val erasers = eraserModelList
        if (erasers != null) {
            for (eraserModel in erasers) {
                eraserCopies.add(eraserModel.clone())
            }
            paintModel.eraserModelList = eraserCopies
        }
        return paintModel
    }
}
