/*
 * Mutable holder pairing a clip and an effect with their indexes; -1 means unset.
 */
package app.effect2

import jallarix.engine.clip.QClip
import jallarix.engine.clip.QEffect

data class EffectTrackBasicsParams(
    var clipIndex: Int = -1,
    var qClip: QClip? = null,
    var effectIndex: Int = -1,
    var qEffect: QEffect? = null,
)
