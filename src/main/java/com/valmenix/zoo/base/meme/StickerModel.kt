/*
 * Describes a sticker layer with its size, ids, source path, two nine-value matrices and eraser
 * strokes; its copy replaces the eraser list with per-element clones.
 */
package com.valmenix.zoo.base.meme

import androidx.annotation.Keep

import kotlin.jvm.JvmField

@Keep
class StickerModel : BaseModel() {
    var width: Int = 0
    var height: Int = 0
    var ttid: String? = null
    var custom: Boolean = false
    var sourcePath: String? = null

    @JvmField
    var matrix: FloatArray = FloatArray(9)

    var matrixForIos: FloatArray = FloatArray(9)
    var eraserModelList: List<EraserModel>? = null
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): StickerModel {
        val stickModel = super.clone() as StickerModel
        val eraserCopies = ArrayList<EraserModel>()
        val erasers = eraserModelList
        // Each EraserModel.clone also rebuilds its points, so changing the copy's eraser points
        // leaves the original's intact.
        if (erasers != null) {
            for (eraserModel in erasers) {
                eraserCopies.add(eraserModel.clone())
            }
            stickModel.eraserModelList = eraserCopies
        }
        return stickModel
    }
}
