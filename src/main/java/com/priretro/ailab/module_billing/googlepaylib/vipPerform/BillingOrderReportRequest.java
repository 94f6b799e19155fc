/*
 * Request model for reporting a single order: order carries one Google purchase's JSON, signature,
 * currency and revenue, beside idfa, payType, extend and appsflyerId.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

@Keep
public class BillingOrderReportRequest {

    @Keep
    public static class GPOrder{
        public String originalJson;
        public String signature;
        public String currency;
        public String revenue;
    }

    public String idfa;
    public String extend;
    public int payType;
    public GPOrder order; // for google
    public String appsflyerId;
}
