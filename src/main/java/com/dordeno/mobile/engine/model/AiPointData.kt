/*
 * Holds beat and downbeat positions as two float arrays in a serializable value, with shared
 * integer rhythm codes and string keys declared in its companion.
 */
package com.dordeno.mobile.engine.model

import java.io.Serializable

class AiPointData(var beatPos: FloatArray, var downBeatPos: FloatArray) : Serializable {
    companion object {
        const val RHYTHM_NONE = 0
        const val RHYTHM_1 = 1
        const val RHYTHM_2 = 2
        const val MUSIC_AI_POINT_AiDATA = "MUSIC_AI_POINT_AiDATA"
        const val MUSIC_AI_POINT_RHYPHM = "MUSIC_AI_POINT_RHYPHM"
        const val MUSIC_AI_POINT_SELFDATA = "MUSIC_AI_POINT_SELFDATA"
        const val MUSIC_AI_POINT_SWITCH = "MUSIC_AI_POINT_SWITCH"
    }
}
