/*
 * Server reply that wraps a task result string inside a data object, and either may be null.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class LinkTaskResponse : BaseResponse() {
    var data: Data? = null

    @Keep
    class Data {
        var taskResult: String? = null
    }
}
