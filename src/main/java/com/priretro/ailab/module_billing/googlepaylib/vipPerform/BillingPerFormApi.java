/*
 * Retrofit interface for the commerce endpoints: each method POSTs a caller-built RequestBody to
 * one path constant and returns a Single that emits the parsed response. Two of the paths share
 * one response type.
 */
package com.priretro.ailab.module_billing.googlepaylib.vipPerform;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BillingPerFormApi {

    String performVipPath = "/api/rest/commerce/integrate/vip/perform";
    String orderReportPath = "/api/rest/commerce/integrate/order/report";
    String vipBackQueryPath = "/api/rest/commerce/integrate/vip/eligibility/query";
    String commodityQueryPath = "/api/rest/commerce/integrate/commodity/query";
    String vipBackCollectPath = "/api/rest/commerce/integrate/vip/eligibility/collect";
    String queryDevicePath= "/api/rest/commerce/integrate/vip/right/queryDevice";


    @POST(performVipPath)
    Single<BillingVipPerformResponse> postPerformVip(@Body RequestBody body);



    @POST(orderReportPath)
    Single<BillingOrderReportResponse> postOrderReport(@Body RequestBody body);


    /**
     * Posts to commodityQueryPath and returns GoodsModelResponse, not VcmGoodsModelResponse.
     */
    @POST(commodityQueryPath)
    Single<GoodsModelResponse> queryVcmPromo(@Body RequestBody body);


    /**
     * Query and collect share BillingBackEligibilityResponse, so both fill the same data fields.
     */
    @POST(vipBackQueryPath)
    Single<BillingBackEligibilityResponse> queryVipBackAble(@Body RequestBody body);


    @POST(vipBackCollectPath)
    Single<BillingBackEligibilityResponse> queryVipBackCollect(@Body RequestBody body);


    /**
     * The only method with an extra header, x-req-format: encoding; the other five send none from
     * this interface.
     */
    @POST(queryDevicePath)
    @Headers({"x-req-format: encoding"})
    Single<BillingCreditQueryDeviceResponse> postQueryDevice(@Body RequestBody body);
}
