/*
 * Server reply whose payload is a single string in data, which may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class LinkCommitResponse : BaseResponse() {
    var data: String? = null
}
