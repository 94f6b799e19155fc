package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * The deep link of a vcm campaign: the todo code and content the app runs.
 */
@Keep
public class ReportVCMResponse extends BaseResponse {
    public Data data;

    @Keep
    public static class Data {
        public String todocode;
        public String todocontent;
        public String extra;
    }
}
