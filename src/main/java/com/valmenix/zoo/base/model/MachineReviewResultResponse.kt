/*
 * Server reply carrying the review state string of a machine review task in data, which may be
 * null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class MachineReviewResultResponse : BaseResponse() {
    var data: MachineTaskResultBean? = null

    @Keep
    data class MachineTaskResultBean(var reviewState: String)
}
