/*
 * One rating entry; unlike the request, resourceType arrives as a String, and so does starRating.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class RateScoreItemResp(
    val resourceId: String,
    val resourceType: String,
    val starRating: String
)
