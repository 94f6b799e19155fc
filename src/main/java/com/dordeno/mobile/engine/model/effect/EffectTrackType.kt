/*
 * Serializable enum marking whether an effect sits on no track, in the foreground or in the
 * background.
 */
package com.dordeno.mobile.engine.model.effect

import java.io.Serializable

enum class EffectTrackType:
    Serializable {
    /**
     * 轨道为空
     */
    TRACK_NONE,

    /**
     * 轨道在前景
     */
    TRACK_OCCLUSION,

    /**
     * 轨道在背景
     */
    TRACK_TARGET
}
