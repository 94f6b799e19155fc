/*
 * Response for both eligibility endpoints in BillingPerFormApi, queryVipBackAble and
 * queryVipBackCollect. The data field holds the flags, times and order IDs, beside the status
 * fields inherited from BaseResponse.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class BillingBackEligibilityResponse extends BaseResponse {


    @Keep
    public static class BillingBackEligibilityModel{
        public boolean haveRight;
        public boolean haveCollect;
        public long endTime;
        public long collectTime;
        public long systemDate;

        public String orderId;
        public String orginalOrderId;

        public long orgianlEndTime;
    }

    public BillingBackEligibilityModel data;
}
