/*
 * Wraps the TemplateVivaApi calls in static helpers. Each helper logs its input, turns a
 * JSONObject or list arguments into query parameters or a request body through the shared
 * builders, fetches the Retrofit service for that endpoint and subscribes the call on RxJava's IO
 * scheduler. The endpoint path constant goes to both the builder and the service lookup, so a new
 * helper must pass the same constant to both. Errors raised while preparing the call are logged
 * and returned as an error Observable instead of being thrown.
 */
package com.dordeno.mobile.platform.template.api;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.GetParamsBuilder;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateCenterResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateConfigResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import common.HttpCoreLog;

public class TemplateVivaApiProxy {

    /**
     * Prefixes each message written through HttpCoreLog here, so these helpers' entries can be
     * told apart under the shared DordeNoHttpCore tag.
     */
    private static final String TAG = "TemplateVivaApiProxy";

    public static Observable<TemplateCenterResponse> getTemplateCenter(@NonNull JSONObject content) {
        Map<String, Object> requestParams = null;
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.TEMPLATE_CENTER + "->" + "content=" + content);
        try {
            // Building the parameters inside the try means any exception from the builder reaches
            // the subscriber as onError rather than the caller.
            requestParams = GetParamsBuilder.buildRequestBody(TemplateVivaApi.TEMPLATE_CENTER, content, false);
            // subscribeOn only moves the network work to the IO pool. The caller still decides
            // where results are delivered, for example the main thread for UI updates.
            return DordeNoHttpCore.getServiceInstance(TemplateVivaApi.class, TemplateVivaApi.TEMPLATE_CENTER)
                    .getTemplateCenter(requestParams)
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.TEMPLATE_CENTER + "->" + "e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    public static Observable<TemplateConfigResponse> getTemplateConfig(List<String> keyList, List<String> templateCodeList) {
        RequestBody requestBody = null;
        Map<String, Object> params = new HashMap<>();
        JSONObject content = new JSONObject();
        try {
            params.put("configKeyList", keyList);
            params.put("templateCodeList", templateCodeList);
            // Copies the map holding configKeyList and templateCodeList into the JSON content. If
            // the copy throws, content keeps the empty object made above, and the request still
            // goes out with no keys instead of failing.
            content = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.TEMPLATE_CONFIG + "->" + "content=" + content);
        try {
            // PostParamsBuilder turns the JSON into the RequestBody that getTemplateConfig sends
            // unchanged; this is the only body-based call among these helpers.
            requestBody = PostParamsBuilder.buildRequestBody(TemplateVivaApi.TEMPLATE_CONFIG, content);
            return com.dordeno.mobile.platform.httpcore.DordeNoHttpCore.getServiceInstance(TemplateVivaApi.class, TemplateVivaApi.TEMPLATE_CONFIG)
                    .getTemplateConfig(requestBody)
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.TEMPLATE_CONFIG + "->" + "e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Follows the same flow as getTemplateCenter with a different endpoint constant. The cached
     * variant below differs only in that constant and the interface method it calls.
     */
    public static Observable<SpecificTemplateGroupResponse> getSpecificSizeTemplateGroupV2(@NonNull JSONObject content) {
        Map<String, Object> requestParams = null;
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2 + "->" + "content=" + content);
        try {
            requestParams = GetParamsBuilder.buildRequestBody(TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2, content, false);
            return DordeNoHttpCore.getServiceInstance(TemplateVivaApi.class, TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2)
                    .getSpecificSizeTemplateGroupV2(requestParams)
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2 + "->" + "e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    public static Observable<SpecificTemplateGroupResponse> getSpecificSizeTemplateGroupV2Cache(@NonNull JSONObject content) {
        Map<String, Object> requestParams = null;
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE + "->" + "content=" + content);
        try {
            requestParams = GetParamsBuilder.buildRequestBody(TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE, content, false);
            return DordeNoHttpCore.getServiceInstance(TemplateVivaApi.class, TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE)
                    .getSpecificSizeTemplateGroupV2Cache(requestParams)
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + TemplateVivaApi.SPECIFIC_SIZE_TEMPLATE_GROUP_V2_CACHE + "->" + "e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

}
