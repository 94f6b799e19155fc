/*
 * Response body whose data list carries the returned AssetTasksTarnsBean entries.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

import com.dordeno.mobile.platform.httpcore.BaseResponse

@Keep
class AssetTasksTarnsResponse  : BaseResponse(){
    var data:List<AssetTasksTarnsBean>? =null
}
