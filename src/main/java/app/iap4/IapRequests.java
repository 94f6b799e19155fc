/*
 * Wraps a set of commerce backend POST endpoints (prepay, goods config, consumables, rights
 * templates, virtual coins, orders, VIP state and notices) as RxJava Singles. Each method builds a
 * JSONObject, either by serializing a request model with Gson and reparsing it or by putting
 * fields one by one. It turns that object into a RequestBody with PostParamsBuilder for the
 * endpoint path, gets an IapApi service for the same path and calls the matching API method. Every
 * request method passes its Single through subscribeWithErrorHandling, which gives each response,
 * or a BaseResponse built from an HttpException, to the handlers in the shared static
 * errorHandlers map before the subscriber sees it. Exceptions raised while building a request are
 * caught and returned as Single.error rather than thrown.
 */
package app.iap4;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.httpcore.CommonParam;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.iap.IapApi;
import com.dordeno.mobile.platform.iap.IapHttpErrorHandler;
import com.dordeno.mobile.platform.iap.model.ChargeReq;
import com.dordeno.mobile.platform.iap.model.ChargeResp;
import com.dordeno.mobile.platform.iap.model.CoinLogQueryResp;
import com.dordeno.mobile.platform.iap.model.CoinModifyItemReq;
import com.dordeno.mobile.platform.iap.model.CoinQueryResp;
import com.dordeno.mobile.platform.iap.model.ConsumableReq;
import com.dordeno.mobile.platform.iap.model.ConsumableResp;
import com.dordeno.mobile.platform.iap.model.ModelConsumeResp;
import com.dordeno.mobile.platform.iap.model.ModelResp;
import com.dordeno.mobile.platform.iap.model.OrderQuery;
import com.dordeno.mobile.platform.iap.model.OrderReport;
import com.dordeno.mobile.platform.iap.model.OrderReportReq;
import com.dordeno.mobile.platform.iap.model.OrderReportResp;
import com.dordeno.mobile.platform.iap.model.OrderStatus;
import com.dordeno.mobile.platform.iap.model.OrderVipPerform;
import com.dordeno.mobile.platform.iap.model.PaymentReq;
import com.dordeno.mobile.platform.iap.model.RightTempResp;
import com.dordeno.mobile.platform.iap.model.SkuDetailQueryResp;
import com.dordeno.mobile.platform.iap.model.SkuDetailsQuery;
import com.dordeno.mobile.platform.iap.model.VipFuncStatusReq;
import com.dordeno.mobile.platform.iap.model.VipFuncStatusResp;
import com.dordeno.mobile.platform.iap.model.VipGoodsConfigResp;
import com.dordeno.mobile.platform.iap.model.VipGoodsReq;
import com.dordeno.mobile.platform.iap.model.VipGoodsReqV2;
import com.dordeno.mobile.platform.iap.model.VipNoticeGetReq;
import com.dordeno.mobile.platform.iap.model.VipNoticeGetResp;
import com.dordeno.mobile.platform.iap.model.VipNoticeSetReq;
import com.dordeno.mobile.platform.iap.model.VipNoticeSetResp;
import com.dordeno.mobile.platform.iap.model.VipPerformResp;
import com.dordeno.mobile.platform.iap.model.VipQueryResp;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.ResourceSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import common.HttpCoreLog;

import retrofit2.HttpException;

/**
 * Holds only static members; all request methods share the handler map below.
 */
public class IapRequests {

    /**
     * Registry of response observers keyed by caller-chosen strings, shared by every request made
     * through this class; starts with room for 4 entries and grows as needed.
     */
    public static Map<String, IapHttpErrorHandler> errorHandlers = new HashMap<>(4);

    /**
     * A second handler added under an existing key replaces the first. A null handler may be
     * stored because HashMap allows it; notifyErrorHandlers skips it.
     */
    public static void addErrorHandler(String key, IapHttpErrorHandler errorHandler) {
        errorHandlers.put(key, errorHandler);
    }

    /**
     * Returns the handler that was registered under the key, or null if none was, so a caller can
     * tell whether anything was removed.
     */
    public static IapHttpErrorHandler removeErrorHandler(String key) {
        return errorHandlers.remove(key);
    }

