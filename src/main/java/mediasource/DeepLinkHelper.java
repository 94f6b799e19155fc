/*
 * Gathers device identifiers and hands link results to app.event.MediaSourceManager as attribution
 * results. startDeepLinkLookup waits for both the advertising ID and the OAID, each fetched with
 * retries. It then asks QuLinkManager for a link and, on success, reports it with a Change
 * attribution. handleAppLink does the same for an activity's app link, using an AppLink
 * attribution. Both paths build a DeepLinkConfigVO from the same LinkInfo fields, and
 * registerLinkListener forwards link events to that manager's listener.
 */
package mediasource;

import device.DeviceIds;
import device.DigitParser;
import device.SdkBridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dordeno.mediasource.link.IQuLinkCallback;
import com.dordeno.mediasource.link.IQuLinkListener;
import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.mobile.platform.mediasource.model.From;
import com.dordeno.mobile.platform.report.api.model.DeepLinkConfigVO;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.event.MediaSourceManager;
import app.ixbebex.LinkInfo;
import app.ixbebex.QuLinkManager;

import org.json.JSONException;

public class DeepLinkHelper {

    /**
     * 获取设备 ID 并返回,为空时重试
     */
    public static Observable<String> fetchDeviceId(final Context context) {
        // Each attempt waits 100 ms. An empty ID makes map return null, which RxJava 2 rejects
        // with an error, so retry resubscribes. This allows up to 51 attempts in all, about 5.1 s
        // of delays, before onErrorReturn emits an empty string.
        return Observable.just(true).delay(100, TimeUnit.MILLISECONDS).map(new Function<Boolean, String>() {
            @Override
            public String apply(Boolean aBoolean) {
                String adId = DeviceIds.getAdId(context.getApplicationContext());
                if (TextUtils.isEmpty(adId)) {
                    return null;
                } else {
                    return adId;
                }
            }
        }).retry(50).onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                return "";
            }
        });
    }

    public static Observable<String> fetchOaid() {
        // Uses the same retry scheme as fetchDeviceId for the OAID, giving "" after 51 failed
        // attempts.
        return Observable.just(true).delay(100, TimeUnit.MILLISECONDS).map(new Function<Boolean, String>() {
            @Override
            public String apply(Boolean aBoolean) {
                String oaid = SdkBridge.getOaid();
                if (TextUtils.isEmpty(oaid)) {
                    return null;
                } else {
                    return oaid;
                }
            }
        }).retry(50).onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                return "";
            }
        });
    }

    /**
     * 获取vcmId
     * 根据DeviceId配置vcmId
     */
    public static void startDeepLinkLookup(final Context applicationContext) {
        // zip emits once both fetches have produced a value. Because each falls back to an empty
        // string, the link request still runs when an ID cannot be read.
        Observable.zip(fetchDeviceId(applicationContext.getApplicationContext()), fetchOaid(), new BiFunction<String, String, Boolean>() {
            @Override
            public Boolean apply(String adDID, String oaid) {
                // The emitted true is ignored by the observer below; the link result arrives only
                // through this callback.
                QuLinkManager.Companion.getInstance().requestLink(adDID, oaid, new IQuLinkCallback() {
                    @Override
                    public void onLinkResult(boolean isSuccess, LinkInfo linkInfo) {
                        // A failed request or a missing LinkInfo reports nothing.
                        if (isSuccess && linkInfo != null) {
                            AttributionResult result = new AttributionResult();
                            result.setFrom(From.qulink);
                            Attribution attr = Attribution.Change;
                            result.setAttribution(attr);

                            DeepLinkConfigVO vo = new DeepLinkConfigVO();
                            vo.vcmId = DigitParser.INSTANCE.parseDigitsOrZero(linkInfo.getVcmId());
                            vo.todocode = linkInfo.getTodoCode();
                            vo.todocontent = linkInfo.getTodoContent();
                            vo.extra = linkInfo.getExtraStr();

                            result.setDeepLinkConfigVO(vo);
                            MediaSourceManager.getInstance().onResult(result);
                        }
                    }
                });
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

        // The SDK is initialised right after subscribing, without waiting for the IDs, which take
        // at least 100 ms to arrive.
        QuLinkManager.Companion.getInstance().initLinkSdk(applicationContext);
    }

    public static void handleAppLink(Activity activity) throws JSONException {
        QuLinkManager.Companion.getInstance().startLinkFlow(activity, new IQuLinkCallback() {
            @Override
            public void onLinkResult(boolean isSuccess, LinkInfo linkInfo) {
                // Same reporting as in startDeepLinkLookup, but tagged as coming from an app link.
                if (isSuccess && linkInfo != null) {
                    AttributionResult result = new AttributionResult();
                    result.setFrom(From.applink);
                    Attribution attr = Attribution.AppLink;
                    result.setAttribution(attr);

                    DeepLinkConfigVO vo = new DeepLinkConfigVO();
                    vo.vcmId = DigitParser.INSTANCE.parseDigitsOrZero(linkInfo.getVcmId());
                    vo.todocode = linkInfo.getTodoCode();
                    vo.todocontent = linkInfo.getTodoContent();
                    vo.extra = linkInfo.getExtraStr();

                    result.setDeepLinkConfigVO(vo);
                    MediaSourceManager.getInstance().onResult(result);
                }
            }
        });
    }

    public static void registerLinkListener() {
        QuLinkManager.Companion.getInstance().setLinkListener(new IQuLinkListener() {
            @Override
            public void onEvent(@NonNull String s, @NonNull HashMap<String, String> hashMap) {
                // Events are dropped while MediaSourceManager has no listener set.
                if (MediaSourceManager.getInstance().listener == null) {
                    return;
                }
                MediaSourceManager.getInstance().listener.onEvent(s, hashMap);
            }
        });
    }
}
