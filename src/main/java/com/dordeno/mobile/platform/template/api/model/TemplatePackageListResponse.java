package com.dordeno.mobile.platform.template.api.model;

import androidx.annotation.Keep;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import java.util.List;

/**
 * The template packages of a list, each with the fields of a template group.
 */
@Keep
public class TemplatePackageListResponse extends BaseResponse {
    public List<Data> data;

    @Keep
    public static class Data extends TemplateGroupListResponse.Data {
    }
}
