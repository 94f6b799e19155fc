/*
 * A process-wide singleton that holds attribution state and runs the startup sequence. init spawns
 * a thread for doInit, which builds MediaSourcePrefs and reports the install type. doInit then
 * moves the static state from unInit to Sleep if a source report was uploaded in an earlier run,
 * or to inited otherwise. startWork starts the sources and periodic workers only from inited,
 * moving the state to Working. report sends one source report per process through DrcReportApi and
 * passes any deep-link answer to onResult, which settles the attribution and forwards results to
 * the listener.
 */
package app.event;

import static app.event.MediaSource.TAG;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.mediasource.WorkState;
import com.dordeno.mobile.platform.mediasource.XYMediaSourceListener;
import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.dordeno.mobile.platform.mediasource.model.AttributionResult;
import com.dordeno.mobile.platform.mediasource.model.From;
import com.dordeno.mobile.platform.mediasource.version.InstallVersion;
import com.dordeno.mobile.platform.mediasource.version._MediaSourceInfo;
import com.dordeno.mobile.platform.report.api.model.ReportSourceResponse;

import app.analytics3.MediaSourceReporter;
import app.base.PeriodicWorker;
import app.link3.ShareSourceInfo;
import api.DrcReportApi;
import device.SdkBridge;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mediasource.AppsFlyerPushReporter;
import mediasource.DeepLinkHelper;
import mediasource.FacebookMediaSource;
import mediasource.GooglePlayReferrer;
import mediasource.HuaweiReferrerSource;
import mediasource.MediaSourceServer;
import mediasource.TikTokMediaSource;
import mediasource.TiktokAttribution;
import mediasource.UacReporter;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 推广渠道接入数据
 * 作用：归因数据整合（整合FB获取的归因渠道、google返回的参数整合为事件来源，上报）
 */
public class MediaSourceManager {
    /**
     * Captured when the class is loaded, not when init runs.
     */
    public static final long startTime = System.currentTimeMillis();
    /**
     * Makes the body of report run at most once per process.
     */
    public static AtomicBoolean reported = new AtomicBoolean(false);
    /**
     * Goes from unInit to initing while doInit runs, then to Sleep or inited, and to Working once
     * startWork acts.
     */
    public static WorkState state = WorkState.unInit;
    public static MediaSourceManager instance;
    /**
     * Read by startWork. MediaSource.setEnabled changes it.
     */
    public static boolean enabled = true;

    public XYMediaSourceListener listener;
    public MediaSourceServer reporter;
    public MediaSourcePrefs prefs;

    /**
     * Taken from the isGL flag passed to init. The listener callbacks in notifyEvent and onResult
     * fire only when this is true, and isReady returns it.
     */
    public boolean listenerEnabled = false;
    /**
     * Holds the request built for the report, so the response and error handlers can log it.
     */
    private JSONObject reportData = null;
    public Attribution attribution = Attribution.ORGANIC;

    public static MediaSourceManager getInstance() {
        if (instance == null) {
            synchronized (MediaSourceManager.class) {
                if (instance == null) {
                    instance = new MediaSourceManager();
                }
            }
        }
        return instance;
    }

    private void doInit(Context appContext, boolean isGL, XYMediaSourceListener sourceListener) {
        // Only the first doInit proceeds. Later calls see initing or a later state and return.
        if (state != WorkState.unInit) {
            return;
        }
        state = WorkState.initing;
        this.listenerEnabled = isGL;
        prefs = new MediaSourcePrefs(appContext);
        MediaSourceReporter.setListener(sourceListener);
        listener = sourceListener;

        DeepLinkHelper.registerLinkListener();

        InstallVersion data = new InstallVersion(appContext);
        _MediaSourceInfo type = data.getInstallType();

        MediaSourceReporter.reportInstallType(type);

        boolean uploaded = prefs.isUploaded();

        // Seeds the tiktok-reported flag from the uploaded flag only when that key has never been
        // written. Later runs keep whatever value is stored.
        if (!prefs.hasTiktokRecord()) {
            prefs.setTiktokReported(uploaded);
        }

        // An install that has already uploaded stays in Sleep. The startWork call below then does
        // nothing, and report returns early.
        if (uploaded) {
            state = WorkState.Sleep;
        } else {
            state = WorkState.inited;
        }
        startWork(appContext);
    }

    /**
     * Priority order: the value held by mediasource.MediaSourceManager when it has one, then the
     * value stored in prefs. ORGANIC is used while doInit has not yet created prefs. The chosen
     * value is also cached in the attribution field.
     */
    public Attribution getAttribution() {
        if (mediasource.MediaSourceManager.hasMediaSource()) {
            attribution = mediasource.MediaSourceManager.getAttribution();
        } else if (prefs == null) {
            attribution = Attribution.ORGANIC;
        } else {
            attribution = prefs.getAttribution();
        }
        return attribution;
    }

