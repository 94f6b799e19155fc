/*
 * Builds JSON request bodies for the device endpoints and returns Observables that subscribe on
 * the RxJava IO scheduler, so the HTTP call runs off the caller's thread. For registration, info
 * update, report and deactivation, the request model is serialized with Gson, encrypted by
 * CryptoManager and placed under key "a"; registration and info update then decrypt the response's
 * data string and parse it into DeviceResponseData. UserSession.isHonor() chooses between
 * DeviceApi4Honor and DeviceApi for registration, info update and report, while deactivation,
 * device report and privacy report always use DeviceApi. Failures while building a request are
 * logged and returned as Observable.error rather than thrown.
 */
package com.dordeno.mobile.platform.device.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.device.api.model.DeviceResponse;
import com.dordeno.mobile.platform.device.api.model.DeviceResponseData;
import com.dordeno.mobile.platform.device.model.DeviceRequest;
import com.dordeno.mobile.platform.device.model.ReportRequest;
import com.dordeno.mobile.platform.httpcore.BaseResponse;
import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;

import common.HttpCoreLog;

import crypto.CryptoManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import session.UserSession;

public class DeviceApiProxy {


    /**
     * Unlike the other encrypted calls, the body keeps every field of the Gson JSON in plain form
     * and adds the encrypted copy under "a"; if the request ever serialized its own "a" key, put
     * would overwrite it.
     */
    public static Observable<BaseResponse> deactivateDevice(DeviceRequest deviceRequest) {
        try {
            // Gson's default settings omit null fields, so a null member is missing from both the
            // plain fields and the encrypted copy.
            String originalJson = new Gson().toJson(deviceRequest);
            JSONObject jsonObject = new JSONObject(originalJson);
            String encrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).encrypt(originalJson);
            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->encrypt=" + encrypt);
            jsonObject.put("a", encrypt);
            // Nothing is sent here: the Retrofit Observable is cold, so the POST happens only when
            // a caller subscribes, and subscribeOn moves that work to the IO scheduler.
            return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.deactivatePath)
                    .deactivateDevice(PostParamsBuilder.buildRequestBody(DeviceApi.deactivatePath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->e=" + e.getMessage(), e);
            // Any exception from serialization, JSON parsing or encryption lands here; returning
            // Observable.error lets subscribers handle it in onError like a network failure.
            return Observable.error(e);
        }
    }

