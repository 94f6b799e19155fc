/*
 * Response model whose data holds task records with a state code, creation time, business id and a
 * result that may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class TaskListResponse : BaseResponse() {
    var data: List<TaskListBean>? = null

    @Keep
    data class TaskListBean(
        var taskState: Int,
        var createTime: Long,
        var businessId: String,
        var result: String?
    )
}
