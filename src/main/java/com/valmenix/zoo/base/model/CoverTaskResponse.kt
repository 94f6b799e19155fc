/*
 * Describes a cover-task response extending BaseResponse, with its payload in a nested bean of
 * task ids, media URLs, duration and engine status.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class CoverTaskResponse : BaseResponse() {
    /**
     * Defaults to null, so callers must check it before reading the bean.
     */
    var data: CoverTaskBean? = null

    @Keep
    data class CoverTaskBean(
        var taskId: String,
        var businessId : String,
        var fileUrl : String,
        var coverImageUrl : String,
        var coverGifUrl : String,
        var duration : String,
        var cartoonImageUrls : String,
        var extraEventResult : String,
        var engineCode : String,
        var engineMessage : String,
        var modeResult : TaskModeResult?,
    )
}
