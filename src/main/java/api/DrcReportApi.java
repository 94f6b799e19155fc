/*
 * Builds report payloads and posts them to three server endpoints as RxJava streams. reportSource
 * assembles the payload through buildReportParams on an io thread, then flatMaps it into
 * postSourceReport; reportHw and reportThirdLink take a payload the caller has already built. Each
 * post method resolves a DrcApi service for its path, wraps the JSON through PostParamsBuilder and
 * subscribes on io. Setup failures come back as error streams instead of being thrown, so callers
 * handle every failure in onError. The only shared state is the constant log tag.
 */
package api;

import device.DeviceIds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dordeno.mobile.platform.httpcore.PostParamsBuilder;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.mediasource.api.DrcApi;
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse;
import com.dordeno.mobile.platform.report.api.model.ReportThirdtResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.device3.FingerprintHelper;

import app.event.MediaSourceManager;

import common.HttpCoreLog;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DrcReportApi {

    /**
     * Every debug and error log line from the three post methods starts with this tag, followed by
     * the endpoint path.
     */
    public static final String LOG_TAG = "a";

    /**
     * 调用drc上报接口
     */
    public static Observable<ReportSourceResponse> reportSource(String type, String value) {

        // Building inside create defers the device lookups until subscription, and subscribeOn(io)
        // runs them off the subscribing thread; each new subscription rebuilds the payload.
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<JSONObject> emitter) throws Exception {
                // buildReportParams catches its own JSONExceptions, so this normally emits one
                // object; any other exception thrown here is routed by create to onError.
                emitter.onNext(buildReportParams(type, value));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Function<JSONObject, ObservableSource<ReportSourceResponse>>() {
                    @Override
                    public ObservableSource<ReportSourceResponse> apply(@NotNull JSONObject json) throws Exception {
                        // postSourceReport returns Observable.error instead of throwing, so lookup
                        // failures reach the subscriber the same way request failures do.
                        return postSourceReport(json);
                    }
                });
    }

    @NonNull
    public static JSONObject buildReportParams(String type, String value) {

        // Result shape, e.g. type "channel", value "x":
        // {"channel":"x","uaIp":{...},"deviceInfo":{"bundleId":...}}.
        JSONObject jsonObject = new JSONObject();
        // content：业务额外数据json
        Context context = DordeNoHttpCore.getHttpContext();

        // An empty type or value leaves out the business field only; the device sections below are
        // still added.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
        } else if (type.equals("tiktok") || type.equals("tiktokB")) {
            try {
                jsonObject.put(type, new JSONObject(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Any other type stores the value as a plain string.
                jsonObject.put(type, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 用户设备信息
        try {
            JSONObject subJson = new JSONObject();
            subJson.put("system", "Android");
            subJson.put("systemVersion", Build.VERSION.RELEASE);

            String brand = Build.BRAND;
            String model = Build.MODEL;
            // deviceName joins brand and model with one space, e.g. brand "A", model "B" gives "A
            // B".
            subJson.put("deviceName", brand + " " + model);
            subJson.put("deviceBrand", brand);
            subJson.put("deviceModel", model);
            jsonObject.put("uaIp", subJson);

            // 当前APP相关信息，如 bundleID
            JSONObject adJson = new JSONObject();
            adJson.put("bundleId", context.getPackageName());

            // Identifier fields are added only while this flag is on: adid and androidId go in
            // together and only when an ad id was found, and uuid is added whenever the flag is
            // on.
            if (MediaSourceManager.enabled) {
                String gaid = DeviceIds.getAdId(context);
                if (!TextUtils.isEmpty(gaid)) {
                    adJson.put("adid", gaid);
                    adJson.put("androidId", DeviceIds.getAndroidId(context));
                }
                adJson.put("uuid", FingerprintHelper.getFingerprint(context));
            }
            jsonObject.put("deviceInfo", adJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static Observable<ReportSourceResponse> postSourceReport(@NonNull JSONObject hosSourceContent) {
        String postApi = "api/rest/drc/sourceReport";
        // The full payload, including any device identifiers, is written to the debug log.
        HttpCoreLog.logDebug("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->content=" + hosSourceContent.toString());

        try {
            DrcApi drcService = DordeNoHttpCore.getServiceInstance(DrcApi.class, postApi);
            // The request body is built from both the path and the JSON, so the same path string
            // also goes to the service lookup.
            return drcService.sourceReportV2(PostParamsBuilder.buildRequestBody(postApi, hosSourceContent)).subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->e=" + e.getMessage(), e);
            return Observable.error(e);
        }
    }

    /**
     * Follows the same pattern as postSourceReport but returns a Single and calls hws2s; the path
     * is passed to the lookup and to the body builder unchanged.
     */
    public static Single<ReportSourceResponse> reportHw(@NonNull JSONObject hosSourceContent) {
        String postApi = "/api/rest/drc/hw";
        HttpCoreLog.logDebug("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->content=" + hosSourceContent);

        try {
            DrcApi drcService = DordeNoHttpCore.getServiceInstance(DrcApi.class, postApi);
            return drcService.hws2s(PostParamsBuilder.buildRequestBody(postApi, hosSourceContent)).subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }

    /**
     * Same flow as reportHw, calling thirdLinkRecord and yielding a ReportThirdtResponse.
     */
    public static Single<ReportThirdtResponse> reportThirdLink(@NonNull JSONObject hosSourceContent) {
        String postApi = "api/rest/drc/link/record";
        HttpCoreLog.logDebug("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->content=" + hosSourceContent);
        try {
            DrcApi drcService = DordeNoHttpCore.getServiceInstance(DrcApi.class, postApi);
            return drcService.thirdLinkRecord(PostParamsBuilder.buildRequestBody(postApi, hosSourceContent)).subscribeOn(Schedulers.io());
        } catch (Exception e) {
            HttpCoreLog.logErrorWithThrowable("DordeNoHttpCore", LOG_TAG + "->" + postApi + "->e=" + e.getMessage(), e);
            return Single.error(e);
        }
    }
}
