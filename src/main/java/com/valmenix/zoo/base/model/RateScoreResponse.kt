/*
 * Server reply carrying the rating payload in data, which may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class RateScoreResponse : BaseResponse() {
    var data: RateScoreDataResp? = null
}
