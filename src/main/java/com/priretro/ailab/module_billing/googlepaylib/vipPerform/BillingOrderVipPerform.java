/*
 * Request body for postPerformVip, filled by BillingOrderChecker.buildOrderCheckRequest with one
 * GooglePlayOrder per purchase, payType and an optional extend JSON. Each SerializedName fixes the
 * JSON key, so renaming a field keeps the wire format.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BillingOrderVipPerform {


    @Keep
    public static class GooglePlayOrder {

        @SerializedName("originalJson")
        public String originalJson;
        @SerializedName("signature")
        public String signature;
        @SerializedName("currency")
        public String currency;
        @SerializedName("revenue")
        public String revenue;
        @SerializedName("advertisingId")
        public String advertisingId;
        @SerializedName("appsflyerId")
        public String appsflyerId;
        @SerializedName("firebaseId")
        public String firebaseId;
    }

    /**
     * Has no fields. buildOrderCheckRequest leaves appStoreOrderBo, countryCode and token unset.
     */
    @Keep
    public static class AppStoreOrder {

    }

    @SerializedName("googlePlayOrderBos")
    public BillingOrderVipPerform.GooglePlayOrder[] googlePlayOrderBos; // for google

    @SerializedName("appStoreOrderBo")
    public AppStoreOrder appStoreOrderBo; // for apple

    /**
     * buildOrderCheckRequest always sets this to 12.
     */
    @SerializedName("payType")
    public int payType;

    /**
     * 国家ID
     */
    @SerializedName("countryCode")
    public String countryCode;

    /**
     * 扩展参数，json格式
     */
    @SerializedName("extend")
    public String extend;

    @SerializedName("token")
    public String token;
}
