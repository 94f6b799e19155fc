/*
 * Holds a list of FavoriteSongInfo entries in items, and hasMore starts true.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep
import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class SongResponseInfoForLike : BaseResponse() {
    var items: List<FavoriteSongInfo>? = null
    var hasMore: Boolean = true
}
