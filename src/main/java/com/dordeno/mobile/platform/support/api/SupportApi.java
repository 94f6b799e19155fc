/*
 * Retrofit POST endpoints with relative paths, each taking a caller-built RequestBody. Most return
 * an RxJava Observable; queryElement returns a Single, which emits one answer or one error.
 * Several response types here, such as AbConfigResponse, AlgoModelResponse and AppInfoResponse,
 * declare no fields of their own, so their callers can read only what BaseResponse holds.
 */
package com.dordeno.mobile.platform.support.api;

import com.dordeno.mobile.platform.support.api.model.AbConfigResponse;
import com.dordeno.mobile.platform.support.api.model.AlgoModelResponse;
import com.dordeno.mobile.platform.support.api.model.AlgoModelV2Response;
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse;
import com.dordeno.mobile.platform.support.api.model.AppContentResponse;
import com.dordeno.mobile.platform.support.api.model.AppDialogResponse;
import com.dordeno.mobile.platform.support.api.model.AppInfoResponse;
import com.valmenix.zoo.base.model.BannerConfig;
import com.dordeno.mobile.platform.support.api.model.ConfigurationResponse;
import com.dordeno.mobile.platform.support.api.model.HDConfigResponse;
import com.dordeno.mobile.platform.support.api.model.PageElementResp;
import com.dordeno.mobile.platform.support.api.model.SnsConfigResponse;

import app.category.BrandCategoryResponse;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's support service: app config (efficacy), banners, brands, dialogs, app info,
 * algorithm models, SNS and A/B config.
 */
public interface SupportApi {
    /**
     * This and appConfigV2 share AppConfigResponse, so callers read the same efficacyList,
     * abTagList, noDeviceConfigs and traces from either version.
     */
    @POST("api/rest/support/efficacy/queryEfficacy")
    Observable<AppConfigResponse> appConfig(@Body RequestBody body);

    @POST("api/rest/support/efficacy/v2/queryEfficacy")
    Observable<AppConfigResponse> appConfigV2(@Body RequestBody body);

    @POST("api/rest/support/sns/querySnsConfig")
    Observable<SnsConfigResponse> querySnsConfig(@Body RequestBody body);

    @POST("api/rest/abtc/getAbConfig")
    Observable<AbConfigResponse> abConfig(@Body RequestBody body);

    @POST("api/rest/support/content/release")
    Observable<AppContentResponse> queryAppContent(@Body RequestBody body);

    @POST("api/rest/support/appConfig/queryBanner")
    Observable<BannerConfig> appBanner(@Body RequestBody body);

    @POST("api/rest/support/appConfig/queryBrand")
    Observable<BrandCategoryResponse> appBrand(@Body RequestBody body);

    @POST("api/rest/support/appConfig/v2/configuration")
    Observable<ConfigurationResponse> configuration(@Body RequestBody body);

    /**
     * A Single rather than an Observable: subscribers get exactly one PageElementResp or one
     * error.
     */
    @POST("api/rest/support/app_page_info/query_element")
    Single<PageElementResp> queryElement(@Body RequestBody body);

    @POST("api/rest/support/appConfig/queryHdConfig")
    Observable<HDConfigResponse> queryHdConfig(@Body RequestBody body);

    /**
     * The first and second versions of the model query answer with different types,
     * AlgoModelResponse and AlgoModelV2Response.
     */
    @POST("api/rest/support/algoModel/query")
    Observable<AlgoModelResponse> queryAlgoModel(@Body RequestBody body);

    @POST("api/rest/support/algoModel/v2/query")
    Observable<AlgoModelV2Response> queryAlgoModelV2(@Body RequestBody body);

    @POST("api/rest/support/versionInfo/queryAppInfo")
    Observable<AppInfoResponse> queryAppInfo(@Body RequestBody body);

    @POST("api/rest/support/appConfig/queryDialog")
    Observable<AppDialogResponse> queryAppDialog(@Body RequestBody body);
}
