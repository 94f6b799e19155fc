/*
 * Holds a list of song records in items, with a hasMore flag that starts true.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.valmenix.zoo.base.template.db.SongInfo
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class SongResponseInfo : BaseResponse() {
    var items: List<SongInfo>? = null
    var hasMore: Boolean = true
}
