/*
 * Builds JSON request bodies for the support service's endpoints and returns the resulting RxJava
 * streams without any caching. Every method follows one pattern: fill a JSONObject from its
 * arguments, build a request body with PostParamsBuilder for an endpoint path, call the matching
 * SupportApi method on the service that DordeNoHttpCore.getServiceInstance returns for that same
 * path, and subscribe on the io scheduler. Where a field is optional, it is omitted when empty,
 * null or equal to a sentinel. Each method catches exceptions, logs them under the shared tag and
 * converts them into an error Observable or Single, so failures reach callers through the stream.
 * SupportCachedQueries reuses queryBanner, queryAlgoModelV2 and queryHdConfig as the network
 * source for its cached variants.
 */
package app.support;

import android.text.TextUtils;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.support.api.SupportApi;
import com.dordeno.mobile.platform.support.api.model.AbConfigResponse;
import com.dordeno.mobile.platform.support.api.model.AlgoModelResponse;
import com.dordeno.mobile.platform.support.api.model.AlgoModelV2Req;
import com.dordeno.mobile.platform.support.api.model.AlgoModelV2Response;
import com.dordeno.mobile.platform.support.api.model.AppConfigResponse;
import com.dordeno.mobile.platform.support.api.model.AppContentResponse;
import com.dordeno.mobile.platform.support.api.model.AppDialogResponse;
import com.dordeno.mobile.platform.support.api.model.AppInfoResponse;
import com.valmenix.zoo.base.model.BannerConfig;
import com.dordeno.mobile.platform.support.api.model.ConfigurationResponse;
import com.dordeno.mobile.platform.support.api.model.HDConfigResponse;
import com.dordeno.mobile.platform.support.api.model.PageElementReq;
import com.dordeno.mobile.platform.support.api.model.PageElementResp;
import com.dordeno.mobile.platform.support.api.model.SnsConfigResponse;

