/*
 * Declares key-value storage attached to clips, with typed getters and setters for serializables,
 * strings, integers and booleans. Each operation targets either a QClip directly or a QStoryboard
 * plus a clip index. The companion object lists the shared key strings. As an IProvider, it is a
 * service interface that ARouter can look up.
 */
package com.dordeno.mobile.engine.service

import com.alibaba.android.arouter.facade.template.IProvider
import java.io.Serializable
import jallarix.engine.clip.QClip
import jallarix.engine.storyboard.QStoryboard

interface ClipDataService : IProvider {
    fun putSeriable(clip: QClip, key: String, value: Serializable)

    /**
     * Addresses the clip through a storyboard and an index instead of through a QClip.
     */
    fun putSeriable(stream: QStoryboard, clipindex: Int, key: String, value: Serializable)

    /**
     * Serializable values are read back as a String, not as the original object.
     */
    fun getSeriable(clip: QClip, key: String): String

    fun getSeriable(stream: QStoryboard, clipIndex: Int, key: String): String

    /**
     * The defaulted clipindex comes before required parameters, so a caller that omits it must
     * name type and value.
     */
    fun putString(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        value: String
    )

    fun getString(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String
    ): String?

    fun putInteger(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        value: Int
    )

    /**
     * Returns Int?, so callers must handle null as well as a stored number.
     */
    fun getInteger(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String
    ): Int?

    fun putBoolean(
        stream: QStoryboard,
        clipIndex: Int = DEFAULT_CLIP_INDEX,
        type: String,
        value: Boolean
    )

    fun getBoolean(
        stream: QStoryboard,
        clipIndex: Int = DEFAULT_CLIP_INDEX,
        type: String
    ): Boolean?

    fun isExist(
        stream: QStoryboard,
        clipIndex: Int = DEFAULT_CLIP_INDEX,
        type: String
    ): Boolean

    fun remove(
        stream: QStoryboard,
        clipindex: Int = DEFAULT_CLIP_INDEX,
        type: String
    )

    companion object {
        //-------------贴纸调色需要----------------------------------
        const val IS_HD_ENHANCE = "isHdEnhance"
        // Several keys share string values with EffectDataService constants, such as isErase and
        // adaptCanvas.
        const val IS_ERASE = "isErase"
        const val CURVE_SPEED_TYPE = "curveSpeedType"
        const val BEAT_SYNC_USED = "beatSyncUsed"

        //---------------------画布相关属性-----------------
        /**
         * 是否是自适应画布
         */
        const val CAMERA_TRACK_ADAPT_CANVAS = "adaptCanvas"

        /**
         * 是否背景模糊
         */
        const val CAMERA_TRACK_CANVAS_BLUR = "canvasBlur"

        /**
         * 是否保持人体大小
         */
        const val CAMERA_TRACK_KEEP_BODY_SIZE = "keepBodySize"

        /**
         * 设置了画布后的相框宽
         */
        const val CANVAS_FRAME_WIDTH = "canvasFrameWidth"

        /**
         * 设置了画布后的相框高
         */
        const val CANVAS_FRAME_HEIGHT = "canvasFrameHeight"

        /**
         * 是否给画布设置过相框、纹理、颜色属性.
         */
        const val CANVAS_IS_SET_FRAME = "canvasIsSetFrame"

        const val CANVAS_IS_SET_PATTERN = "canvasIsSetPattern"
        const val CANVAS_IS_SET_COLOR_OR_BLUR = "canvasIsSetColorOrBlur"
        // Default for the clip index parameters above.
        const val DEFAULT_CLIP_INDEX = -1

    }
}
