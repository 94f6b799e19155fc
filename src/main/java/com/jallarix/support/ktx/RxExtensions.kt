/*
 * Kotlin extension functions for the RxJava 2 Completable, Flowable, Maybe, Observable and Single
 * types. They fix a scheduler (the io pool or the Android main thread), a time unit for timeout
 * and delay, or a pair of callbacks for subscribe. Each operator wrapper returns the new
 * upstream-wrapped stream, so calls chain. Order matters as in plain RxJava: subscribeOn moves the
 * subscription upstream wherever it sits, while observeOn only moves the signals that come after
 * it.
 */
package com.jallarix.support.ktx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

// scheduler

fun Completable.subscribeOnIOThread(): Completable = subscribeOn(Schedulers.io())

/**
 * Subscription work of the Completable runs on the main looper, so blocking work in it stalls the
 * UI thread.
 */
fun Completable.subscribeOnMainThread(): Completable = subscribeOn(AndroidSchedulers.mainThread())

fun Completable.observeOnIOThread(): Completable = observeOn(Schedulers.io())

fun Completable.observeOnMainThread(): Completable = observeOn(AndroidSchedulers.mainThread())

// timeout

fun Completable.timeoutMilliSeconds(time: Long) = timeout(time, TimeUnit.MILLISECONDS)

/**
 * No terminal event within the given seconds ends the chain with a TimeoutException; for example,
 * timeoutSeconds(5) equals timeout(5, TimeUnit.SECONDS).
 */
fun Completable.timeoutSeconds(time: Long) = timeout(time, TimeUnit.SECONDS)

// delay

fun Completable.delayMilliSeconds(time: Long) = delay(time, TimeUnit.MILLISECONDS)

fun Completable.delaySeconds(time: Long) = delay(time, TimeUnit.SECONDS)

// subscribe without exception

fun Completable.subscribeIgnoreError(onError: (Throwable) -> Unit = {}, onSuccess: () -> Unit = {}): Disposable =
        subscribe(onSuccess, onError)

fun <T> Flowable<T>.timeoutMilliSeconds(time: Long) =
        timeout(time, TimeUnit.MILLISECONDS)

/**
 * For Flowable and Observable the timeout applies to each gap between items, not to the whole
 * stream.
 */
fun <T> Flowable<T>.timeoutSeconds(time: Long) =
        timeout(time, TimeUnit.SECONDS)

/**
 * Items are shifted on the computation scheduler; errors are not delayed.
 */
fun <T> Flowable<T>.delayMilliSeconds(time: Long) =
        delay(time, TimeUnit.MILLISECONDS)

fun <T> Flowable<T>.delaySeconds(time: Long) =
        delay(time, TimeUnit.SECONDS)

/**
 * onSuccess runs once per item; completion calls neither callback.
 */
fun <T : Any> Flowable<T>.subscribeIgnoreError(onError: (Throwable) -> Unit = {}, onSuccess: (T) -> Unit = {}): Disposable =
        subscribe(onSuccess, onError)

fun <T> Maybe<T>.timeoutMilliSeconds(time: Long) =
        timeout(time, TimeUnit.MILLISECONDS)

fun <T> Maybe<T>.timeoutSeconds(time: Long) =
        timeout(time, TimeUnit.SECONDS)

fun <T> Maybe<T>.delayMilliSeconds(time: Long) =
        delay(time, TimeUnit.MILLISECONDS)

fun <T> Maybe<T>.delaySeconds(time: Long) =
        delay(time, TimeUnit.SECONDS)

/**
 * A Maybe that completes empty calls neither callback.
 */
fun <T : Any> Maybe<T>.subscribeIgnoreError(onError: (Throwable) -> Unit = {}, onSuccess: (T) -> Unit = {}): Disposable =
        subscribe(onSuccess, onError)

fun <T> Observable<T>.timeoutMilliSeconds(time: Long) =
        timeout(time, TimeUnit.MILLISECONDS)

fun <T> Observable<T>.timeoutSeconds(time: Long) =
        timeout(time, TimeUnit.SECONDS)

fun <T> Observable<T>.delayMilliSeconds(time: Long) =
        delay(time, TimeUnit.MILLISECONDS)

fun <T> Observable<T>.delaySeconds(time: Long) =
        delay(time, TimeUnit.SECONDS)

fun <T : Any> Observable<T>.subscribeIgnoreError(onError: (Throwable) -> Unit = {}, onSuccess: (T) -> Unit = {}): Disposable =
        subscribe(onSuccess, onError)

fun <T> Single<T>.timeoutMilliSeconds(time: Long) =
        timeout(time, TimeUnit.MILLISECONDS)

fun <T> Single<T>.timeoutSeconds(time: Long) =
        timeout(time, TimeUnit.SECONDS)

fun <T> Single<T>.delayMilliSeconds(time: Long) =
        delay(time, TimeUnit.MILLISECONDS)

fun <T> Single<T>.delaySeconds(time: Long) =
        delay(time, TimeUnit.SECONDS)

fun <T : Any> Single<T>.subscribeIgnoreError(onError: (Throwable) -> Unit = {}, onSuccess: (T) -> Unit = {}): Disposable =
        subscribe(onSuccess, onError)

/**
 * Forwards only items from target into this subject: completion of target leaves the subject open,
 * and with no error consumer an error from target is not passed to the subject. Keep the returned
 * Disposable to stop the forwarding.
 */
fun <T : Any> Subject<T>.toSubscribe(target: Observable<T>): Disposable =
        target.subscribe {
            // Runs on whatever thread target emits on, so the subject's observers see items on
            // that thread.
            onNext(it)
        }

fun <T> Flowable<T>.subscribeOnIOThread(): Flowable<T> =
        subscribeOn(Schedulers.io())

fun <T> Flowable<T>.subscribeOnMainThread(): Flowable<T> =
        subscribeOn(AndroidSchedulers.mainThread())

/**
 * observeOn without a buffer size uses RxJava's default prefetch for Flowable backpressure.
 */
fun <T> Flowable<T>.observeOnIOThread() =
        observeOn(Schedulers.io())

fun <T> Flowable<T>.observeOnMainThread() =
        observeOn(AndroidSchedulers.mainThread())

fun <T> Maybe<T>.subscribeOnIOThread(): Maybe<T> =
        subscribeOn(Schedulers.io())

fun <T> Maybe<T>.subscribeOnMainThread(): Maybe<T> =
        subscribeOn(AndroidSchedulers.mainThread())

fun <T> Maybe<T>.observeOnIOThread(): Maybe<T> =
        observeOn(Schedulers.io())

fun <T> Maybe<T>.observeOnMainThread(): Maybe<T> =
        observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.subscribeOnIOThread() =
        subscribeOn(Schedulers.io())

fun <T> Observable<T>.subscribeOnMainThread() =
        subscribeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.observeOnIOThread() =
        observeOn(Schedulers.io())

fun <T> Observable<T>.observeOnMainThread() =
        observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.subscribeOnIOThread(): Single<T> =
        subscribeOn(Schedulers.io())

fun <T> Single<T>.subscribeOnMainThread(): Single<T> =
        subscribeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.observeOnIOThread(): Single<T> =
        observeOn(Schedulers.io())

fun <T> Single<T>.observeOnMainThread(): Single<T> =
        observeOn(AndroidSchedulers.mainThread())

/**
 * Drops the Disposable: the subscription keeps running and cannot be cancelled through this
 * reference.
 */
fun Disposable.ignoreCheckResult() = doNothing()

fun doNothing() {}
