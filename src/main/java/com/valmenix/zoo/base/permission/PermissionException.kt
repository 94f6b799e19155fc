/*
 * Exception that carries a type code explaining why a permission request failed; the companion
 * defines codes 1 to 4 for that type.
 */
package com.valmenix.zoo.base.permission

class PermissionException(val type: Int): Exception() {

    companion object{
        /**
         * 未知
         */
        const val TYPE_UNKNOW = 1

        /**
         * 权限被拒绝(未不再提醒)
         */
        const val TYPE_REJECT = 2

        /**
         * 已经拒绝过
         */
        const val TYPE_SHOULD_SHOW_RATIONALE = 3

        /**
         * 参数错误
         */
        const val TYPE_ILLEGALARGUMENT = 4

    }

}
