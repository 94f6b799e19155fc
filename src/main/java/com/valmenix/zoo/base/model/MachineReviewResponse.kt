/*
 * Server reply carrying the task id of a submitted machine review in data, which may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class MachineReviewResponse : BaseResponse() {
    var data: MachineTaskBean? = null

    @Keep
    data class MachineTaskBean(var taskId: String)
}
