/*
 * Wraps one layered element's type, stacking order, lock flag, opacity and content model, and
 * copies itself together with that model.
 */
package com.valmenix.zoo.base.meme

import androidx.annotation.Keep

import kotlin.jvm.JvmField

@Keep
class LayerModel : Cloneable {
    @JvmField
    var elementType: Int = 0
    @JvmField
    var layerOrder: Int = 0
    var locked: Boolean = false
    var model: BaseModel? = null
    var alpha: Int = 100
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): LayerModel {
        // Object.clone already copies the primitive fields, so only model needs replacing.
        val layerModel = super.clone() as LayerModel
        // Layers without a model keep a null model in the copy.
        val clone = model?.clone()
        layerModel.model = clone
        return layerModel
    }
}
