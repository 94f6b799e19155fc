/*
 * Keeps motion-tracking state: an on/off flag, a tracking JSON path, a mode, and a box stored as
 * centre plus size. clear resets all of it, save fills only the box from a rectangle, and clone
 * copies all seven fields into a new instance.
 */
package com.dordeno.mobile.engine.model.effect

import java.io.Serializable
import jallarix.utils.QRect

class EffectTrackInfo : Serializable, Cloneable {
    // 是否设置动态追踪
    var isTrack = false

    // 动态追踪 JSON 文件
    var trackJsonPath: String? = null

    // 动态追踪模式
    var trackType: EffectTrackType? = null
    var centerX = 0f
    var centerY = 0f
    var width = 0f
    var height = 0f

    fun clear() {
        isTrack = false
        trackJsonPath = null
        trackType = null
        centerX = 0.0f
        centerY = 0.0f
        width = 0.0f
        height = 0.0f
    }

    /**
     * Converts edges to centre and size: left 10, right 30, top 20, bottom 60 gives centre (20,
     * 40), width 20 and height 40. A null rectangle is ignored, and the flag, path and mode stay
     * unchanged.
     */
    fun save(rect: QRect?) {
        if (rect == null) return
        val centerX = (rect.left + rect.right).toFloat() * 0.5f
        val centerY = (rect.top + rect.bottom).toFloat() * 0.5f
        this.centerX = centerX
        this.centerY = centerY
        width = (rect.right - rect.left).toFloat()
        height = (rect.bottom - rect.top).toFloat()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): EffectTrackInfo {
        val effectTrackInfo = EffectTrackInfo()
        effectTrackInfo.isTrack = isTrack
        effectTrackInfo.trackJsonPath = trackJsonPath
        effectTrackInfo.trackType = trackType
        effectTrackInfo.centerX = centerX
        effectTrackInfo.centerY = centerY
        effectTrackInfo.width = width
        effectTrackInfo.height = height
        return effectTrackInfo
    }
}
