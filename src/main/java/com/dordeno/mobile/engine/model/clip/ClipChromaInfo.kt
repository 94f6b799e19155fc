/*
 * Stores a point, a colour array and a precision that defaults to 10, which save copies in from
 * another instance.
 */
package com.dordeno.mobile.engine.model.clip

import java.io.Serializable

class ClipChromaInfo : Serializable, Cloneable {
    var x = 0f

    var y = 0f
    var argb: IntArray = IntArray(0)

    var precision = 10
    fun save(clipChromaInfo: ClipChromaInfo) {
        x = clipChromaInfo.x
        y = clipChromaInfo.y
        // The array reference is shared, not copied, so both instances see later edits to it.
        argb = clipChromaInfo.argb
        precision = clipChromaInfo.precision
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ClipChromaInfo {
        return super.clone() as ClipChromaInfo
    }
}
