/*
 * Response model carrying a list of task entries, each with media URLs, a state code, creation
 * time and template code. The class extends BaseResponse, so it carries whatever that base type
 * declares.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class TaskListCoverResponse : BaseResponse() {
    /**
     * Starts as null, so readers must handle a missing list.
     */
    var data: List<TaskListCoverBean>? = null

    @Keep
    data class TaskListCoverBean(
        var taskId: String,
        var businessId: String,
        var fileUrl: String,
        var coverImageUrl: String,
        var coverGifUrl: String,
        var duration: String,
        var cartoonImageUrls: String,
        var extraEventResult: String,
        var requestData: String,
        // 本地的提示语
        var localMessage: String,
        var localCode: String,
        // 模板id
        var templateCode: String,
        // 任务的状态
        var taskState: Int,
        // 创建时间
        var createTime: Long,
        var extra: String?,
        var taskMode: String
    )
}
