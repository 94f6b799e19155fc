/*
 * Wraps the rating payload in data, which stays null until set.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class SubmitRateScoreResponse : BaseResponse() {
    var data: SubmitRateScoreDataResp? = null
}
