/*
 * Response body whose data is a nullable list of TaskBean entries.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class TaskResponseList : BaseResponse() {
    var data : List<TaskResponse.TaskBean>? = null
}
