/*
 * starRating is a nullable String here, though the request sends an Int.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class SubmitRateScoreDataResp(
    val starRating: String?
)
