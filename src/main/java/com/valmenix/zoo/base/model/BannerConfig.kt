/*
 * Response carrying a count and a list of banner items, each with an id, title, order, resource
 * type and url, event fields and extra info.
 */
package com.valmenix.zoo.base.model

import androidx.annotation.Keep

import com.dordeno.mobile.platform.httpcore.BaseResponse

import java.io.Serializable

@Keep
class BannerConfig : BaseResponse() {
    /**
     * These match the infoType values, 1 for an image and 2 for a video; they are per-instance
     * values, not companion constants.
     */
    val TYPE_IMAGE = 1
    val TYPE_VIDEO = 2
    var count = 0
    var data: List<Item>? = null


    @Keep
    class Item : Serializable {
        var configId : Long = 0
        var configTitle: String? = null
        var orderNo :Int  =0
        var infoType      //资源类型1:图片,2:视频
                :Int  =0
        var configUrl      //资源地址
                : String? = null
        var eventCode
        :Int =0
        var eventContent   //事件内容
                : String? = null
        var configDetail   //配置的简介
                : String? = null
        var vcmConfigId : Int =0
        var modelCode : String? = null
        var modelContent : String? = null
        var extendInfo : String? = null//扩展信息，
        var publishTime  :Long = 0//发布时间
    }
}
