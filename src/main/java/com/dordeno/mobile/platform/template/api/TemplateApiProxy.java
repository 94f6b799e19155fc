/*
 * Wraps endpoints of the template service for templates, audio, search, captions and favorites as
 * static methods that each return an RxJava stream of a typed response. Each method takes the same
 * path: it gets a JSON object of parameters (passed in, or built from a list, plain values or a
 * request model), logs it, and turns it into a request body with GetParamsBuilder or
 * PostParamsBuilder, keyed by the endpoint path. It then calls the TemplateApi service that
 * DordeNoHttpCore returns for that same path. The call is subscribed on the io scheduler. An
 * exception thrown while setting up the call is logged and handed back as an error stream, so
 * callers see it in onError rather than as a thrown exception.
 */
package com.dordeno.mobile.platform.template.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.httpcore.CommonParam;
import com.dordeno.mobile.platform.httpcore.GetParamsBuilder;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.template.api.model.AudioClassListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoClassListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoListResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoListWithFuzzyMatchResponse;
import com.dordeno.mobile.platform.template.api.model.AudioInfoRecommendListResponse;
import com.dordeno.mobile.platform.template.api.model.CheckTextResponse;
import com.dordeno.mobile.platform.template.api.model.CustomCaptionsResp;
import com.dordeno.mobile.platform.template.api.model.FavoriteTemplateInfoResponse;
import com.dordeno.mobile.platform.template.api.model.GroupsReportResponse;
import com.dordeno.mobile.platform.template.api.model.SceneTemplateListRequest;
import com.dordeno.mobile.platform.template.api.model.SceneTemplateListResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateGroupResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoResponse;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateInfoV2Response;
import com.dordeno.mobile.platform.template.api.model.SpecificTemplateRollResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateBaseResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateByTTidResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateClassListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupClassResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateGroupNewCountResp;
import com.dordeno.mobile.platform.template.api.model.TemplateInfoListV3Response;
import com.dordeno.mobile.platform.template.api.model.TemplatePackageListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateRollListResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyRecommendResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchKeyResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchRecommendResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateAudioSearchResponse;
import com.dordeno.mobile.platform.template.api.model.TemplateSearchV2Response;
import com.dordeno.mobile.platform.template.api.model.TemplatesRuleResponse;
import com.dordeno.mobile.platform.template.api.model.UpdateAudioResponse;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;

import common.HttpCoreLog;

/**
 * Holds no state apart from its log tag, so no instance is needed and no call relies on another
 * having run first.
 */
public class TemplateApiProxy {
    /**
     * Joined with the endpoint path in every debug and error line, so each log entry names the
     * call that wrote it.
     */
    private static final String TAG = "TemplateApiProxy";

    /**
     * Posts the given object to the text check endpoint with a body from the two-argument
     * PostParamsBuilder overload. The same apiPath string selects the service instance and is
     * given to the builder, so editing one without the other would send the body under a different
     * path than the service lookup.
     */
    public static Observable<CheckTextResponse> checkText(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/creator/checkText";
        // The whole parameter object goes to the debug log before any request is made, so every
        // value a caller puts in it shows up there.
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        // The try covers only the synchronous setup: getting the service and building the body. A
        // failure of the request itself arrives later through the returned stream and is not
        // logged by this method.
        try {
            // subscribeOn moves the subscription, and with it the request, onto the io scheduler.
            // No observeOn is applied here, so a caller that updates views must switch threads
            // itself.
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).checkText(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            // Returning Observable.error instead of rethrowing means callers always get a stream
            // and handle setup and network failures in one place.
            return Observable.error(e);
        }
    }

