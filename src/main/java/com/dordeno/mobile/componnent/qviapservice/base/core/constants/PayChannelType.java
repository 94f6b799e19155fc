/*
 * String constants naming four pay channels, declared inside an annotation type that has no
 * elements.
 */
package com.dordeno.mobile.componnent.qviapservice.base.core.constants;

public @interface PayChannelType {

    String GOOGLE = "pay_channel_google";
    String ALIPAY = "pay_channel_alipay";
    String WECHAT = "pay_channel_wechat";
    String HUAWEI = "pay_channel_huawei";


}
