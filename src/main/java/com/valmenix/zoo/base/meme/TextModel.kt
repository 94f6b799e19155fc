/*
 * Holds a text layer's string, two nine-value matrices and styling flags; copying relies entirely
 * on the superclass clone, with no per-field copying.
 */
package com.valmenix.zoo.base.meme

import androidx.annotation.Keep

@Keep
class TextModel : BaseModel() {
    var text: String = ""
    var matrix: FloatArray = FloatArray(9)

    var matrixForIos: FloatArray = FloatArray(9)
    var bold: Boolean = false
    var italic: Boolean = false
    var uppercase: Boolean = false
    var style: Int = 0
    var align: Int = 0
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): TextModel {
        return super.clone() as TextModel
    }
}
