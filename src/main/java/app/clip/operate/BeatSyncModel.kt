/*
 * Pairs a clip model with an integer start time and length.
 */
package app.clip.operate

import com.dordeno.mobile.engine.model.ClipModelV2

data class BeatSyncModel(
    val clipModelV2: ClipModelV2,
    val hStartTime: Int, //操作开始时间
    val hLength: Int //操作时长
)
