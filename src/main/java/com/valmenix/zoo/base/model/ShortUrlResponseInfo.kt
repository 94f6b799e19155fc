/*
 * Holds a response that carries one record pairing a long URL with a short URL, along with a
 * count, timestamps and a state.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class ShortUrlResponseInfo : BaseResponse() {

    var data: ShortBean? = null

    @Keep
    data class ShortBean(
        var count: Long = 0,
        var createTime: Long = 0,
        var id: Long = 0,
        var longUrl: String? = null,
        var modifyTime: Long = 0,
        var shortUrl: String? = null,
        var state: Int = 0
    )
}
