package com.dordeno.mobile.platform.iap;

import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.iap.model.ChargeResp;
import com.dordeno.mobile.platform.iap.model.CoinLogQueryResp;
import com.dordeno.mobile.platform.iap.model.CoinQueryResp;
import com.dordeno.mobile.platform.iap.model.ConsumableResp;
import com.dordeno.mobile.platform.iap.model.ModelConsumeResp;
import com.dordeno.mobile.platform.iap.model.ModelResp;
import com.dordeno.mobile.platform.iap.model.OrderReportResp;
import com.dordeno.mobile.platform.iap.model.OrderStatus;
import com.dordeno.mobile.platform.iap.model.RightTempResp;
import com.dordeno.mobile.platform.iap.model.SkuDetailQueryResp;
import com.dordeno.mobile.platform.iap.model.VipFuncStatusResp;
import com.dordeno.mobile.platform.iap.model.VipGoodsConfigResp;
import com.dordeno.mobile.platform.iap.model.VipNoticeGetResp;
import com.dordeno.mobile.platform.iap.model.VipNoticeSetResp;
import com.dordeno.mobile.platform.iap.model.VipPerformResp;
import com.dordeno.mobile.platform.iap.model.VipQueryResp;

import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The commerce server's calls (api/rest/commerce/integrate/...), as app.iap4.IapRequests makes them.
 */
public interface IapApi {

    @POST("api/rest/commerce/integrate/app/prepay")
    Single<ChargeResp> getPayCharge(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/commodity/foreign/query")
    Single<VipGoodsConfigResp> getVipGoodsConfig(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/consumable/perform")
    Single<ConsumableResp> consumablePerform(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<ConsumableResp> consumablePerform(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/template/rights/consume")
    Single<ModelConsumeResp> queryUserModelConsume(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<ModelConsumeResp> queryUserModelConsume(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/template/rights/query")
    Single<ModelResp> queryUserModel(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<ModelResp> queryUserModel(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/virtual/account/query")
    Single<CoinQueryResp> queryUserCoin(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<CoinQueryResp> queryUserCoin(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/order/consume")
    Single<BaseResponse> orderConsume(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<BaseResponse> orderConsume(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/consume/exchangeCode")
    Single<BaseResponse> exchangeVipCode(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/vip/perform")
    Single<VipPerformResp> performVip(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/user/rights/query")
    Single<RightTempResp> queryUserRightTemp(@Body RequestBody body);

    /** The same call to another host: url is that host followed by the path. */
    @POST
    Single<RightTempResp> queryUserRightTemp(@Url String url, @Body RequestBody body);

    @POST("api/rest/commerce/integrate/subscribe/query/notice/extend")
    Single<VipNoticeGetResp> queryVipNotice(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/subscribe/accept/notice/extend")
    Single<VipNoticeSetResp> setVipNotice(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/order/query")
    Single<OrderStatus> queryOrderStatus(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/commodity/query")
    Single<SkuDetailQueryResp> querySkuDetailsList(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/vip/query")
    Single<VipQueryResp> queryUserVip(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/vip/function/query")
    Single<VipFuncStatusResp> queryVipFuncStatus(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/order/report")
    Single<OrderReportResp> orderReport(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/googleOrder/buriedPoint")
    Single<BaseResponse> reportOrderToServer(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/virtual/balance/batch/modify")
    Single<BaseResponse> modifyUserCoin(@Body RequestBody body);

    @POST("api/rest/commerce/integrate/virtual/log/query")
    Single<CoinLogQueryResp> queryUserCoinLog(@Body RequestBody body);
}
