/*
 * Response for postOrderReport: data holds one report result, made of the purchase JSON, orderId,
 * originalOrderId and the integer orderLocationStates, beside the inherited status fields.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class BillingOrderReportResponse extends BaseResponse {

    @Keep
    public static class BillingOrderReportInfo {
        public String purchaseJson;
        public String orderId;
        public String originalOrderId;
        public int orderLocationStates;
    }


    public BillingOrderReportInfo data;
}
