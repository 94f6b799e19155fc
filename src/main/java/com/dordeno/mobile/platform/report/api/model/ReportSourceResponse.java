/*
 * Source report answer shared by both source-report endpoints; the deep link sits one level down,
 * in data.deepLinkResponse.
 */
package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class ReportSourceResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public DeepLinkConfigVO deepLinkResponse;
    }
}
