/*
 * Builds cached variants of the support-service queries by wrapping a network Observable with the
 * request proxy's caching. The three efficacy overloads form a chain in which each fills defaults
 * for the options it lacks, so queryEfficacyWithOptions alone builds the JSON body, picks the v1
 * or v2 endpoint and composes the cache key. The banner, algorithm-model and HD-config methods
 * take the uncached Observable from SupportQueries and hand it to the proxy. They do so either
 * through applyCache with a caller-supplied RequestModel or through cacheObservable. No state is
 * held here beyond the log tag; everything else comes from DordeNoHttpCore's static accessors.
 */
package app.support;

import androidx.annotation.Nullable;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.support.api.SupportApi;
import com.dordeno.mobile.platform.support.api.model.AlgoModelV2Req;
import com.dordeno.mobile.platform.support.api.model.AlgoModelV2Response;
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse;
import com.valmenix.zoo.base.model.BannerConfig;
import com.dordeno.mobile.platform.support.api.model.HDConfigResponse;

import app.cache.CacheModel;
import common.HttpCoreLog;
import evdetor.EvdeTorGate.RequestModel;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class SupportCachedQueries {

    private static final String TAG = "DordeNoHttpCore";

    /**
     * Shortest entry point: it selects the v1 endpoint, isHostEn false and registerTime -1, and
     * the next overload adds subscriptionType -1. As a result, neither registerTime nor
     * subscriptionType ever reaches the request body from this path.
     */
    public static Observable<AppConfigResponse> queryEfficacy(String countryCode, String language, int deliveryType,
                                                              String detailDelivery, boolean isNewUser) {
        return queryEfficacyWithRegisterTime(countryCode, language, deliveryType, detailDelivery, isNewUser, false, false, -1L);
    }

    /**
     * Adds the host flag and version choice, but fixes subscriptionType at -1, which
     * queryEfficacyWithOptions treats as absent.
     */
    public static Observable<AppConfigResponse> queryEfficacyWithRegisterTime(String countryCode, String language, int deliveryType,
                                                                              String detailDelivery, boolean isNewUser,
                                                                              boolean isHostEn,
                                                                              boolean isV2, long registerTime) {
        return queryEfficacyWithOptions(countryCode, language, deliveryType, detailDelivery, isNewUser, isHostEn, isV2, registerTime, -1);
    }

    /**
     * Any exception while building the body, reading the device id or creating the service is
     * caught, logged and returned as Observable.error, so callers see the failure on subscription
     * instead of a throw. A deliveryType of 0 and a subscriptionType of -1 both mean the field is
     * left out of the body.
     */
    public static Observable<AppConfigResponse> queryEfficacyWithOptions(String countryCode, String language, int deliveryType,
                                                                         String detailDelivery, boolean isNewUser,
                                                                         boolean isHostEn,
                                                                         boolean isV2,long registerTime,int subscriptionType) {
        Observable<AppConfigResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("country", countryCode);
            requestObject.put("lang", language);
            requestObject.put("userType", isNewUser ? 1 : 2);  //1：新用户，2：老用户
            if (deliveryType != 0) {
                requestObject.put("deliveryType", deliveryType);
            }
            if (detailDelivery != null) {
                requestObject.put("detailDelivery", detailDelivery);
            }
            // The v2 path differs in three places: this URL, the registerTime field below, and the
            // appConfigV2 service method.
            String url = isV2 ? "/api/rest/support/efficacy/v2/queryEfficacy"
                    : "/api/rest/support/efficacy/queryEfficacy";
            // registerTime is only sent on the v2 path; on v1 any value the caller passed is
            // dropped.
            if (isV2){
                requestObject.put("registerTime", registerTime);
            }
            if (subscriptionType != -1){
                requestObject.put("subscriptionType", subscriptionType);
            }
            // The key concatenates the parameters and the device id with no separators, and a null
            // detailDelivery appears as the text "null". Example: "US", "en", new user,
            // deliveryType 0, null detailDelivery, device id "d1", v1, subscriptionType -1 gives
            // "USentrue0nulld1false-1". isHostEn and registerTime are not part of it, so requests
            // differing only in those produce the same key. Because isV2 is included, v1 and v2
            // calls never share a key.
            String cacheKey = countryCode + language + isNewUser + deliveryType + detailDelivery + DordeNoHttpCore.getHttpClientProvider().getRequestParams(url).getDeviceId() + isV2+subscriptionType;
            HttpCoreLog.logError(TAG, "queryEfficacy->" + "cacheKey=" + cacheKey);


            String cacheType = "appConfig";
            // Both branches pass the same cache type and 5 * 60 * 1000L, which is 300000, five
            // minutes in milliseconds, into CacheModel. isHostEn goes into the RequestModel
            // alongside it.
            if (isV2) {
                responseObservable = DordeNoHttpCore.getRequestProxy().applyCache(
                        DordeNoHttpCore.getServiceInstance(SupportApi.class, url).appConfigV2(PostParamsBuilder.buildRequestBody(url, requestObject)).subscribeOn(Schedulers.io())
                        ,
                        new RequestModel<>(isHostEn, new CacheModel(cacheKey, AppConfigResponse.class, cacheType, 5 * 60 * 1000L)));
            } else {
                responseObservable = DordeNoHttpCore.getRequestProxy().applyCache(
                        DordeNoHttpCore.getServiceInstance(SupportApi.class, url).appConfig(PostParamsBuilder.buildRequestBody(url, requestObject)).subscribeOn(Schedulers.io())
                        ,
                        new RequestModel<>(isHostEn, new CacheModel(cacheKey, AppConfigResponse.class, cacheType, 5 * 60 * 1000L)));

            }
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }

    /**
     * Caching wrapper around SupportQueries.queryBanner. The requestModel, which may be null, is
     * forwarded unchanged to applyCache. A body-building failure arrives there already as an error
     * Observable from SupportQueries.
     */
    public static Observable<BannerConfig> queryBannerCached(@NonNull String country, @NonNull String language, @NonNull int infoType, String modelCode,
                                                             @Nullable RequestModel<BannerConfig> requestModel) {
        return DordeNoHttpCore.getRequestProxy().applyCache(SupportQueries.queryBanner(country, language, infoType, modelCode), requestModel);
    }

    /**
     * Uses cacheObservable with no RequestModel. This is unlike queryAlgoModelV2Cached below,
     * which forwards the caller's RequestModel to applyCache.
     */
    public static Observable<AlgoModelV2Response> queryAlgoModelV2(AlgoModelV2Req req) {
        return DordeNoHttpCore.getRequestProxy().cacheObservable(SupportQueries.queryAlgoModelV2(req));
    }

    public static Observable<AlgoModelV2Response> queryAlgoModelV2Cached(AlgoModelV2Req algoModelV2Req, @Nullable RequestModel<AlgoModelV2Response> requestModel) {
        return DordeNoHttpCore.getRequestProxy().applyCache(SupportQueries.queryAlgoModelV2(algoModelV2Req), requestModel);
    }


    /**
     * Same split as the algorithm-model pair: this one goes through cacheObservable, while
     * queryHdConfigCached goes through applyCache with a caller-chosen RequestModel.
     */
    public static Observable<HDConfigResponse> queryHdConfig(String engineVersion) {
        return DordeNoHttpCore.getRequestProxy().cacheObservable(SupportQueries.queryHdConfig(engineVersion));
    }

    public static Observable<HDConfigResponse> queryHdConfigCached(String engineVersion, @Nullable RequestModel<HDConfigResponse> requestModel) {
        return DordeNoHttpCore.getRequestProxy().applyCache(SupportQueries.queryHdConfig(engineVersion), requestModel);
    }
}
