/*
 * Reply of the vip perform call: data holds the server time and a list of purchase records.
 * BillingOrderChecker filters those records by autoRenewStatus and by endTime against systemDate.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.List;

@Keep
public class BillingVipPerformResponse extends BaseResponse {

    @Keep
    public static class BillingPurchaseInfo {
        public long auid;
        public String productId;
        public long productType;
        public String orderId;
        public String originalOrderId;
        public long startTime;
        public long endTime;
        public boolean autoRenewStatus;
        public String allVipType;
        public long allStartTime;
        public long allEndTime;
        public long rightEndTime;
        public boolean isTrialPeriod;
        /**
         * BillingOrderChecker marks a bean invalid when this is 4.
         */
        public int orderStatus;
        public String sign;

    }


    @Keep
    public static class BillingVipPerformInfo {
        /**
         * Compared directly with each endTime, so both must use the same unit.
         */
        public long systemDate;
        public List<BillingPurchaseInfo> list;

    }


    public BillingVipPerformInfo data;
}
