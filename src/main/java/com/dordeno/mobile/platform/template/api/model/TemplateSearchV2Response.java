package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;

import java.util.List;

/**
 * Templates found by a search.
 */
@Keep
public class TemplateSearchV2Response extends BaseResponse {
    public List<Data> data;

    /**
     * A search hit: a template record.
     */
    @Keep
    public static class Data extends SpecificTemplateGroupResponse.Data {
    }
}
