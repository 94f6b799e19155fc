/*
 * Declares key-value storage for effects, reached either through a QEffect or through a
 * storyboard, an index and an integer effect type. Unlike ClipDataService, it does not extend
 * IProvider. Values can be serializables, strings, integers or booleans.
 */
package com.dordeno.mobile.engine.service

import java.io.Serializable
import jallarix.engine.clip.QEffect
import jallarix.engine.storyboard.QStoryboard

interface EffectDataService {
    fun putSeriableInEffect(
        stream: QStoryboard,
        effectIndex: Int,
        key: String,
        value: Serializable,
        effectType: Int
    )

    /**
     * Unlike getInteger and getBoolean, this read returns a non-null String.
     */
    fun getString(
        stream: QStoryboard,
        effectIndex: Int,
        key: String,
        effectType: Int
    ): String

    fun getEffectString(effect: QEffect, key: String): String

    fun getEffectInteger(effect: QEffect, key: String): Int?

    fun putEffectInteger(effect: QEffect, key: String, value: Int)

    /**
     * Here key names the entry and type is the integer effect type; because clipindex is
     * defaulted, later arguments must be named when it is omitted.
     */
    fun putInteger(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        key: String,
        value: Int,
        type: Int
    )

    fun getInteger(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        key: String,
        type: Int
    ): Int?

    fun getEffectFlag(effect: QEffect, key: String): Boolean?

    fun putEffectSeriable(effect: QEffect, key: String, value: Serializable)

    fun putBoolean(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        key: String,
        value: Boolean,
        type: Int
    )

    fun putEffectBoolean(effect: QEffect, key: String, value: Boolean)

    /**
     * In this method and the ones below, the String parameter named type holds the key and
     * effectType holds the integer type.
     */
    fun getBoolean(
        stream: QStoryboard,
        clipIndex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        effectType: Int
    ): Boolean?

    fun getEffectBoolean(effect: QEffect, key: String, defaultValue: Boolean): Boolean?

    fun isExist(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        effectType: Int
    ): Boolean

    fun remove(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        effectType: Int
    )

    companion object {

        // Same default index value that ClipDataService uses.
        const val DEFAULT_CLIP_INDEX = -1

        //-------------贴纸调色需要----------------------------------
        const val IS_HD_ENHANCE = "isHdEnhance"
        const val IS_ERASE = "isErase"

        // 音乐会员使用
        const val BG_MUSIC_VIP_VALUE = "BG_MUSIC_VIP_VALUE"

        const val BG_MUSIC_ID = "BG_MUSIC_ID"

        /*---画布相关属性----*/
        const val ADAPT_CANVAS = "adaptCanvas"
        // KEEP_BODY_SIZE and its neighbouring canvas keys reuse the strings of ClipDataService's
        // CAMERA_TRACK_ constants.
        const val KEEP_BODY_SIZE = "keepBodySize"
        const val CANVAS_BLUR = "canvasBlur"
    }

}
