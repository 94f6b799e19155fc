/*
 * Static entry points through which the app drives attribution. Most methods forward a single call
 * to MediaSourceManager or another helper without adding logic. init hands over the context and
 * listener, and the switches turn on other reporters or start work. Attribution is read from and
 * written to the manager, and updateAttribution only replaces an organic value. The resolveLink
 * family feeds two RxJava chains that read device ids on an io thread and pass them to
 * QuLinkManager. Each of those calls also records the url through trackEvent on the caller's
 * thread, while reportCustom skips the chain entirely.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordeno.mediasource.link.IQuLinkPageListener;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.model.Attribution;

import app.analytics3.MediaSourceReporter;
import app.ixbebex.QuLinkManager;
import device.DeviceIds;
import device.SdkBridge;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import mediasource.AppsFlyerPushReporter;
import mediasource.DeepLinkHelper;
import mediasource.HuaweiReferrerSource;
import mediasource.TikTokMediaSource;
import mediasource.TiktokAttribution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广渠道入口 SDK
 * 1. 读取多种推广渠道
 * 2. 上报数据给服务器
 */
public class MediaSource {
    public static final String TAG = "XYMediaSource";

    public static void init(Context context, boolean isGL, XYMediaSourceListener sourceListener) {
        Log.d(TAG, "XYMediaSource init");
        // The manager runs its setup on a background thread, so this returns before prefs and
        // state are ready.
        MediaSourceManager.getInstance().init(context, isGL, sourceListener);
    }

    public static void enableAutoReport() {
        AppsFlyerPushReporter.Companion.setEnabled(true);
    }

    public static void setReportEnabled() {
        HuaweiReferrerSource.Companion.setEnabled(true);
    }

    public static void setEnabled(boolean status) {
        // The static flag is written first because startWork reads it. startWork only acts while
        // the state is inited, so calling this before init finishes, or after work has started,
        // only changes the flag. The context comes from the HTTP core rather than from the caller.
        MediaSourceManager.enabled = status;
        MediaSourceManager.getInstance().startWork(DordeNoHttpCore.getHttpContext());
    }

    public static void updateAttribution(Attribution attribution) {
        // The first attribution wins: any non-organic value already known to the manager is kept
        // and the new one is dropped. For example, ORGANIC followed by a call with Share saves
        // Share, and a later call with another value is ignored.
        if (MediaSourceManager.getInstance().getAttribution() != Attribution.ORGANIC) {
            return;
        }
        MediaSourceManager.getInstance().setAttribution(attribution);
    }

    public static Attribution getAttribution() {
        return MediaSourceManager.getInstance().getAttribution();
    }

    public static boolean isWorking() {
        return MediaSourceManager.getInstance().isWorking();
    }

    public static void report() {
        MediaSourceManager.getInstance().report();
    }

    public static void reportJson(JSONObject jsonObject) {
        TikTokMediaSource.handleLinkProperties(jsonObject);
    }

    /**
     * Returns whatever TiktokAttribution.handleConversionData returns for the map. reportEvent
     * below makes the same call and discards that result.
     */
    public static boolean checkParams(Map<String, Object> params) {
        return TiktokAttribution.handleConversionData(params);
    }

    /**
     * AppsFlyer 在线转换返回数据
     */
    public static void reportEvent(Map<String, Object> params) {
        TiktokAttribution.handleConversionData(params);
        // The same conversion map is also passed to ExposureReporter, as logEvent does on its own.
        ExposureReporter.reportAppsFlyer(params);
    }

    public static void saveAttribution(Attribution attribution, String deeplink, String origin, String tcpPath) {
        MediaSourceReporter.reportDeeplinkShow(attribution, deeplink, origin, tcpPath);
    }

    public static void trackEvent(String url) {
        ExposureReporter.reportLink(url);
    }

    public static void logEvent(Map<String, Object> params) {
        ExposureReporter.reportAppsFlyer(params);
    }

    public static void checkDeepLink(Activity activity) throws JSONException {
        DeepLinkHelper.handleAppLink(activity);
    }

    public static void handleFirebaseIntent(Activity activity) {
        FirebaseSource.handleFirebaseIntent(activity);
    }

    /**
     * Shorthand for resolveLinkWithTag with a null tag, which in turn passes no page listener.
     */
    public static void resolveLink(Activity activity, @NonNull String source, @NonNull String ref, String url) {
        resolveLinkWithTag(activity, source, ref, url, null);
    }

    public static void resolveLinkWithTag(Activity activity, @NonNull String source, @NonNull String ref, String url, @Nullable String tag) {
        resolveLinkAsync(activity, source, ref, url, tag, null);
    }

    public static void resolveLinkAsync(Activity activity, @NonNull String source, @NonNull String ref, String url, @Nullable String tag, IQuLinkPageListener listener) {
        // Observable.just only carries a placeholder value, so the map step, where the real work
        // happens, runs on Schedulers.io. The boolean it returns is ignored.
        Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        // The ad id and OAID are read on the io thread, not the caller's.
                        String fingerPrint = DeviceIds.getAdId(activity.getApplicationContext());
                        String extraArgument = SdkBridge.getOaid();
                        // Any exception thrown here, including from the id lookups, reaches
                        // onError below and is only printed.
                        QuLinkManager.Companion.getInstance().resolveLinkWithListener(activity, url, fingerPrint, extraArgument, source, ref, tag, listener);
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Runs right after subscribing, on the caller's thread. The url is therefore tracked
        // whether or not the io-thread lookup completes, and usually before it does.
        trackEvent(url);
    }

    /**
     * Same chain as resolveLinkAsync, but it calls resolveLinkFull with true as the last argument.
     */
    public static void resolveLinkAndForward(Activity activity, @NonNull String source, @NonNull String ref, String url, @Nullable String tag, IQuLinkPageListener listener) {
        Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        String fingerPrint = DeviceIds.getAdId(activity.getApplicationContext());
                        String extraArgument = SdkBridge.getOaid();
                        QuLinkManager.Companion.getInstance().resolveLinkFull(activity, url, fingerPrint, extraArgument, source, ref, tag, listener, true);
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // As in resolveLinkAsync, tracking does not wait for the lookup.
        trackEvent(url);
    }

    /**
     * Runs on the calling thread, with no ad id or OAID attached.
     */
    public static void reportCustom(@NonNull String linkUrl, @NonNull String source, @NonNull String ref) {
        QuLinkManager.Companion.getInstance().openLink(source, ref, linkUrl);
    }
}
