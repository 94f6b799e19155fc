/*
 * Integer codes for history messages and tickets: completion reasons 0 to 3, a two-value sender
 * flag, message content types 0 to 6, and ticket states 2 to 4. The same numbers appear in several
 * groups, so a value only has meaning together with the field it is stored in.
 */
package com.valmenix.zoo.base.utils

import androidx.annotation.Keep

/**
 * 历史消息需要的常量
 */
@Keep
object HistoryLogConst {

    /**
     * 完成的原因，用户自定义的
     */
    const val COMPLETE_REASON_CUSTOM = 1

    /**
     * 完成的原因，持久未沟通
     */
    const val COMPLETE_REASON_SUP = 2

    /**
     * 完成的原因，自动完成
     */
    const val COMPLETE_REASON_AUTO = 3

    /**
     * 完成的原因，未知
     */
    const val COMPLETE_REASON_UNKNOW = 0

    /**
     * 消息发送本地消息
     */
    const val FROM_US = 1

    /**
     * The other value of the sender flag, the opposite of FROM_US.
     */
    const val FROM_USER = 0

    /**
     * 消息内容类型，Text
     */
    const val CONTENT_TYPE_TEXT = 0

    /**
     * 消息内容类型，Image
     */
    const val CONTENT_TYPE_IMG = 1

    /**
     * 消息内容类型，Video
     */
    const val CONTENT_TYPE_VIDEO = 2

    /**
     * 消息内容类型，细化分工单扩展信息
     */
    const val CONTENT_TYPE_RICH_TEXT = 3

    /**
     * 消息内容类型，发送文件
     */
    const val CONTENT_TYPE_FILE = 4

    /**
     * 消息内容类型，发送音频
     */
    const val CONTENT_TYPE_MUSIC = 5

    /**
     * 消息内容类型，发送字体
     */
    const val CONTENT_TYPE_FONT = 6

    /**
     * 工单状态，处理中
     */
    const val ISSUE_STATE_HANDLING = 2

    /**
     * 工单状态，已自定义完成
     */
    const val ISSUE_STATE_CUSTOM_FINISH = 3

    /**
     * 工单状态，后台自动完成工单
     */
    const val ISSUE_STATE_AUTO_FINISH = 4
}
