package com.valmenix.zoo.base.model

import androidx.annotation.Keep

// 提交评分请求参数
@Keep
data class SubmitRateScoreReq(
    val resourceId: String,  // 资源ID
    val resourceType: Int,   // 资源类型
    val starRating: Int,     // 星级
    val content: String? = null
)
