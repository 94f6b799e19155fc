/*
 * A serializable request entry describing one asset: its relation code, download url, type,
 * metadata and flags. The nullable fields default to null and stay unset unless assigned.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class AssetTasksTarnsReqItem  : Serializable{
    var relationCode: String=""
    var sourceType: Int = 1
    var downloadUrl :String= ""
    var extendInfo:String?= null
    var version: Int? = null
    var type: Int = 0
    var modifyType: String = "none"
    var cover: String? = null
    var title: String? = null
    var size: Long? = null
    var description: String? = null
    var generateTime: Long? = null
    var taskMode: String? = null
    var copyCompensate: Boolean? = null
    var dirSceneType: Int = 302
}
