/*
 * One file's id, relation code and update time, as returned in the asset response.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

@Keep
data class AssetTasksTarnsBean(val fileId: Long, val relationCode: String?, val updateTime: Long)
