package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

/**
 * One template, looked up by its code.
 */
@Keep
public class SpecificTemplateInfoV2Response extends BaseResponse {
    public SpecificTemplateGroupResponse.Data data;
}
