package com.dordeno.mobile.platform.report.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

@Keep
public class ReportVCMResponse extends BaseResponse {
    public DeepLinkConfigVO data;
}
