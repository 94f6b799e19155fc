/*
 * Song records come under data rather than items here, and hasMore starts true until set.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.valmenix.zoo.base.template.db.SongInfo
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class SongResponseInfoForCode : BaseResponse() {
    var data: List<SongInfo>? = null
    var hasMore: Boolean = true
}