    /**
     * Single entry point used by subscribeWithErrorHandling for both successful responses and
     * synthesized HTTP-error responses.
     */
    public static void onResponse(BaseResponse response) {
        notifyErrorHandlers(response);
    }

    /**
     * Visits handlers in HashMap iteration order, which is not insertion order, so handlers must
     * not depend on running before one another. Each one receives the same response instance.
     * Despite the name, it is called for successful responses too, so a handler has to check the
     * code itself.
     */
    public static void notifyErrorHandlers(BaseResponse response){
        for(IapHttpErrorHandler errorHandler: errorHandlers.values()){
            if(errorHandler == null){
                continue;
            }
            errorHandler.handleResponse(response);
        }
    }

    /**
     * Serializes the request with Gson and reparses it into a JSONObject, because the body builder
     * takes org.json input. Unlike most Gson-based methods here, it logs the failure before
     * returning it as an error Single.
     */
    public static Single<ChargeResp> getPayCharge2(ChargeReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            // The endpoint path is passed both to getServiceInstance and to buildRequestBody. The
            // inner chain already runs on io and observes on the main thread before the
            // error-handling wrapper is added.
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/app/prepay")
                    .getPayCharge(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/app/prepay", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "get_pay_charge->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Same flow as getPayCharge2 against the foreign commodity query endpoint, but a build failure
     * is returned without being logged.
     */
    public static Single<VipGoodsConfigResp> queryVipGoodsConfig(VipGoodsReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/foreign/query")
                    .getVipGoodsConfig(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/foreign/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * Differs from queryVipGoodsConfig only in the request model serialized by Gson. It hits the
     * same endpoint through the same getVipGoodsConfig API method, so both produce a
     * VipGoodsConfigResp.
     */
    public static Single<VipGoodsConfigResp> queryVipGoodsConfigV2(VipGoodsReqV2 req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/foreign/query")
                    .getVipGoodsConfig(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/foreign/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * 结果再经由请求代理转发
     */
    public static Single<VipGoodsConfigResp> queryVipGoodsConfigProxy(VipGoodsReq req) {
        // The error-handling wrapper is applied before the Single reaches the request proxy's
        // cacheSingle. Handlers are therefore notified inside whatever the proxy returns, and no
        // scheduler is added after the proxy. querySkuDetailsProxy uses the opposite order.
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            Single<VipGoodsConfigResp> respSingle = DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/foreign/query")
                    .getVipGoodsConfig(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/foreign/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            respSingle = subscribeWithErrorHandling(respSingle);
            // The caller receives the proxy's Single, not the wrapped one directly.
            return DordeNoHttpCore.getRequestProxy().cacheSingle(respSingle);
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * 结果再经由请求代理转发
     */
    public static Single<VipGoodsConfigResp> queryVipGoodsConfigV2Proxy(VipGoodsReqV2 req) {
        // Same ordering as queryVipGoodsConfigProxy (wrap first, then cacheSingle), with the V2
        // request model serialized instead.
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            Single<VipGoodsConfigResp> respSingle = DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/foreign/query")
                    .getVipGoodsConfig(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/foreign/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            respSingle = subscribeWithErrorHandling(respSingle);
            return DordeNoHttpCore.getRequestProxy().cacheSingle(respSingle);
        } catch (Exception e) {
            return Single.error(e);
        }
    }


    /**
     * Passes null for both the URL prefix and the common parameters, so the API's default-URL
     * method is used and the builder gets a null CommonParam.
     */
    public static Single<ConsumableResp> performConsumable(ConsumableReq req) {
        return performConsumable(null, null, req);
    }

    /**
     * Despite its name, path is used as a URL prefix. A prefix "X" makes the call go to
     * "X/api/rest/commerce/integrate/consumable/perform". A null or empty prefix selects the API
     * overload that uses the service's own base URL.
     */
    public static Single<ConsumableResp> performConsumable(String path, CommonParam commonParam, ConsumableReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);

            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/consumable/perform");
            RequestBody body = PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/consumable/perform", jsonObject,
                    commonParam);
            // TextUtils.isEmpty treats null and "" alike, so both choose the default-URL branch.
            Single<ConsumableResp> respSingle = TextUtils.isEmpty(path) ?
                    api.consumablePerform(body) :
                    api.consumablePerform(path + "/api/rest/commerce/integrate/consumable/perform", body);
            return subscribeWithErrorHandling(respSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * Shorthand with no URL prefix and no custom common parameters.
     */
    public static Single<ModelConsumeResp> consumeUserModelByToken(String token, String linkKey, Integer num, String consumeId) {
        return consumeUserModel(null, null, token, linkKey, num, consumeId);
    }

    /**
     * Puts token and linkKey unconditionally. With Android's JSONObject, putting null removes the
     * key, so a null token sends no "token" field at all. num and consumeId are added only when
     * non-null, so callers can leave them out.
     */
    public static Single<ModelConsumeResp> consumeUserModel(String host, CommonParam commonParam, String token, String linkKey, Integer num, String consumeId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("linkKey", linkKey);
            if (num != null) {
                jsonObject.put("num", num);
            }
            if (consumeId != null) {
                jsonObject.put("consumeId", consumeId);
            }

            String path = "/api/rest/commerce/integrate/template/rights/consume";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody requestBody = PostParamsBuilder.buildRequestBody(path, jsonObject, commonParam);
            // host is prepended to the endpoint path. Because the path starts with "/", a host
            // that ends in "/" yields a double slash.
            Single<ModelConsumeResp> consumeRespSingle = TextUtils.isEmpty(host) ?
                    api.queryUserModelConsume(requestBody) :
                    api.queryUserModelConsume(host + path, requestBody);
            // Only subscribeOn(io) is applied here. The wrapper's trailing observeOn(mainThread)
            // still delivers the result on the main thread.
            return subscribeWithErrorHandling(consumeRespSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "query_user_coin->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Queries without a type filter.
     */
    public static Single<ModelResp> queryUserModel(String token, String linkKey) {
        return queryUserModel(token, linkKey, null);
    }

    /**
     * Queries with the default URL and no custom common parameters.
     */
    public static Single<ModelResp> queryUserModel(String token, String linkKey, Integer type) {
        return queryUserModel(null, null, token, linkKey, type);
    }

    /**
     * linkKey and type are optional filters added only when non-null. token is always put, so a
     * null token means the field is omitted.
     */
    public static Single<ModelResp> queryUserModel(String host, CommonParam commonParam, String token, String linkKey, Integer type) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (linkKey != null) {
                jsonObject.put("linkKey", linkKey);
            }
            if (type != null) {
                jsonObject.put("type", type);
            }
            jsonObject.put("token", token);

            String path = "/api/rest/commerce/integrate/template/rights/query";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody requestBody = PostParamsBuilder.buildRequestBody(path, jsonObject, commonParam);
            // Same host-prefix rule as consumeUserModel: an empty or null host uses the
            // default-URL API method.
            Single<ModelResp> respSingle = TextUtils.isEmpty(host) ?
                    api.queryUserModel(requestBody) :
                    api.queryUserModel(host + path, requestBody);
            return subscribeWithErrorHandling(respSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "query_user_coin->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Queries without a currency filter.
     */
    public static Single<CoinQueryResp> queryUserCoin(String token) {
        return queryUserCoin(token, null);
    }

    /**
     * Queries with the default URL and no custom common parameters.
     */
    public static Single<CoinQueryResp> queryUserCoin(String token, String currencyCode) {
        return queryUserCoin(null, null, token, currencyCode);
    }

    /**
     * currencyCode is sent only when non-null. For example, queryUserCoin(token) sends a body with
     * just "token", which asks the backend for its default account.
     */
    public static Single<CoinQueryResp> queryUserCoin(String host, CommonParam commonParam, String token, String currencyCode) {
        try{
            JSONObject jsonObject = new JSONObject();
            if (currencyCode != null) {
                jsonObject.put("currencyCode", currencyCode);
            }
            jsonObject.put("token", token);

            String path = "/api/rest/commerce/integrate/virtual/account/query";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody requestBody = PostParamsBuilder.buildRequestBody(path, jsonObject, commonParam);
            Single<CoinQueryResp> queryRespSingle = TextUtils.isEmpty(host) ?
                    api.queryUserCoin(requestBody) :
                    api.queryUserCoin(host + path, requestBody);
            return subscribeWithErrorHandling(queryRespSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "query_user_coin->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Consumes the purchase against the default URL with no custom common parameters.
     */
    public static Single<BaseResponse> consumeOrder(@NonNull PaymentReq req) {
        return consumeOrder(null, null, req);
    }

    /**
     * path is a URL prefix, as in performConsumable. req.order must be non-null; otherwise the
     * NullPointerException from reading its fields is caught and returned as an error Single.
     */
    public static Single<BaseResponse> consumeOrder(String path, CommonParam commonParam, @NonNull PaymentReq req) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", req.payType);
            jsonObject.put("token", req.token);
            // The order fields are copied into a nested object by hand instead of being serialized
            // with Gson, so only these five fields reach the server.
            JSONObject orderJsonObj = new JSONObject();
            orderJsonObj.put("signature", req.order.signature);
            orderJsonObj.put("originalJson", req.order.originalJson);
            orderJsonObj.put("revenue", req.order.revenue);
            orderJsonObj.put("currency", req.order.currency);
            orderJsonObj.put("extra", req.order.extra);
            jsonObject.put("order", orderJsonObj);
            // countryCode and msgTag are put as they are: null drops the key, while "" is sent as
            // an empty string.
            jsonObject.put("countryCode", req.countryCode);
            jsonObject.put("msgTag", req.msgTag);
            // The vcg fields are sent only when non-empty. For example, vcgUserId "" is omitted,
            // whereas msgTag "" is still sent.
            if (!TextUtils.isEmpty(req.vcgProductId)) {
                jsonObject.put("vcgProductId", req.vcgProductId);
            }
            if (!TextUtils.isEmpty(req.vcgUserId)) {
                jsonObject.put("vcgUserId", req.vcgUserId);
            }
            if (!TextUtils.isEmpty(req.vcgToken)) {
                jsonObject.put("vcgToken", req.vcgToken);
            }

            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/order/consume");
            RequestBody body = PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/order/consume", jsonObject, commonParam);
            Single<BaseResponse> consumeSingle = TextUtils.isEmpty(path) ?
                    api.orderConsume(body) :
                    api.orderConsume(path + "/api/rest/commerce/integrate/order/consume", body);
            return subscribeWithErrorHandling(consumeSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * 先把结果（或HTTP错误）交给所有错误处理器，再转发给订阅者
     */
    public static <T extends BaseResponse> Single<T> subscribeWithErrorHandling(Single<T> single) {
        // Single.create runs the body once per subscriber, so each subscription to the result
        // repeats the inner request and notifies the handlers again. The outer subscribeOn(io) and
        // observeOn(mainThread) mean subscribers always get the result on the main thread,
        // whatever schedulers the inner Single carried.
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) throws Exception {
                single.subscribe(new ResourceSingleObserver<T>() {
                    @Override
                    public void onSuccess(T t) {
                        // Handlers run before the subscriber is told of success, so a handler can
                        // react to a response code before calling code sees the response. This
                        // happens on whatever thread the inner Single emits on.
                        IapRequests.onResponse(t);
                        emitter.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP status failures reach the handlers. Network, parsing or other
                        // exceptions go straight to the subscriber without notifying them.
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            // Builds a synthetic response so handlers see HTTP failures in the
                            // same shape as server responses. For example, a 401 reply gives a
                            // code of 401 and the HTTP status message.
                            BaseResponse baseResponse = new BaseResponse();
                            baseResponse.code = exception.code();
                            baseResponse.message = exception.message();
                            IapRequests.onResponse(baseResponse);
                        }
                        // The original exception is forwarded unchanged after the handlers have
                        // run, so subscribers still see the HttpException type.
                        emitter.onError(e);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the token and redemption code to the exchange endpoint. There is no overload with a
     * URL prefix or common parameters, so the two-argument body builder is always used.
     */
    public static Single<BaseResponse> exchangeVipCode2(String token, String exchangeCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("exchangeCode", exchangeCode);

            String path = "/api/rest/commerce/integrate/consume/exchangeCode";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody body = PostParamsBuilder.buildRequestBody(path, jsonObject);
            Single<BaseResponse> baseResponseSingle = api.exchangeVipCode(body);
            return subscribeWithErrorHandling(baseResponseSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e){
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","exchangeVipCode->e="+e.getMessage(), e);
            return Single.error(e);
        }

    }

    /**
     * Needs no user token: when interParam.token is null or empty, the body is built with
     * buildRequestBodyWithoutUser instead of the user-bound builder. No schedulers are set here,
     * so the wrapper's subscribeOn(io) and observeOn(mainThread) decide the threads.
     */
    public static Single<VipPerformResp> performVip2(OrderVipPerform interParam) {
        try {
            String param = new Gson().toJson(interParam);
            JSONObject jsonObject = new JSONObject(param);
            RequestBody requestBody;
            if (TextUtils.isEmpty(interParam.token)) {
                requestBody = PostParamsBuilder.buildRequestBodyWithoutUser("/api/rest/commerce/integrate/vip/perform", jsonObject);
            } else {
                requestBody = PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/vip/perform", jsonObject);
            }
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/vip/perform")
                                                             .performVip(requestBody));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * typeList is optional and added only when non-null. pageNum is sent as a string while
     * pageSize stays a number, so pageNum 3 and pageSize 20 become "3" and 20 in the body.
     */
    public static Single<RightTempResp> queryUserRightTemp2(String token, int pageNum, int pageSize, int[] typeList) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (typeList != null) {
                jsonObject.put("typeList", typeList);
            }
            jsonObject.put("token", token);
            jsonObject.put("pageNum", pageNum + "");
            jsonObject.put("pageSize", pageSize);

            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/user/rights/query");
            RequestBody requestBody = PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/user/rights/query",
                                                                         jsonObject);
            // This overload always uses the default URL, with no custom common parameters.
            Single<RightTempResp> respSingle = api.queryUserRightTemp(requestBody);
            return subscribeWithErrorHandling(respSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore",
                                              "query_user_right_temp->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Takes the token from commonParam.userToken instead of a separate argument, so commonParam
     * must be non-null; a null one fails inside the try and comes back as an error Single.
     */
    public static Single<RightTempResp> queryUserRightTemp2(String host, CommonParam commonParam, int pageNum, int pageSize, int[] typeList) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (typeList != null) {
                jsonObject.put("typeList", typeList);
            }
            jsonObject.put("token", commonParam.userToken);
            jsonObject.put("pageNum", pageNum + "");
            jsonObject.put("pageSize", pageSize);

            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/user/rights/query");
            RequestBody requestBody = PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/user/rights/query",
                    jsonObject, commonParam);
            // An empty or null host keeps the service's base URL; otherwise host is prepended to
            // the rights query path.
            Single<RightTempResp> respSingle = TextUtils.isEmpty(host) ?
                    api.queryUserRightTemp(requestBody) :
                    api.queryUserRightTemp(host + "/api/rest/commerce/integrate/user/rights/query", requestBody);
            return subscribeWithErrorHandling(respSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore",
                    "query_user_right_temp->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Serializes the notice query request with Gson and calls the extended notice query endpoint,
     * observing on the main thread before the wrapper.
     */
    public static Single<VipNoticeGetResp> queryVipNotice2(VipNoticeGetReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/subscribe/query/notice/extend")
                    .queryVipNotice(PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/subscribe/query/notice/extend", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","setVipNotice->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Serializes the notice settings with Gson and posts them to the extended notice accept
     * endpoint. The flow matches queryVipNotice2, but the request and response types differ.
     */
    public static Single<VipNoticeSetResp> setVipNotice2(VipNoticeSetReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/subscribe/accept/notice/extend")
                    .setVipNotice(PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/subscribe/accept/notice/extend", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","setVipNotice->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Serializes the order query with Gson and posts it to the order query endpoint. The path has
     * no leading slash, like the other Gson-based query methods nearby.
     */
    public static Single<OrderStatus> queryOrderStatus2(OrderQuery req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/order/query")
                    .queryOrderStatus(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/order/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_order_status->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Fetches commodity details for the serialized query straight from the network, without going
     * through the request proxy.
     */
    public static Single<SkuDetailQueryResp> querySkuDetails(SkuDetailsQuery req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/query")
                    .querySkuDetailsList(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_skuDetails_list->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * 请求先经由请求代理转发
     */
    public static Single<SkuDetailQueryResp> querySkuDetailsProxy(SkuDetailsQuery req) {
        // Unlike the VIP goods proxy methods, cacheSingle receives the raw API Single and the
        // error-handling wrapper is applied outside it. Handlers are therefore notified of
        // whatever the proxy emits, once per subscription to the returned Single.
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            Single<SkuDetailQueryResp> queryRespSingle = DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/commodity/query")
                    .querySkuDetailsList(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/commodity/query", jsonObject));
            // The schedulers are added after the proxy, so the proxy's result is subscribed on io
            // and observed on the main thread.
            queryRespSingle = DordeNoHttpCore.getRequestProxy().cacheSingle(queryRespSingle);
            return subscribeWithErrorHandling(queryRespSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_skuDetails_list->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Sends only the token; the backend identifies the user's VIP state from it.
     */
    public static Single<VipQueryResp> queryUserVip2(String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/vip/query")
                    .queryUserVip(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/vip/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_user_vip->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }


    /**
     * Serializes the function-status request with Gson and posts it to the VIP function query
     * endpoint, observing on the main thread before the wrapper.
     */
    public static Single<VipFuncStatusResp> queryVipFuncStatus2(VipFuncStatusReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/vip/function/query")
                    .queryVipFuncStatus(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/vip/function/query", jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_vip_func_status->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * No schedulers and no logging are added here, so threading comes entirely from the wrapper.
     */
    public static Single<OrderReportResp> reportOrder(OrderReportReq req) {
        try {
            String param = new Gson().toJson(req);
            JSONObject jsonObject = new JSONObject(param);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "/api/rest/commerce/integrate/order/report")
                    .orderReport(PostParamsBuilder.buildRequestBody("/api/rest/commerce/integrate/order/report", jsonObject)));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * 向服务器上报GooglePlay订单埋点
     * */
    public static Single<BaseResponse> reportGoogleOrder(OrderReport reportBean){
        // Posts the Gson-serialized report to the order tracking endpoint. Threading comes only
        // from the wrapper, and build failures are logged before being returned.
        try {
            String result = new Gson().toJson(reportBean);
            JSONObject bodyJson = new JSONObject(result);
            return subscribeWithErrorHandling(DordeNoHttpCore.getServiceInstance(IapApi.class, "api/rest/commerce/integrate/googleOrder/buriedPoint")
                    .reportOrderToServer(PostParamsBuilder.buildRequestBody("api/rest/commerce/integrate/googleOrder/buriedPoint",bodyJson)));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","order_report->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }


    /**
     * Changes several coin balances in one batch call. The items list is put into the JSONObject
     * as a List value rather than being converted into a JSONArray first. Only subscribeOn(io) is
     * applied, and the wrapper moves delivery to the main thread.
     */
    public static Single<BaseResponse> modifyUserCoin2(String token, int businessType, List<CoinModifyItemReq> items) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("businessType", businessType);
            jsonObject.put("token", token);
            jsonObject.put("items", items);

            String path = "/api/rest/commerce/integrate/virtual/balance/batch/modify";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody body = PostParamsBuilder.buildRequestBody(path, jsonObject);
            Single<BaseResponse> respSingle = api.modifyUserCoin(body);
            return subscribeWithErrorHandling(respSingle.subscribeOn(Schedulers.io()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "modifyUserCoin->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * pageNum is put as a number here, whereas queryUserRightTemp2 sends it as a string; the
     * backend receives different JSON types for the same field name on these two endpoints.
     */
    public static Single<CoinLogQueryResp> queryUserCoinLog2(String token, int businessType, int pageNum, int pageSize) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("businessType", businessType);
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize", pageSize);

            String path = "/api/rest/commerce/integrate/virtual/log/query";
            IapApi api = DordeNoHttpCore.getServiceInstance(IapApi.class, path);
            RequestBody body = PostParamsBuilder.buildRequestBody(path, jsonObject);
            // Always uses the default base URL and the two-argument body builder, with no custom
            // common parameters.
            Single<CoinLogQueryResp> queryRespSingle = api.queryUserCoinLog(body);
            return subscribeWithErrorHandling(queryRespSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore","query_user_coin->e="+e.getMessage(), e);
            return Single.error(e);
        }
    }
}
