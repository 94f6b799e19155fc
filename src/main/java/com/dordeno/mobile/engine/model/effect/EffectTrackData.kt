/*
 * Wraps a tracking type code that defaults to TYPE_NONE; clone builds a new instance carrying the
 * same code.
 */
package com.dordeno.mobile.engine.model.effect

import java.io.Serializable

data class EffectTrackData(
        var trackType: Int = TYPE_NONE
) : Serializable, Cloneable {
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_OCCLUSION = 1
        const val TYPE_TARGET = 2
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): EffectTrackData {
        return EffectTrackData(trackType)
    }
}
