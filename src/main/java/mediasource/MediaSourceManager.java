/*
 * Applies a media source configured in the saved settings. It maps the source type to an
 * Attribution, publishes that to the listener and to app.event.MediaSourceManager, and, when a
 * vcmId is set, reports it to the server after a short delay. All state is static and shared, so
 * init must set mediaSource before reportVcm reads it. A successful report calls the listener a
 * second time with the same AttributionResult, now carrying a DeepLinkConfigVO.
 */
package mediasource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.mobile.platform.report.api.model.DeepLinkConfigVO;
import com.dordeno.mobile.platform.report.api.model.ReportVCMResponse;
import com.dordeno.mobile.platform.viva_setting.TestMediaSource;
import com.dordeno.mobile.platform.viva_setting.VivaSettingModel;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.ReportApiProxy;
import app.setting.VivaSettingLoader;
import device.DigitParser;

public class MediaSourceManager {
    /**
     * Stays ORGANIC unless init meets a recognised source type. It is never reset, so a second
     * init with an unknown type keeps the earlier value.
     */
    public static Attribution attribution = Attribution.ORGANIC;
    public static TestMediaSource mediaSource;
    public static XYMediaSourceListener listener;

    public static void init(Context applicationContext, XYMediaSourceListener l) {
        listener = l;

        VivaSettingModel model = VivaSettingLoader.loadModel(applicationContext);
        // When no settings model loads, mediaSource keeps whatever an earlier init stored.
        if (model != null) {
            mediaSource = model.mediaSource;
        }
        // No source, an empty type, turn-off or organic all stop here, before the listener is
        // called.
        if (!hasMediaSource() || "organic".equals(mediaSource.type)) {
            return;
        }
        // Type names must match exactly, case included. An unrecognised type falls through and
        // keeps the current attribution, yet is still reported below.
        if ("FaceBook".equals(mediaSource.type)) {
            attribution = Attribution.Facebook;
        } else if ("DouYin".equals(mediaSource.type)) {
            attribution = Attribution.DouYin;
        } else if ("KuaiShou".equals(mediaSource.type)) {
            attribution = Attribution.KuaiShou;
        } else if ("Tiktok".equals(mediaSource.type)) {
            attribution = Attribution.TikTok;
        } else if ("UAC".equals(mediaSource.type)) {
            attribution = Attribution.UAC;
        } else if ("Firebase".equals(mediaSource.type)) {
            attribution = Attribution.Firebase;
        } else if ("LME".equals(mediaSource.type)) {
            attribution = Attribution.Lme;
        }
        // The same result object is kept for reportVcm, so the later callback carries this
        // attribution too.
        final AttributionResult result = new AttributionResult();
        app.event.MediaSourceManager.getInstance().setAttribution(attribution);
        result.setAttribution(attribution);
        listener.onAttributionResult(result);
        // Without a vcmId the listener gets the attribution only, with no deep-link data.
        if (TextUtils.isEmpty(mediaSource.vcmId)) {
            return;
        }

        Log.d("XYMediaSource", "MediaSourceTest sAttribution = " + attribution);
        Log.d("XYMediaSource", "MediaSourceTest vcmId = " + mediaSource.vcmId);

        // 延迟 500ms 后上报 vcmId
        Completable.complete()
                .delay(500, TimeUnit.MILLISECONDS)
                .doOnEvent(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // doOnEvent runs on both completion and error. Completable.delay runs on
                        // RxJava's computation scheduler by default, so reportVcm starts off the
                        // calling thread.
                        reportVcm(result);
                    }
                }).subscribe();
    }

    public static boolean hasMediaSource() {
        // False for a missing source, an empty type or turn-off; organic still counts as present.
        return !(mediaSource == null || TextUtils.isEmpty(mediaSource.type)
                || "turn-off".equals(mediaSource.type));
    }

    public static void reportVcm(final AttributionResult result) {
        JSONObject userJSONObject = new JSONObject();
        try {
            userJSONObject.put("vcmId", mediaSource.vcmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportApiProxy.vcmdeepLink(userJSONObject)
                .subscribe(new Observer<ReportVCMResponse>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ReportVCMResponse reportVCMResponse) {
                        Log.d("XYMediaSource", "MediaSourceTest reportVCMResponse = " + new Gson().toJson(reportVCMResponse));
                        // Only a successful response with data produces the second callback; a
                        // failed response or an error is at most logged.
                        if (reportVCMResponse.success && reportVCMResponse.data != null) {
                            DeepLinkConfigVO vo = new DeepLinkConfigVO();
                            vo.vcmId = DigitParser.INSTANCE.parseDigitsOrZero(getMediaSource().vcmId);
                            vo.todocode = reportVCMResponse.data.todocode;
                            vo.todocontent = reportVCMResponse.data.todocontent;
                            vo.extra = reportVCMResponse.data.extra;
                            result.setDeepLinkConfigVO(vo);
                            getListener().onAttributionResult(result);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Log.d("XYMediaSource", "MediaSourceTest onError = ", e);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static TestMediaSource getMediaSource() {
        return mediaSource;
    }

    public static XYMediaSourceListener getListener() {
        return listener;
    }

    public static Attribution getAttribution() {
        return attribution;
    }
}
