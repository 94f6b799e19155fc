/*
 * Holds the options for opening the editor as one Serializable object.
 */
package com.valmenix.zoo.base.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class EditorIntentInfo(
    //是否要自动播放
    var autoPlay: Boolean = false,
    var todoCode: Int = 60,
    var templateId: String? = null,
    var groupCode: String? = null,
    var prjUrl: String? = null,
    var isDemo: Boolean = false,
    var isTemplate: Boolean = false,
    var from: Int = -1,
) : Serializable {
    /**
     * Supplies the extra key name and the `from` values, where the default of -1 matches neither.
     */
    companion object {
        const val EXTRA_EDIT_INTENT_DATA = "editIntentData"

        /**
         * 视频下载完成后跳进来的
         */
        const val FROM_VIDEO_DOWNLOAD = 1

        /**
         * 导出退回来的
         */
        const val FROM_EXPORT_BACK = 2
    }
}