    /**
     * Returns immediately, because doInit runs on a new thread named MediaSourceInit. The
     * synchronized modifier only covers starting that thread, not the setup itself.
     */
    public synchronized void init(Context appContext, boolean isGL, XYMediaSourceListener sourceListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInit(appContext, isGL, sourceListener);
            }
        }, "MediaSourceInit").start();
    }

    public void report() {
        // The flag is set before the state check. Only the first call in the process can ever
        // send, even when that call returns early because the state is not inited or Working.
        if (reported.getAndSet(true)) {
            return;
        }
        if (state != WorkState.inited && state != WorkState.Working) {
            return;
        }
        Log.d(TAG, "report");
        // Asks each source to retry its own pending report before the main report is built.
        FacebookMediaSource.INSTANCE.retryPendingReport();
        TiktokAttribution.INSTANCE.retryReport();
        TikTokMediaSource.INSTANCE.requestReport();
        GooglePlayReferrer.INSTANCE.retryReportSource();
        if (reporter != null) {
            reporter.resendSource();
        }
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
                    @Override
                    public void subscribe(@NotNull ObservableEmitter<JSONObject> e) throws Exception {
                        // Params are built on the io thread and kept in reportData, so onNext and
                        // onError can include them.
                        reportData = DrcReportApi.buildReportParams(null, null);
                        e.onNext(reportData);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .flatMap(new Function<JSONObject, ObservableSource<ReportSourceResponse>>() {
                    @Override
                    public ObservableSource<ReportSourceResponse> apply(@NotNull JSONObject jsonObject) throws Exception {
                        return DrcReportApi.postSourceReport(jsonObject);
                    }
                })
                .subscribe(new Observer<ReportSourceResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ReportSourceResponse reportSourceResponse) {
                        Log.d(TAG, "onSuccess reportSourceResponse = " + new Gson().toJson(reportSourceResponse));
                        try {
                            // Marks the install as uploaded, so the next doInit moves to Sleep. A
                            // failure while writing is swallowed, so the response is still
                            // handled.
                            prefs.markUploaded();
                        } catch (Throwable throwable) {
                        }
                        String content = reportData.toString();
                        MediaSourceReporter.reportDeeplinkInfo(reportSourceResponse.success, "Main", content, null);
                        // A deep-link answer becomes a Share result from SourceReport, carrying
                        // the request as its origin. It then goes through onResult like any other
                        // source.
                        if (reportSourceResponse.data != null && reportSourceResponse.data.deepLinkResponse != null) {
                            AttributionResult attributionResult = new AttributionResult();
                            attributionResult.setAttribution(Attribution.Share);
                            attributionResult.setFrom(From.SourceReport);
                            attributionResult.setOrigin(reportData.toString());
                            attributionResult.setDeepLinkConfigVO(reportSourceResponse.data.deepLinkResponse);
                            MediaSourceManager.getInstance().onResult(attributionResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError", e);
                        // reportData is still null if building the params threw before it was
                        // assigned.
                        String content = reportData == null ? null : reportData.toString();
                        MediaSourceReporter.reportDeeplinkInfo(false, "Main", content, e);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete");
                    }
                });
    }

    public void notifyEvent(ShareSourceInfo sourceInfo) {
        if (listener != null && listenerEnabled) {
            listener.onShareSource(sourceInfo);
        }
    }

    /**
     * An organic attribution is filled with the result's value. If the attribution was already
     * something else, the mismatch is reported and the result is dropped. Example: with Share
     * stored, a Share result passes on, while a result with another value reports both values and
     * returns.
     */
    public void onResult(@NonNull AttributionResult result) {
        if (attribution == Attribution.ORGANIC) {
            setAttribution(result.getAttribution());
        }
        if (attribution != result.getAttribution()) {
            MediaSourceReporter.reportDiffAttribution(attribution, result.getAttribution());
            return;
        }
        // When mediasource.MediaSourceManager already holds a media source, matching results are
        // neither reported nor passed to the listener.
        if (mediasource.MediaSourceManager.hasMediaSource()) {
            return;
        }

        MediaSourceReporter.reportReturnInfo(result);
        if (listener != null && listenerEnabled) {
            listener.onAttributionResult(result);
        }
    }

    /**
     * Writes through prefs, so prefs must already exist, which happens in doInit.
     */
    public void setAttribution(Attribution value) {
        this.attribution = value;
        prefs.saveAttribution(attribution);
    }

    public static long getStartTime() {
        return startTime;
    }

    public boolean isWorking() {
        return state == WorkState.Working;
    }

    public boolean isReady() {
        return listenerEnabled;
    }

    public void startWork(Context context) {
        // Acts only once: the state moves to Working, so a second call does nothing. So does a
        // call made from Sleep, before init, or while enabled is false.
        if (enabled && state == WorkState.inited) {
            state = WorkState.Working;
            SdkBridge.initOaid(context);
            // Receives the listener set in doInit, which is why doInit calls this only after
            // assigning it.
            mediasource.MediaSourceManager.init(context.getApplicationContext(), listener);
            FacebookMediaSource.INSTANCE.init(context);
            GooglePlayReferrer.INSTANCE.init(context);
            reporter = new MediaSourceServer(context);

            // Each periodic worker gets the same prefs before onStart. The MediaSourceServer kept
            // in reporter is one of them, so report can later call resendSource on it.
            List<PeriodicWorker> workers = new ArrayList<>();
            workers.add(new UacReporter(context));
            workers.add(new HuaweiReferrerSource(context));
            workers.add(new AppsFlyerPushReporter(context));
            workers.add(reporter);
            for (PeriodicWorker w : workers) {
                w.setSharedPref(prefs);
                w.onStart();
            }
            DeepLinkHelper.startDeepLinkLookup(context);
            // Firebase setup comes last, after the state is Working, which handleFirebaseIntent
            // requires.
            FirebaseSource.init();
        }
    }
}
