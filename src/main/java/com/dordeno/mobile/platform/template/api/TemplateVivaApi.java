/*
 * Declares a second Retrofit service for the template-center, config and size-specific group
 * endpoints, pairing path constants with methods that return RxJava Observables.
 * TemplateVivaApiProxy builds the inputs, calls these methods and runs them on the IO scheduler.
 */
package com.dordeno.mobile.platform.template.api;

import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateCenterResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateConfigResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TemplateVivaApi {

    /**
     * 获取模版中心场景及模版
     */
    String TEMPLATE_CENTER = "/api/rest/tc/getTemplateGroupListByModel";

    /**
     * 自定义参数获取场景及模版
     */
    String TEMPLATE_CONFIG = "/api/rest/tc/getTemplateConfig";

    /**
     * 查询模板组列表V2
     */
    String SPECIFIC_SIZE_TEMPLATE_GROUP_V2 = "/api/rest/tc/getSpecificSizeTemplateGroupV2";

    /**
     * 查询模板组列表V2 带缓存
     */
    String SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE = "/api/rest/tc/getSpecificSizeTemplateGroupV2Cache";

    /**
     * 取模板组列表
     */
    String SPECIFIC_SIZE_TEMPLATE_GROUP = "/api/rest/tc/getSpecificSizeTemplateGroup";

    /**
     * The GET endpoints take query maps and the one POST endpoint takes a prebuilt body, matching
     * how TemplateVivaApiProxy builds their inputs with GetParamsBuilder or PostParamsBuilder.
     */
    @GET(TEMPLATE_CENTER)
    Observable<TemplateCenterResponse> getTemplateCenter(@QueryMap Map<String, Object> params);

    @POST(TEMPLATE_CONFIG)
    Observable<TemplateConfigResponse> getTemplateConfig(@Body RequestBody content);

    /**
     * The non-cached and cached size-specific group queries both return
     * SpecificTemplateGroupResponse, like TemplateApi's group methods.
     */
    @GET(SPECIFIC_SIZE_TEMPLATE_GROUP_V2)
    Observable<SpecificTemplateGroupResponse> getSpecificSizeTemplateGroupV2(@QueryMap Map<String, Object> params);


    /**
     * 查询模板组列表V2 带缓存
     */
    @GET(SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE)
    Observable<SpecificTemplateGroupResponse> getSpecificSizeTemplateGroupV2Cache(@QueryMap Map<String, Object> params);

}