    /**
     * Runs the V2 template search as a GET-style request, with false as the third builder
     * argument. It returns a different response type from searchTemplate, so the two results are
     * not interchangeable.
     */
    public static Observable<TemplateSearchV2Response> getTemplateSearchV2(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/searchTemplateV2";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).searchTemplateV2(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    public static Observable<TemplateRollListResponse> getTemplateRollList(@NonNull JSONObject jsonObject) {
        // The path has no leading slash. It is passed unchanged to both the service lookup and the
        // builder.
        String apiPath = "api/rest/tc/getTemplateRollList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateRollList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches one template roll. The body is built the same way as for getTemplateRollList, with
     * only the path and the service method changed.
     */
    public static Observable<SpecificTemplateRollResponse> getSpecificTemplateRoll(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getSpecificTemplateRoll";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSpecificTemplateRoll(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Its path string is the same one searchTemplate1 uses for its own service lookup and body
     * building, even though that method calls a different service method.
     */
    public static Observable<TemplateClassListResponse> getTemplateClassList(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getTemplateClassList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateClassList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Requests the V3 template info list with the three-argument GetParamsBuilder call. The
     * caller's object goes through untouched, so paging or filter keys must already be in it.
     */
    public static Observable<TemplateInfoListV3Response> getTemplateInfoListV3(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getTemplateInfoListV3";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateInfoListV3(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Looks up details of a specific template. The returned type differs from the one for
     * getSpecificTemplateInfoV2, so callers must not mix the two results.
     */
    public static Observable<SpecificTemplateInfoResponse> getSpecificTemplateInfo(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getSpecificTemplateInfo";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSpecificTemplateInfo(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches audio info grouped by class. Like the other audio list calls before
     * updateAudioInfoById, it goes through GetParamsBuilder with false as its third argument.
     */
    public static Observable<AudioInfoClassListResponse> getAudioInfoClassList(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getAudioInfoClassList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getAudioInfoClassList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Lists audio classes. Apart from the path and the service method, it is the same as
     * getAudioInfoClassList.
     */
    public static Observable<AudioClassListResponse> getAudioClassList(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getAudioClassList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getAudioClassList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Lists audio info for whatever filter keys the caller puts in the object.
     */
    public static Observable<AudioInfoListResponse> getAudioInfoList(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getAudioInfoList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getAudioInfoList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Same body building as getAudioInfoList but a separate path and response type. Any
     * fuzzy-match behavior is decided by the server, not here.
     */
    public static Observable<AudioInfoListWithFuzzyMatchResponse> getAudioInfoListWithFuzzyMatch(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getAudioInfoListWithFuzzyMatch";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getAudioInfoListWithFuzzyMatch(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches recommended audio with the standard GET-style body.
     */
    public static Observable<AudioInfoRecommendListResponse> getAudioInfoRecommendList(@NonNull JSONObject jsonObject) {
        String apiPath = "api/rest/tc/getAudioInfoRecommendList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getAudioInfoRecommendList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Unlike the other audio calls, this one builds its body with PostParamsBuilder, so the
     * parameters are sent as a POST body rather than through the GET builder.
     */
    public static Observable<UpdateAudioResponse> updateAudioInfoById(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/updateAudioInfoById";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).updateAudioInfoById(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Returns the same response type as getActivityTemplateDetail, so one consumer can parse both
     * detail sources.
     */
    public static Observable<SpecificTemplateInfoV2Response> getSpecificTemplateInfoV2(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getSpecificTemplateInfoV2";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSpecificTemplateInfoV2(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Uses the two-argument GetParamsBuilder overload without the false flag, as do
     * getCreatorTemplateList, getTemplateBase, getGroupsReport and getFavoriteTemplateList. Its
     * path sits under acc rather than tc.
     */
    public static Observable<SpecificTemplateInfoV2Response> getActivityTemplateDetail(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/acc/template/detail";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getActivityTemplateDetail(GetParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * One of six methods here that return SpecificTemplateGroupResponse. Its body is built the
     * same way as for the Cache variant below.
     */
    public static Observable<SpecificTemplateGroupResponse> getSpecificTemplateGroupV2(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getSpecificTemplateGroupV2";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSpecificTemplateGroupV2(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Same parameters and response type as getSpecificTemplateGroupV2 but a distinct path. The
     * caller chooses which one to hit; this method never falls back to the other.
     */
    public static Observable<SpecificTemplateGroupResponse> getSpecificTemplateGroupV2Cache(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getSpecificTemplateGroupV2Cache";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSpecificTemplateGroupV2Cache(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Returns a template group response but builds the body with the two-argument GetParamsBuilder
     * overload, unlike the group calls just above.
     */
    public static Observable<SpecificTemplateGroupResponse> getCreatorTemplateList(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getCreatorTemplateList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getCreatorTemplateList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches the V2 template group list with false as the third builder argument.
     */
    public static Observable<TemplateGroupListResponse> getTemplateGroupListV2(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getTemplateGroupListV2";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateGroupListV2(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Mirrors getTemplateGroupListV2 with the same body and response type on its own Cache path.
     * Neither method calls the other.
     */
    public static Observable<TemplateGroupListResponse> getTemplateGroupListV2Cache(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getTemplateGroupListV2Cache";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateGroupListV2Cache(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches new-item counts for template groups. Any group identifiers must already be in the
     * caller's object.
     */
    public static Observable<TemplateGroupNewCountResp> getTemplateGroupNewCount(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getTemplateGroupNewCount";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateGroupNewCount(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Builds the parameter object itself from a list of ids, then follows the standard call path.
     * Setup failures in the two phases are handled differently, as noted below.
     */
    public static Observable<TemplateByTTidResponse> getTemplateByTtid(@NonNull List<String> ttids) {
        JSONObject param = new JSONObject();
        try {
            // Joins the ids with commas and no trailing separator. For example, the list a, b, c
            // gives "a,b,c", a one-item list gives the item alone, and an empty list gives an
            // empty string.
            StringBuilder ttidList = new StringBuilder();
            for (int i = 0; i < ttids.size(); i++) {
                String ttid = ttids.get(i);
                // StringBuilder.append writes a null element as the text null, so such an id is
                // sent literally rather than skipped.
                ttidList.append(ttid);
                // The separator goes after every element except the last, so the string never ends
                // with a comma and no trim step is needed.
                if (i != ttids.size() - 1) {
                    ttidList.append(",");
                }
            }
            param.put("ttids", ttidList.toString());
        } catch (Exception e) {
            // Failures in this first block come back as an error stream without being logged, and
            // before the debug line below is written.
            return Observable.error(e);
        }

        String apiPath = "/api/rest/tc/getTemplateByTtid";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + param);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateByTtid(GetParamsBuilder.buildRequestBody(apiPath, param, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Builds a two-key parameter object from one template code and a version number. Building
     * happens inside the try, so a JSON failure becomes an error stream after being logged.
     */
    public static Observable<TemplateBaseResponse> getTemplateBase(String templateCode, int version) {
        String apiPath = "/api/rest/tc/getTemplateBase";
        try {
            JSONObject param = new JSONObject();
            // A single code is sent under the plural key templateCodes. If templateCode is null,
            // JSONObject.put removes the key, so the request carries no code at all.
            param.put("templateCodes", templateCode);
            param.put("version", version);
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + param);
            // The parameters are logged only after both puts succeed, so a failed put leaves just
            // the error line in the log.
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateBase(GetParamsBuilder.buildRequestBody(apiPath, param))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches groups for a class and returns a package list type. The caller's object is passed on
     * as it is.
     */
    public static Observable<TemplatePackageListResponse> getGroupListByClass(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getGroupListByClass";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getGroupListByClass(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * The service method it calls is getTemplateGroupClassList, while its path names groups by
     * model. The name of this proxy method matches the path, not the service method.
     */
    public static Observable<TemplateGroupClassResponse> getGroupClassListByModel(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getGroupClassListByModel";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplateGroupClassList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches a groups report with the two-argument GetParamsBuilder overload.
     */
    public static Observable<GroupsReportResponse> getGroupsReport(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getGroupsReport";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getGroupsReport(GetParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }


    /**
     * Posts the caller's object for recommended templates and returns the shared template group
     * response type.
     */
    public static Observable<SpecificTemplateGroupResponse> getRecommendTemplate(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getRecommendTemplate";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getRecommendTemplate(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * The path ends in Post while the method and service names do not. The body comes from the
     * two-argument PostParamsBuilder overload.
     */
    public static Observable<SpecificTemplateGroupResponse> getRelationTemplate(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getRelationTemplatePost";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getRelationTemplate(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Sends to the queryCreatorsTemplate path. It passes null as the CommonParam argument of the
     * three-argument PostParamsBuilder overload, as favoriteTemplate and cancelFavoriteTemplate
     * also do.
     */
    public static Observable<SpecificTemplateGroupResponse> getUserFollowTemplateList(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/queryCreatorsTemplate";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getUserFollowTemplateList(PostParamsBuilder.buildRequestBody(apiPath, jsonObject, null))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches search keywords with the GET-style body. Its companion getSearchKeyWordRecommend
     * posts instead.
     */
    public static Observable<TemplateSearchKeyResponse> getSearchKeyWord(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getSearchKeyword";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSearchKeyWord(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Keyword recommendations go through PostParamsBuilder, so the same JSON object is sent
     * differently from getSearchKeyWord.
     */
    public static Observable<TemplateSearchKeyRecommendResponse> getSearchKeyWordRecommend(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/searchKeywordRecommend";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSearchKeyWordRecommend(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Plain template search with the GET-style body and an Observable result. searchTemplate1
     * below differs in path, body builder and stream type.
     */
    public static Observable<TemplateSearchResponse> searchTemplate(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/searchTemplate";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).searchTemplate(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Returns a Single rather than an Observable. It posts the caller's object with the caller's
     * CommonParam, which may be null. Whether hostUrl is set decides which of two service
     * overloads receives the body.
     */
    public static Single<TemplateAudioSearchResponse> searchTemplate1(@NonNull JSONObject jsonObject, @Nullable CommonParam commonParam, @Nullable String hostUrl) {
        // This apiPath selects the service instance and keys the body. The path actually requested
        // when hostUrl is set is built separately below.
        String apiPath = "api/rest/tc/getTemplateClassList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            TemplateApi api = DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath);
            // Unlike most methods here, the CommonParam comes from the caller rather than being
            // fixed at null or left out.
            RequestBody body = PostParamsBuilder.buildRequestBody(apiPath, jsonObject, commonParam);
            Single<TemplateAudioSearchResponse> single;
            // TextUtils.isEmpty is true for both null and an empty string, so either one takes the
            // single-argument overload.
            if (TextUtils.isEmpty(hostUrl)) {
                single = api.searchTemplate(body);
            } else {
                String path = "api/rest/tc/audio/country/search";
                // Only the separator differs between the branches. A hostUrl of "h/" or of "h"
                // both give "h/api/rest/tc/audio/country/search", so a host with a trailing slash
                // never produces a double slash.
                if (hostUrl.endsWith("/")) {
                    path = hostUrl + path;
                    single = api.searchTemplate(path, body);
                } else {
                    path = hostUrl + "/" + path;
                    single = api.searchTemplate(path, body);
                }
            }
            // The scheduler is applied once after the branch, so both overloads run on the io
            // scheduler.
            return single.subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            // Single.error keeps the same contract as the Observable methods: setup failures reach
            // the subscriber's error callback.
            return Single.error(e);
        }
    }

    /**
     * Posts the caller's object for search recommendations through the two-argument
     * PostParamsBuilder overload.
     */
    public static Observable<TemplateSearchRecommendResponse> searchTemplateRecommend(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/searchRecommend";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).searchTemplateRecommend(PostParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Takes a typed request model instead of a JSONObject and converts it with Gson before
     * following the usual POST path.
     */
    public static Observable<SceneTemplateListResponse> getSceneTemplateList(@Nullable SceneTemplateListRequest request) {
        String apiPath = "/api/rest/tc/scene/template/list";
        try {
            // Round-trips the model through a JSON string to get the JSONObject the builder
            // expects. Fields that Gson leaves out of its output, such as null ones by default,
            // are therefore missing from the body.
            String json = new Gson().toJson(request);
            // For a null request, Gson produces the string "null". The JSONObject constructor
            // rejects that, so the catch below logs it and returns an error stream instead of
            // sending an empty body.
            JSONObject object = new JSONObject(json);
            HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + object);
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getSceneTemplateList(PostParamsBuilder.buildRequestBody(apiPath, object))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches the favorite list with the two-argument GetParamsBuilder overload. The path sits
     * under ac rather than tc.
     */
    public static Observable<FavoriteTemplateInfoResponse> getFavoriteTemplateList(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/ac/template/favorite/getFavoriteList";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getFavoriteTemplateList(GetParamsBuilder.buildRequestBody(apiPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Saves a favorite by posting with a null CommonParam. It returns only the base response, so
     * callers get status fields and no payload type.
     */
    public static Observable<BaseResponse> favoriteTemplate(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/ac/template/favorite/save";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).favoriteTemplate(PostParamsBuilder.buildRequestBody(apiPath, jsonObject, null))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Removes a favorite. Apart from the path and the service method, it matches favoriteTemplate,
     * including the null CommonParam.
     */
    public static Observable<BaseResponse> cancelFavoriteTemplate(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/ac/template/favorite/delete";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).cancelFavoriteTemplate(PostParamsBuilder.buildRequestBody(apiPath, jsonObject, null))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Builds a comma-joined code string from a list, then follows the standard GET-style call
     * path.
     */
    public static Observable<TemplatesRuleResponse> getTemplatesRule(@NonNull List<String> templateCodeList) {
        String apiPath = "/api/rest/tc/getTemplatesRule";
        // Only the path is logged, not the parameters, because the object is built afterwards
        // inside the try.
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath);
        try {
            JSONObject jsonObject = new JSONObject();
            // Appends a comma after every code and trims the last one afterwards. For example, x
            // and y give "x,y," and then "x,y".
            String codes = "";
            for (String code : templateCodeList) {
                codes += code + ",";
            }
            // The emptiness check keeps substring from running on an empty string when the list is
            // empty, which would throw, and leaves an empty templateCodes value. A list holding a
            // single empty string yields "," and trims to empty.
            if (!TextUtils.isEmpty(codes)) {
                codes = codes.substring(0, codes.length() - 1);
            }
            jsonObject.put("templateCodes", codes);
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getTemplatesRule(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Fetches custom captions with the GET-style body and false as the third builder argument.
     */
    public static Observable<CustomCaptionsResp> getCustomCaptions(@NonNull JSONObject jsonObject) {
        String apiPath = "/api/rest/tc/getCustomCaptions";
        HttpCoreLog.logDebug("DordeNoHttpCore", TAG + "->" + apiPath + "->content=" + jsonObject);
        try {
            return DordeNoHttpCore.getServiceInstance(TemplateApi.class, apiPath).getCustomCaptions(GetParamsBuilder.buildRequestBody(apiPath, jsonObject, false))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", TAG + "->" + apiPath + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }
}
