/*
 * Response model: data holds the attributed source, campaign, ad set and ad, plus a deep link to
 * run; @Keep keeps the field names the JSON maps onto.
 */
package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The install attribution AppsFlyer pushed to the server.
 */
@Keep
public class AppsFlyerPushResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public String mediaSource;
        public String campaign;
        public String afAdset;
        public String afAd;
        public DeepLinkConfigVO deepLinkConfigVO;
    }
}
