/*
 * Rating payload holding a list of feedback items, which may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class RateScoreDataResp(
    val starRatingFeedbackList: List<RateScoreItemResp>?
)
