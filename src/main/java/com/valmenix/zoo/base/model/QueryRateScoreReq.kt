/*
 * Request body naming one resource, by id and numeric type, whose star rating is queried.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class QueryRateScoreReq(
    val resourceId: String,
    val resourceType: Int
)