import app.category.BrandCategoryResponse;
import common.HttpCoreLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportQueries {
    /**
     * Same tag string as SupportCachedQueries, so log lines from both classes appear under one
     * tag.
     */
    private static final String TAG = "DordeNoHttpCore";

    /**
     * A null or empty pageTypeList leaves the pageTypeList key out of the body, while isNeedObject
     * is always sent as true. A null element in the list throws on intValue(), and the catch below
     * turns that into an error Observable.
     */
    public static Observable<SnsConfigResponse> querySnsConfig(@NonNull List<Integer> pageTypeList) {
        Observable<SnsConfigResponse> observable;
        try {
            JSONObject requestObject = new JSONObject();
            if (pageTypeList != null && pageTypeList.size() > 0) {
                JSONArray temArray = new JSONArray();
                for (int i = 0; i < pageTypeList.size(); i++) {
                    temArray.put(pageTypeList.get(i).intValue());
                }
                requestObject.put("pageTypeList", temArray);
            }
            requestObject.put("isNeedObject", true);
            // The same path string is given to getServiceInstance and to buildRequestBody. Every
            // method here keeps the two identical, so changing an endpoint means editing both
            // occurrences.
            observable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/sns/querySnsConfig")
                    .querySnsConfig(PostParamsBuilder.buildRequestBody("/api/rest/support/sns/querySnsConfig", requestObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            // The error Observable emits the caught exception when subscribed to, so callers
            // handle it in onError like a network failure.
            observable = Observable.error(e);
        }
        return observable;
    }


    /**
     * abTypeEnum, sceneCode and registerTime are always written, with registerTime passed through
     * as the caller's string. deliverTypeEnum and deliverDetail are sent only when
     * TextUtils.isEmpty is false, so null and an empty string are treated the same.
     */
    public static Observable<AbConfigResponse> queryAbConfig(String abTypeEnum, String sceneCode, String deliverTypeEnum, String deliverDetail,String registerTime) {
        Observable<AbConfigResponse> responseObservable;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("abTypeEnum", abTypeEnum);
            jsonObject.put("sceneCode", sceneCode);
            if (!TextUtils.isEmpty(deliverTypeEnum)) {
                jsonObject.put("deliverTypeEnum", deliverTypeEnum);
            }
            if (!TextUtils.isEmpty(deliverDetail)) {
                jsonObject.put("deliverDetail", deliverDetail);
            }
            jsonObject.put("registerTime", registerTime);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/abtc/getAbConfig").abConfig(PostParamsBuilder.buildRequestBody("/api/rest/abtc/getAbConfig", jsonObject)).subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }


    /**
     * type and version are both always written; this body has no optional fields.
     */
    public static Observable<AppContentResponse> queryAppContent(int type, long version) {
        Observable<AppContentResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("type", type);
            requestObject.put("version", version);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/content/release")
                    .queryAppContent(PostParamsBuilder.buildRequestBody("/api/rest/support/content/release", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryAppInfo->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }


    /**
     * country, lang and infoType are always present, and modelCode is omitted when null or empty.
     * SupportCachedQueries.queryBannerCached uses this stream as its uncached source.
     */
    public static Observable<BannerConfig> queryBanner(@NonNull String country, @NonNull String language, @NonNull int infoType, String modelCode) {
        Observable<BannerConfig> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("country", country);
            requestObject.put("lang", language);
            requestObject.put("infoType", infoType);
            if (!TextUtils.isEmpty(modelCode)) {
                requestObject.put("modelCode", modelCode);
            }
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/appConfig/queryBanner")
                    .appBanner(PostParamsBuilder.buildRequestBody("/api/rest/support/appConfig/queryBanner", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;

    }


    /**
     * modelCode follows the same empty check as queryBanner. The tags go under tagList only when
     * the list is non-null and non-empty.
     */
    public static Observable<BrandCategoryResponse> queryBrand( @NonNull String country, @NonNull String language,
                                                                String modelCode, List<String> tags) {
        Observable<BrandCategoryResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("country", country);
            requestObject.put("lang", language);

            if (!TextUtils.isEmpty(modelCode)) {
                requestObject.put("modelCode", modelCode);
            }

            if (tags != null && !tags.isEmpty()) {
                // Tags are copied in list order, so the server receives them in the order the
                // caller supplied.
                JSONArray tagArray = new JSONArray();
                for (String tag : tags) {
                    tagArray.put(tag);
                }
                requestObject.put("tagList", tagArray);
            }

            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/appConfig/queryBrand")
                    .appBrand(PostParamsBuilder.buildRequestBody("/api/rest/support/appConfig/queryBrand", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }


    /**
     * Unlike queryEfficacy, deliveryType is always written here, even when 0, and registerTime and
     * configType are always written too. infoType and subscriptionType use -1 as absent, and the
     * three string fields are dropped when null or empty. Example: infoType -1, subscriptionType 2
     * and modelCodes "" give a body with subscriptionType 2 but no infoType or modelCodes keys.
     */
    public static Observable<ConfigurationResponse> queryConfiguration(@NonNull String country,
                                                                       @NonNull String language,
                                                                       @NonNull long registerTime,
                                                                       @NonNull int configType,
                                                                       int deliveryType, String modelCodes, String sceneCodes,
                                                                       int infoType, String detailDelivery,
                                                                       int subscriptionType, List<String> tags) {
        Observable<ConfigurationResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("country", country);
            requestObject.put("lang", language);
            requestObject.put("deliveryType", deliveryType);
            requestObject.put("registerTime", registerTime);
            requestObject.put("configType", configType);
            if (infoType != -1) {
                requestObject.put("infoType", infoType);
            }
            if (!TextUtils.isEmpty(modelCodes)) {
                requestObject.put("modelCodes", modelCodes);
            }
            if (!TextUtils.isEmpty(sceneCodes)) {
                requestObject.put("sceneCodes", sceneCodes);
            }
            if (!TextUtils.isEmpty(detailDelivery)) {
                requestObject.put("detailDelivery", detailDelivery);
            }
            if (subscriptionType != -1) {
                requestObject.put("subscriptionType", subscriptionType);
            }

            // Same tagList handling as queryBrand: a null or empty list omits the key entirely
            // rather than sending an empty array.
            if (tags != null && !tags.isEmpty()) {
                JSONArray tagArray = new JSONArray();
                for (String tag : tags) {
                    tagArray.put(tag);
                }
                requestObject.put("tagList", tagArray);
            }

            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/appConfig/v2/configuration")
                    .configuration(PostParamsBuilder.buildRequestBody("/api/rest/support/appConfig/v2/configuration", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }

    /**
     * Returns a Single instead of an Observable, and the catch returns Single.error directly. The
     * fields of pageElementReq are read inside the try, so a null request ends as a
     * NullPointerException in Single.error rather than a throw. countryCode and deliveryType are
     * always sent, and detailDelivery only when non-empty.
     */
    public static Single<PageElementResp> getPageElementConfig(PageElementReq pageElementReq) {
        Single<PageElementResp> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("countryCode", pageElementReq.countryCode);
            requestObject.put("deliveryType", pageElementReq.deliveryType);
            if (!TextUtils.isEmpty(pageElementReq.detailDelivery)) {
                requestObject.put("detailDelivery", pageElementReq.detailDelivery);
            }
            // pageKeys is added only when the array is non-null and has at least one element; the
            // keys keep their array order.
            if (pageElementReq.pageKeys != null && pageElementReq.pageKeys.length > 0) {
                JSONArray temArray = new JSONArray();
                for (String key : pageElementReq.pageKeys) {
                    temArray.put(key);
                }
                requestObject.put("pageKeys", temArray);
            }
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/app_page_info/query_element")
                    .queryElement(PostParamsBuilder.buildRequestBody("/api/rest/support/app_page_info/query_element", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "getPageElementConfig->" + "e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Builds the same body that SupportCachedQueries.queryEfficacy sends on its v1 path, with
     * deliveryType 0 and a null detailDelivery omitted. It calls appConfig directly, with no cache
     * key or caching. detailDelivery is checked only for null, so unlike the TextUtils checks
     * elsewhere an empty string is still sent.
     */
    public static Observable<AppConfigResponse> queryEfficacy(String countryCode, String language, int deliveryType,
                                                              String detailDelivery, boolean isNewUser) {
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
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/efficacy/queryEfficacy")
                    .appConfig(PostParamsBuilder.buildRequestBody("/api/rest/support/efficacy/queryEfficacy", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "SupportApiProxy->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }

    /**
     * The body holds only engineVersion. Both HD-config methods in SupportCachedQueries wrap the
     * stream returned here.
     */
    public static Observable<HDConfigResponse> queryHdConfig(String engineVersion) {
        Observable<HDConfigResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("engineVersion", engineVersion);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/appConfig/queryHdConfig")
                    .queryHdConfig(PostParamsBuilder.buildRequestBody("/api/rest/support/appConfig/queryHdConfig", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryHdConfig->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }

    /**
     * 获取算法模型信息
     */
    public static Observable<AlgoModelResponse> queryAlgoModel(int modelPlatform, int modelAccuracy, int algoType,
                                                                String modelVersion, String country) {
        // All five arguments are written without sentinel or empty checks, so null strings are
        // passed straight to put. The v2 query below replaces these scalar fields with device
        // details and a per-type list.
        Observable<AlgoModelResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("modelPlatform", modelPlatform);
            requestObject.put("modelAccuracy", modelAccuracy);
            requestObject.put("algoType", algoType);
            requestObject.put("modelVersion", modelVersion);
            requestObject.put("country", country);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/algoModel/query")
                    .queryAlgoModel(PostParamsBuilder.buildRequestBody("/api/rest/support/algoModel/query", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryAlgoModel->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }
    /**
     * 获取算法模型v2
     */
    public static Observable<AlgoModelV2Response> queryAlgoModelV2(AlgoModelV2Req req) {
        Observable<AlgoModelV2Response> responseObservable;
        try {
            // req is dereferenced inside the try, so a null request becomes an error Observable
            // instead of a throw.
            JSONObject requestObject = new JSONObject();
            requestObject.put("cpu", req.cpuName);
            requestObject.put("gpu", req.gpuName);
            requestObject.put("phoneModel", req.phoneModel);
            requestObject.put("osVersion", req.osVersion);
            // Each AlgoData entry becomes one object with algoType and platform always set.
            // modelAccuracy and algoSupportVer are included only when zero or greater, so a
            // negative value means not specified. Example: accuracy -1 with support version 3
            // gives an entry holding algoType, platform and algoSupportVer 3 but no modelAccuracy.
            JSONArray jsonArray = new JSONArray();
            if (req.typeList != null) {
                for (AlgoModelV2Req.AlgoData data : req.typeList) {
                    JSONObject json = new JSONObject();
                    json.put("algoType", data.algoType);
                    json.put("platform", data.platform);
                    if (data.modelAccuracy >= 0) {
                        json.put("modelAccuracy", data.modelAccuracy);
                    }
                    if (data.algoSupportVer >= 0) {
                        json.put("algoSupportVer", data.algoSupportVer);
                    }
                    jsonArray.put(json);
                }
            }
            // typeList is always sent: a null req.typeList yields an empty array here rather than
            // a missing key.
            requestObject.put("typeList", jsonArray);

            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/algoModel/v2/query")
                    .queryAlgoModelV2(PostParamsBuilder.buildRequestBody("/api/rest/support/algoModel/v2/query", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryAlgoModelV2->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }


    /**
     * The channel argument is sent under the key advertiseType. All three fields are written
     * without checks.
     */
    public static Observable<AppInfoResponse> queryAppInfo(String channel, @NonNull String country, @NonNull String lang) {
        Observable<AppInfoResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("advertiseType", channel);
            requestObject.put("country", country);
            requestObject.put("lang", lang);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/versionInfo/queryAppInfo")
                    .queryAppInfo(PostParamsBuilder.buildRequestBody("/api/rest/support/versionInfo/queryAppInfo", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryAppInfo->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;

    }


    /**
     * Sends only country and lang, both unconditionally.
     */
    public static Observable<AppDialogResponse> queryAppDialog(@NonNull String country,
                                                                @NonNull String lang) {
        Observable<AppDialogResponse> responseObservable;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("country", country);
            requestObject.put("lang", lang);
            responseObservable = DordeNoHttpCore.getServiceInstance(SupportApi.class, "/api/rest/support/appConfig/queryDialog")
                    .queryAppDialog(PostParamsBuilder.buildRequestBody("/api/rest/support/appConfig/queryDialog", requestObject))
                    .subscribeOn(Schedulers.io());
            return responseObservable;
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable(TAG, "queryAppDialog->" + "e=" + e.getMessage(), e);
            responseObservable = Observable.error(e);
        }
        return responseObservable;
    }


}
