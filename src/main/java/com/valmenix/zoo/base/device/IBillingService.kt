/*
 * An ARouter provider contract for asking whether Vip is purchased and whether a trial period is
 * active.
 */
package com.valmenix.zoo.base.device

import com.alibaba.android.arouter.facade.template.IProvider

interface IBillingService : IProvider {

    /**
     * 是否已经开通Vip
     * @param needReport 是否需要报告
     */
    fun isPurchased(needReport:Boolean = true):Boolean

    /**
     * @return 是否是试用期
     */
    fun isTrialPeriod():Boolean
}
