package billingapi;

import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.google.gson.Gson;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReportRequest;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderReportResponse;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingOrderVipPerform;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingPerFormApi;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingVipPerformResponse;
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The billing calls of the commerce server (BillingPerFormApi) as Singles on the io scheduler; a
 * request that can't be built ends the Single with its error.
 */
public final class BillingErrorTransformer {

    private BillingErrorTransformer() {
    }

    /** Has the server check Play orders and answer the VIP state ({@code /vip/perform}). */
    public static Single<BillingVipPerformResponse> postPerformVip(BillingOrderVipPerform request) {
        String path = BillingPerFormApi.performVipPath;
        return Single.defer(() -> DordeNoHttpCore.getServiceInstance(BillingPerFormApi.class, path)
                        .postPerformVip(PostParamsBuilder.buildRequestBody(path, toJson(request))))
                .subscribeOn(Schedulers.io());
    }

    /** Reports a bought order ({@code /order/report}). */
    public static Single<BillingOrderReportResponse> uploadOrder(BillingOrderReportRequest request) {
        String path = BillingPerFormApi.orderReportPath;
        return Single.defer(() -> DordeNoHttpCore.getServiceInstance(BillingPerFormApi.class, path)
                        .postOrderReport(PostParamsBuilder.buildRequestBody(path, toJson(request))))
                .subscribeOn(Schedulers.io());
    }

    /** The device's rights: credits and free tries ({@code /vip/right/queryDevice}). */
    public static Single<BillingCreditQueryDeviceResponse> queryCreditDevice() {
        String path = BillingPerFormApi.queryDevicePath;
        return Single.defer(() -> DordeNoHttpCore.getServiceInstance(BillingPerFormApi.class, path)
                        .postQueryDevice(PostParamsBuilder.buildRequestBody(path, new JSONObject())))
                .subscribeOn(Schedulers.io());
    }

    /** The commodities the server lists: template and generation-model goods ({@code /commodity/query}). */
    public static Single<GoodsModelResponse> queryGoods() {
        String path = BillingPerFormApi.commodityQueryPath;
        return Single.defer(() -> DordeNoHttpCore.getServiceInstance(BillingPerFormApi.class, path)
                        .queryVcmPromo(PostParamsBuilder.buildRequestBody(path, new JSONObject())))
                .subscribeOn(Schedulers.io());
    }

    private static JSONObject toJson(Object request) throws Exception {
        return new JSONObject(new Gson().toJson(request));
    }
}