    /**
     * Sends only the encrypted request under "a", with no plain fields, and on success fills
     * response.dataObj from the decrypted data string before subscribers see the response.
     */
    public static Observable<DeviceResponse> updateDeviceInfo(DeviceRequest deviceRequest) {
        try {

            String originalJson = new Gson().toJson(deviceRequest);
            JSONObject jsonObject = new JSONObject();
            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->originalJson=" + originalJson);
            String encrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).encrypt(originalJson);
            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->encrypt=" + encrypt);
            jsonObject.put("a", encrypt);

            String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(encrypt);

            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->decrypt=" + decrypt);
            // The branch is chosen when this method is called, not on subscription, so an
            // Observable built before the session flag changes still posts to the interface picked
            // at build time.
            if (UserSession.isHonor()) {
                return DordeNoHttpCore.getServiceInstance(DeviceApi4Honor.class, DeviceApi4Honor.deviceInfoUpdatePath)
                        .deviceInfoUpdate(PostParamsBuilder.buildRequestBody(DeviceApi4Honor.deviceInfoUpdatePath, jsonObject))
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<DeviceResponse>() {
                            @Override
                            public void accept(DeviceResponse response) throws Exception {
                                // Runs for each response before it reaches subscribers; when
                                // success is false dataObj stays null, and an exception from
                                // decrypt or Gson reaches subscribers as onError instead of the
                                // response.
                                if (response.success) {
                                    String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(response.dataStr);
                                    response.dataObj = new Gson().fromJson(decrypt, DeviceResponseData.class);
                                }
                            }
                        });
            } else {
                return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.deviceInfoUpdatePath)
                        .deviceInfoUpdate(PostParamsBuilder.buildRequestBody(DeviceApi.deviceInfoUpdatePath, jsonObject))
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<DeviceResponse>() {
                            @Override
                            public void accept(DeviceResponse response) throws Exception {
                                // Same success check and decryption as the DeviceApi4Honor branch,
                                // against the DeviceApi endpoint.
                                if (response.success) {
                                    String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(response.dataStr);
                                    response.dataObj = new Gson().fromJson(decrypt, DeviceResponseData.class);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }


    /**
     * Follows the updateDeviceInfo pattern, but posts to DeviceApi4Honor.registerV3Path or
     * DeviceApi.globalRegisterPath; callers read the registration result from response.dataObj
     * after the doOnNext step.
     */
    public static Observable<DeviceResponse> registerDevice(DeviceRequest deviceRequest) {
        try {

            String originalJson = new Gson().toJson(deviceRequest);

            JSONObject jsonObject = new JSONObject();

            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->originalJson=" + originalJson);

            String encrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).encrypt(originalJson);

            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->encrypt=" + encrypt);

            jsonObject.put("a", encrypt);

            String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(encrypt);

            HttpCoreLog.logError("DordeNoHttpCore", "DeviceApiProxy->decrypt=" + decrypt);
            if (UserSession.isHonor()) {
                return DordeNoHttpCore.getServiceInstance(DeviceApi4Honor.class, DeviceApi4Honor.registerV3Path)
                        .deviceRegisterV3(PostParamsBuilder.buildRequestBody(DeviceApi4Honor.registerV3Path, jsonObject))
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<DeviceResponse>() {
                            @Override
                            public void accept(DeviceResponse response) throws Exception {
                                // On success the data string is decrypted and parsed; a failed
                                // response keeps dataObj null, so callers must check success
                                // before reading it.
                                if (response.success) {
                                    String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(response.dataStr);
                                    response.dataObj = new Gson().fromJson(decrypt, DeviceResponseData.class);
                                }
                            }
                        });
            } else {
                return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.globalRegisterPath)
                        .deviceRegisterV3(PostParamsBuilder.buildRequestBody(DeviceApi.globalRegisterPath, jsonObject))
                        .subscribeOn(Schedulers.io())
                        .doOnNext(new Consumer<DeviceResponse>() {
                            @Override
                            public void accept(DeviceResponse response) throws Exception {
                                if (response.success) {
                                    String decrypt = CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).decrypt(response.dataStr);
                                    HttpCoreLog.logError("DeviceLogin:", decrypt);
                                    response.dataObj = new Gson().fromJson(decrypt, DeviceResponseData.class);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Sends no request model and no encryption: the body is just {"platform":"1"}, with platform
     * as the string "1" rather than a number, and the call always goes to DeviceApi regardless of
     * UserSession.isHonor().
     */
    public static Observable<BaseResponse> reportDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "1");
            return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.deviceReportPath)
                    .deviceReport(PostParamsBuilder.buildRequestBody(DeviceApi.deviceReportPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->deviceReport->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }
    /**
     * Sends the three consent flags as JSON booleans, unencrypted, to DeviceApi's privacy endpoint
     * regardless of UserSession.isHonor().
     */
    public static Observable<BaseResponse> reportPrivacy(boolean gdprApplies, boolean adUserDataEnabled, boolean adPersonalizationEnabled, String extend) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gdprApplies", gdprApplies);
            jsonObject.put("adUserDataEnabled", adUserDataEnabled);
            jsonObject.put("adPersonalizationEnabled", adPersonalizationEnabled);
            // extend is added only when it has text: null or "" leaves the key out entirely, while
            // "abc" yields "extend":"abc" alongside the three flags.
            if(extend != null && !TextUtils.isEmpty(extend )){
                jsonObject.put("extend", extend);
            }
            return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.privacyReportPath)
                    .privacyReport(PostParamsBuilder.buildRequestBody(DeviceApi.privacyReportPath, jsonObject))
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->PRIVACY_REPORT->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Encrypts the ReportRequest JSON under "a" and branches like registration, but the response
     * is a plain BaseResponse, so nothing is decrypted on the way back.
     */
    public static Observable<BaseResponse> report(ReportRequest reportRequest) {
        try {
            String originalJson = new Gson().toJson(reportRequest);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", CryptoManager.getInstance(DordeNoHttpCore.getHttpContext()).encrypt(originalJson));
            if (UserSession.isHonor()) {
                return DordeNoHttpCore.getServiceInstance(DeviceApi4Honor.class, DeviceApi4Honor.reportPath)
                        .report(PostParamsBuilder.buildRequestBody(DeviceApi4Honor.reportPath, jsonObject))
                        .subscribeOn(Schedulers.io());
            } else {
                return DordeNoHttpCore.getServiceInstance(DeviceApi.class, DeviceApi.reportPath)
                        .report(PostParamsBuilder.buildRequestBody(DeviceApi.reportPath, jsonObject))
                        .subscribeOn(Schedulers.io());
            }
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", "DeviceApiProxy->e=" + e.getMessage(), e);
            return Observable.error(e);
        }

    }


}
