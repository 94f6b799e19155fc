/*
 * Calls a listener once per second on the Android main thread while running; start and stop may be
 * called repeatedly.
 */
package com.dordeno.xyvideoplayer.library;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class VideoPlayTimer {
    public Disposable subscription;
    public Observer<Long> observer = new Observer<Long>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Holds the handle of the latest subscription so stop can dispose it.
            subscription = d;
        }
        @Override
        public void onNext(Long aLong) {
            if (listener != null) {
                listener.onTick();
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };
    public Observable<Long> ticker;
    public interface VideoPlayTimerListener {
        void onTick();
    }

    public VideoPlayTimerListener listener;

    public VideoPlayTimer(VideoPlayTimerListener listener) {
        // The interval emits 0, 1, 2 and so on one second apart, the first after a full second;
        // nothing is subscribed until start.
        this.ticker = Observable.interval(1L, TimeUnit.SECONDS);
        this.listener = listener;
    }

    public void start() {
        // Any running subscription is disposed first, so a second start restarts the count instead
        // of running two tickers.
        stop();
        ticker.observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void stop() {
        // Does nothing if start was never called or the ticker is already disposed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
