/*
 * Declares the Retrofit POST endpoints for device registration, info update, deactivation and
 * reporting, each taking a prebuilt RequestBody and returning an RxJava Observable. DeviceApiProxy
 * passes the same path constants to DordeNoHttpCore and PostParamsBuilder, so each annotation and
 * its request body share one string.
 */
package com.dordeno.mobile.platform.device.api;

import com.dordeno.mobile.platform.device.api.model.DeviceResponse;
import com.dordeno.mobile.platform.httpcore.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 设备 api
 */
public interface DeviceApi {
    String registerV3Path = "/api/rest/dc/v3/r";
    String globalRegisterPath = "/api/rest/dc/v3/globalRegister";

    String deactivatePath = "/api/rest/dc/v2/deactivateDeivce";

    String reportPath = "/api/rest/dc/v3/report";

    String deviceInfoUpdatePath = "/api/rest/dc/v3/deviceInfoUpdate";
    String deviceReportPath = "/api/rest/dc/v3/deviceReport";
    String privacyReportPath = "/api/rest/dc/privacy/report";

    /**
     * Bound to globalRegisterPath despite the V3 name; DeviceApiProxy.registerDevice builds the
     * body with that same constant.
     */
    @POST(globalRegisterPath)
    Observable<DeviceResponse> deviceRegisterV3(@Body RequestBody body);

    @POST(deactivatePath)
    Observable<BaseResponse> deactivateDevice(@Body RequestBody body);

    @POST(reportPath)
    Observable<BaseResponse> report(@Body RequestBody body);

    @POST(deviceInfoUpdatePath)
    Observable<DeviceResponse> deviceInfoUpdate(@Body RequestBody body);

    @POST(deviceReportPath)
    Observable<BaseResponse> deviceReport(@Body RequestBody body);

    @POST(privacyReportPath)
    Observable<BaseResponse> privacyReport(@Body RequestBody body);


}
