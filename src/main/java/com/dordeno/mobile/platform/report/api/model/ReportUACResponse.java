/*
 * Attribution answer: data pairs the ad event, of which only the campaign name is mapped, with the
 * deep link config the app runs.
 */
package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The server-to-server attribution of a Google Ads (UAC) install.
 */
@Keep
public class ReportUACResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public AdEvent adEvent;
        public DeepLinkConfigVO deepLinkConfigVO;
    }

    @Keep
    public static class AdEvent {
        public String campaignName;
    }
}
