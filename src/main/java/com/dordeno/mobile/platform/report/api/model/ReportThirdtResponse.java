package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * A third-party link record: the campaign the install came from and its platform type.
 */
@Keep
public class ReportThirdtResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public int type;
        public String campaign;
        public DeepLinkConfigVO deepLinkConfigVO;
    }
}
