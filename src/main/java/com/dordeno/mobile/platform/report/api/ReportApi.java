package com.dordeno.mobile.platform.report.api;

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
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's report service: channel, links, crashes, errors, attribution sources and
 * deep links.
 */
public interface ReportApi {
    @POST("api/rest/report/channel")
    Observable<ReportChannelResponse> channel(@Body RequestBody body);

    /**
     * Answered with ReportThirdtResponse, whose data carries the campaign and type alongside the
     * deep link config.
     */
    @POST("api/rest/report/link/record")
    Observable<ReportThirdtResponse> thirdLinkRecord(@Body RequestBody body);

    @POST("api/rest/report/crash")
    Observable<ReportCrashResponse> crash(@Body RequestBody body);

    @POST("api/rest/report/app/error")
    Observable<ReportErrorResponse> error(@Body RequestBody body);

    @POST("api/rest/report/change/deeplink")
    Observable<ChangeLinkResponse> changeDeepLink(@Body RequestBody body);

    /**
     * This path and sourceReportV2 (under drc) share ReportSourceResponse, so callers read the
     * deep link from data.deepLinkResponse whichever one they call.
     */
    @POST("api/rest/report/sourcereport")
    Observable<ReportSourceResponse> sourcereport(@Body RequestBody body);

    @POST("api/rest/drc/sourceReport")
    Observable<ReportSourceResponse> sourceReportV2(@Body RequestBody body);

    @POST("api/rest/report/v3/uacs2s")
    Observable<ReportUACResponse> uacs2s(@Body RequestBody body);

    @POST("api/rest/report/vcmdeeplink")
    Observable<ReportVCMResponse> vcmdeepLink(@Body RequestBody body);

    /**
     * ExposeRespone declares no fields, so callers can read only what it inherits from
     * BaseResponse.
     */
    @POST("api/rest/drc/expose")
    Observable<ExposeRespone> expose(@Body RequestBody body);

    @POST("api/rest/report/attribution/appflyer/push")
    Observable<AppsFlyerPushResponse> getAppsFlyerPushData(@Body RequestBody body);
}
