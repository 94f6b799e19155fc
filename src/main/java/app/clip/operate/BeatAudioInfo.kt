/*
 * Pairs an audio effect model with two separate lists of float points.
 */
package app.clip.operate

import com.dordeno.mobile.engine.model.EffectDataModel

data class BeatAudioInfo(
    val audioEffect: EffectDataModel,
    val pointList: List<Float>,
    val aiPointList: List<Float>
)
