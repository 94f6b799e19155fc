/*
 * Retrofit interface for the attribution service's three calls. Callers pass a prebuilt body and
 * get the answer as an Observable or a Single.
 */
package com.dordeno.mobile.platform.mediasource.api;

import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse;
import com.dordeno.mobile.platform.report.api.model.ReportThirdtResponse;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's attribution (drc) service.
 */
public interface DrcApi {
    /**
     * Returns an Observable, unlike the two Single calls below; each subscription sends the
     * request again.
     */
    @POST("api/rest/drc/sourceReport")
    Observable<ReportSourceResponse> sourceReportV2(@Body RequestBody body);

    @POST("api/rest/drc/hw")
    Single<ReportSourceResponse> hws2s(@Body RequestBody body);

    /**
     * Answers with ReportThirdtResponse, not the ReportSourceResponse of the other two calls.
     */
    @POST("api/rest/drc/link/record")
    Single<ReportThirdtResponse> thirdLinkRecord(@Body RequestBody body);
}
