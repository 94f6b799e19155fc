/*
 * Turns view clicks into an Observable and throttles them before handing each view to a callback.
 * clicks wraps the view in ViewClickObservable, whose subscribe installs the click listener and
 * removes it again on disposal. The throttle helpers subscribe one throttled stream per view, and
 * subscribing must happen on the main thread because subscribe checks the looper first.
 */
package com.valmenix.zoo.base.utils;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 防抖工具类
 * Rx操作View的工具类
 *
 */
public class RxViewUtil {
    /**
     * Window used by throttleDefaultClicks; for clicks at 0, 400 and 1200 ms, throttleFirst passes
     * 0 and 1200 and drops 400.
     */
    public static final int DEFAULT_THROTTLE_MILLIS = 1000;

    @CheckResult
    @NonNull
    public static Observable<View> clicks(@NonNull View view) {
        //noinspection ConstantConditions
        requireNonNull(view, "view == null");
        // ViewClickObservable.subscribe runs once per subscriber, and each run replaces the view's
        // single click listener, so a second subscriber takes over from the first.
        return Observable.create(new ViewClickObservable(view));
    }

    /**
     * Returns its argument so the check can be used inline.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    @SuppressLint("CheckResult")
    public static void throttleClicks(final RxClickAction<View> clickAction, long timeMills, @NonNull View... target) {
        // Each view gets its own throttled stream, so a click on one view does not block clicks on
        // another within the window.
        for (View view : target) {
            clicks(view)
                    .throttleFirst(timeMills, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<View>() {
                        @Override
                        public void accept(@NonNull View view) throws Exception {
                            // A null action still installs the listener, so clicks are tracked but
                            // nothing else runs.
                            if (clickAction != null) {
                                clickAction.accept(view);
                            }
                        }
                    });
        }
    }

    @SuppressLint("CheckResult")
    public static void throttleDefaultClicks(final RxClickAction<View> clickAction, @NonNull View... target) {
        for (View view : target) {
            clicks(view)
                    .throttleFirst(DEFAULT_THROTTLE_MILLIS, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<View>() {
                        @Override
                        public void accept(@NonNull View view) throws Exception {
                            if (clickAction != null) {
                                clickAction.accept(view);
                            }
                        }
                    });
        }
    }

    public static class ViewClickObservable implements ObservableOnSubscribe<View> {
        public View view;

        public ViewClickObservable(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(@NonNull final ObservableEmitter<View> emitter) throws Exception {
            // Off the main thread this fails the subscription with IllegalStateException before
            // any listener is set.
            assertMainThread();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!emitter.isDisposed()) {
                        // Emits the stored view, which is the one the listener was set on.
                        emitter.onNext(view);
                    }
                    // Tracking runs for every click while the listener is set on the view.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            view.setOnClickListener(listener);
            // On disposal the view's listener is set to null, clearing whatever listener it holds
            // at that time.
            emitter.setCancellable(new Cancellable() {
                @Override
                public void cancel() throws Exception {
                    view.setOnClickListener(null);
                }
            });
        }
    }

    public static final void assertMainThread() {
        checkMainThread();
    }

    public static void checkMainThread() {
        // A thread without a looper gives null from myLooper, so it also fails this check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(
                    "Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

    /**
     * Callback for the throttle helpers, which pass it the clicked view.
     */
    public interface RxClickAction<V> {

        void accept(V v);
    }

}
