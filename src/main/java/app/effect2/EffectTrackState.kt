/*
 * Plain mutable state for one effect track: its index, text fields, playback speed, a from/to
 * index pair and two effect models, plus integer mode codes.
 */
package app.effect2

import com.dordeno.mobile.engine.model.EffectDataModel

class EffectTrackState {

    companion object {
        const val MODE_NONE = 0
        const val MODE_MOVE = 1
        const val MODE_TRIM_START = 2
        const val MODE_TRIM_END = 3
        const val MODE_SPEED = 4
        const val MODE_VOLUME = 5
        const val MODE_FADE = 6
    }

    var trackIndex = 0
    var label: String? = null
    var name: String? = null
    var path: String? = null
    var url: String? = null
    var speed = 1f

    /**
     * Both indexes start at -1, which marks them unset.
     */
    var fromIndex = -1
    var toIndex = -1

    var effectModel: EffectDataModel? = null
    var sourceModel: EffectDataModel? = null
}
