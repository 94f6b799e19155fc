/*
 * Mirrors DeviceApi with paths under /api/rest/gw and identical method signatures, so
 * DeviceApiProxy can call either interface the same way and pick one through
 * UserSession.isHonor(); it is package-private.
 */
package com.dordeno.mobile.platform.device.api;

import com.dordeno.mobile.platform.device.api.model.DeviceResponse;
import com.dordeno.mobile.platform.httpcore.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

interface DeviceApi4Honor {
    String registerV3Path = "/api/rest/gw/dc/v3/r";
    String globalRegisterPath = "/api/rest/dc/v3/globalRegister";

    String deactivatePath = "/api/rest/gw/dc/v2/deactivateDeivce";

    String reportPath = "/api/rest/gw/dc/v3/report";

    String deviceInfoUpdatePath = "/api/rest/gw/dc/v3/deviceInfoUpdate";

    /**
     * Here registration posts to registerV3Path, whereas DeviceApi maps the same method to its
     * global register path.
     */
    @POST(registerV3Path)
    Observable<DeviceResponse> deviceRegisterV3(@Body RequestBody body);

    @POST(deactivatePath)
    Observable<BaseResponse> deactivateDevice(@Body RequestBody body);

    @POST(reportPath)
    Observable<BaseResponse> report(@Body RequestBody body);

    @POST(deviceInfoUpdatePath)
    Observable<DeviceResponse> deviceInfoUpdate(@Body RequestBody body);
}
