/*
 * Response model for one task: its id, state code, result, business id and an optional audio
 * stream URL.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class TaskResponse : BaseResponse() {
    var data: TaskBean? = null

    @Keep
    data class TaskBean(
        var taskId: String,
        var taskState: Int,
        var result: String,
        var businessId: String,
        var audioStreamUrl: String?
    )
}
