/*
 * Sends report and attribution data to fixed server paths and returns typed response Observables.
 * Each method logs a debug line, asks DordeNoHttpCore for a ReportApi service for its path, builds
 * a POST body with PostParamsBuilder for that same path, and calls the matching ReportApi method
 * on the io scheduler. In every method except expose, any exception while getting the service or
 * building the body is logged with its throwable and returned as an error Observable instead of
 * being thrown. Nothing is sent until the caller subscribes.
 */
package app.report;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.report.api.ReportApi;
import com.dordeno.mobile.platform.report.api.model.AppsFlyerPushResponse;
import com.dordeno.mobile.platform.report.api.model.ChangeLinkResponse;
import com.dordeno.mobile.platform.report.api.model.ExposeRespone;
import com.dordeno.mobile.platform.report.api.model.ReportChannelResponse;
import com.dordeno.mobile.platform.report.api.model.ReportCrashResponse;
import com.dordeno.mobile.platform.report.api.model.ReportErrorResponse;
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse;
import com.dordeno.mobile.platform.report.api.model.ReportThirdtResponse;
import com.dordeno.mobile.platform.report.api.model.ReportUACResponse;
import com.dordeno.mobile.platform.report.api.model.ReportVCMResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import common.HttpCoreLog;

public class ReportApiProxy {
    /**
     * Prefix for the log messages of the methods that use it; crash, error, changeDeepLink, expose
     * and getAppsFlyerPushData use fixed bracketed labels instead.
     */
    public static final String logTag = "a";

    /**
     * 上报channel
     */

    public static Observable<ReportChannelResponse> channel() {
        // channel takes no caller content and passes null to PostParamsBuilder as the parameters.
        HttpCoreLog.logDebug("DordeNoHttpCore", "MediaSourceApiProxy->channel->content=");
        try {
            // The path string appears twice, once for the service lookup and once for the body
            // builder; keep both copies identical when changing it.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/channel")
                    .channel(PostParamsBuilder.buildRequestBody("api/rest/report/channel", null))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "MediaSourceApiProxy->channel->e=" + e.getMessage(), e);
            // Returning Observable.error sends a build failure to the subscriber's onError, the
            // same callback that receives request errors.
            return Observable.error(e);
        }
    }


    /**
     * 第三方链接记录上报接口
     */
    public static Observable<ReportThirdtResponse> thirdLinkRecord(@NonNull JSONObject content) {
        // The whole content object is written to the debug log, so every link record sent appears
        // there.
        HttpCoreLog.logDebug("DordeNoHttpCore", logTag + "->api/rest/report/link/record->content=" + content);
        try {
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/link/record")
                    .thirdLinkRecord(PostParamsBuilder.buildRequestBody("api/rest/report/link/record", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", logTag + "->api/rest/report/link/record->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }


    public static Observable<ReportCrashResponse> crash(JSONObject content) {
        // crash and error log only a fixed label, not the content, unlike the link and source
        // reports.
        HttpCoreLog.logDebug("DordeNoHttpCore", "[crash]");
        try {
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/crash")
                    .crash(PostParamsBuilder.buildRequestBody("api/rest/report/crash", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "[crash]", e);
            return Observable.error(e);
        }

    }

    public static Observable<ReportErrorResponse> error(JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", "[error]");
        try {
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/app/error")
                    .error(PostParamsBuilder.buildRequestBody("api/rest/report/app/error", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "[error]", e);
            return Observable.error(e);
        }

    }


    public static Observable<ChangeLinkResponse> changeDeepLink(JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", "[changeDeepLink]");
        try {
            // This path begins with "/", while most paths in this class do not; the same string
            // goes to both the service lookup and the body builder.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "/api/rest/report/change/deeplink")
                    .changeDeepLink(PostParamsBuilder.buildRequestBody("/api/rest/report/change/deeplink", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "[changeDeepLink]", e);
            return Observable.error(e);
        }
    }


    /**
     * 上传渠道log
     */
    public static Observable<ReportSourceResponse> sourcereport(@NonNull JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", logTag + "->api/rest/report/sourcereport->content=" + content);
        try {
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/sourcereport")
                    .sourcereport(PostParamsBuilder.buildRequestBody("api/rest/report/sourcereport", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", logTag + "->api/rest/report/sourcereport->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * 上传渠道log(drc)
     */
    public static Observable<ReportSourceResponse> sourceReportV2(@NonNull JSONObject content) {
        // This is a separate drc path with a different spelling from sourcereport, though both
        // return ReportSourceResponse.
        HttpCoreLog.logDebug("DordeNoHttpCore", logTag + "->api/rest/drc/sourceReport->content=" + content);
        try {
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/drc/sourceReport")
                    .sourceReportV2(PostParamsBuilder.buildRequestBody("api/rest/drc/sourceReport", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", logTag + "->api/rest/drc/sourceReport->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * 上报uac s2s
     */
    public static Observable<ReportUACResponse> uacs2s(@NonNull JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", logTag + "->api/rest/report/v3/uacs2s->content=" + content);
        try {
            // The version segment is part of the path string, so both the service lookup and the
            // body builder get the v3 path.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/v3/uacs2s")
                    .uacs2s(PostParamsBuilder.buildRequestBody("api/rest/report/v3/uacs2s", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", logTag + "->api/rest/report/v3/uacs2s->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }


    /**
     * 上报vcm deeplink
     */
    public static Observable<ReportVCMResponse> vcmdeepLink(@NonNull JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", logTag + "->api/rest/report/vcmdeeplink->content=" + content);
        try {
            // The service method is vcmdeepLink, while the path segment is vcmdeeplink; the path
            // string alone sets where the report goes.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "api/rest/report/vcmdeeplink")
                    .vcmdeepLink(PostParamsBuilder.buildRequestBody("api/rest/report/vcmdeeplink", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", logTag + "->api/rest/report/vcmdeeplink->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }


    public static Observable<ExposeRespone> expose(JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", "[expose]");
        try {
            // expose catches only JSONException, so any other exception from the service lookup or
            // body builder reaches the caller directly instead of becoming an error Observable.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "/api/rest/drc/expose")
                    .expose(PostParamsBuilder.buildRequestBody("/api/rest/drc/expose", content))
                    .subscribeOn(Schedulers.io());
        } catch (JSONException e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "[expose]", e);
            return Observable.error(e);
        }

    }

    /**
     * 获取AppsFlyer推送数据
     */
    public static Observable<AppsFlyerPushResponse> getAppsFlyerPushData(JSONObject content) {
        HttpCoreLog.logDebug("DordeNoHttpCore", "[getAppsFlyerPushData]");
        try {
            // This path also begins with "/", and the response is parsed into
            // AppsFlyerPushResponse; a build failure arrives as the Observable's error.
            return DordeNoHttpCore.getServiceInstance(ReportApi.class, "/api/rest/report/attribution/appflyer/push")
                    .getAppsFlyerPushData(PostParamsBuilder.buildRequestBody("/api/rest/report/attribution/appflyer/push", content))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "[getAppsFlyerPushData]", e);
            return Observable.error(e);
        }
    }

}
