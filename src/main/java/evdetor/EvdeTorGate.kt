/*
 * Holds network requests made while the app is in the background and runs them once it returns to
 * the foreground. applyCache and applyForegroundSingle wrap a request so that each subscription
 * goes through enqueueObservable or enqueueSingle, which either dispatch it at once or put it in
 * pendingRequests. The volatile foregroundActive flag decides which, and only the lifecycle
 * observer that start installs writes it. The flag starts false, so requests queue until that
 * observer reports a foreground switch. drainPending then empties the queue through dispatch,
 * whose forwarders pass every event on to the caller's emitter.
 */
package evdetor

import androidx.lifecycle.ProcessLifecycleOwner
import app.cache.CacheManager
import app.cache.CacheModel
import com.dordeno.mobile.platform.httpcore.BaseResponse
import com.dordeno.mobile.platform.lifecycle.EvdeTorObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 前台请求门控实现。
 *
 * 内部通过 [EvdeTorObserver] 监听前后台，业务侧只需调用 [cacheObservable]/[cacheSingle]
 * 即可自动获得请求暂停/恢复能力。
 */
class EvdeTorGate {

    /** 标记当前是否处于前台，后台执行时所有新请求将进入等待队列。 */
    @Volatile
    private var foregroundActive: Boolean = false

    /**
     * 等待在前台恢复后重新执行的请求队列。
     * 采用线程安全的 [ConcurrentLinkedQueue]，避免在后台并发入队时丢失请求。
     *  */
    private val pendingRequests =
        ConcurrentLinkedQueue<EmitterWrapper<*>>()

    /**
     * 请求包装器，统一保存 Observable 与 Single 两条执行链的数据源与下游 Emitter。
     */
    data class EmitterWrapper<T : BaseResponse>(
        val observablePair: Pair<ObservableEmitter<T>, Observable<T>>? = null,
        val singlePair: Pair<SingleEmitter<T>, Single<T>>? = null
    )

    /**
     * 封装请求的附加参数，配合 [CacheModel] 支持缓存与前台语义。
     *
     * @param registerForeground 默认为 true，表示请求会自动接入前台调度逻辑；
     *                           若不希望被调度，可显式设为 false。
     * @param cacheModel 当需要使用缓存能力时可传入，内部直接委托给 [CacheManager] 处理缓存。
     */
    data class RequestModel<T> @JvmOverloads constructor(
        val registerForeground: Boolean = true,
        val cacheModel: CacheModel<T>? = null
    )

    /** 前台状态下直接转发请求结果到业务侧 Emitter。 */
    private class ObservableForwarder<T : BaseResponse>(
        private val wrapper: EmitterWrapper<T>
    ) : Observer<T> {
        override fun onSubscribe(d: Disposable) {
            // Linking the upstream disposable to the emitter means that disposing the caller's
            // subscription cancels the request. If the caller disposed while the request was still
            // queued, RxJava's emitter disposes d right away.
            wrapper.observablePair!!.first.setDisposable(d)
        }

        override fun onNext(t: T) {
            // dispatch builds this forwarder only when observablePair is set, so the !! here and
            // in the methods below holds.
            wrapper.observablePair!!.first.onNext(t)
        }

        override fun onError(e: Throwable) {
            wrapper.observablePair!!.first.onError(e)
        }

        override fun onComplete() {
            wrapper.observablePair!!.first.onComplete()
        }
    }

    /** 前台状态下直接转发请求结果到业务侧 Emitter。 */
    private class SingleForwarder<T : BaseResponse>(
        private val wrapper: EmitterWrapper<T>
    ) : SingleObserver<T> {
        override fun onSubscribe(d: Disposable) {
            // This links the disposable the same way as the Observable forwarder, so a Single
            // disposed while waiting is cancelled as soon as it is dispatched.
            wrapper.singlePair!!.first.setDisposable(d)
        }

        override fun onSuccess(t: T) {
            wrapper.singlePair!!.first.onSuccess(t)
        }

        override fun onError(e: Throwable) {
            wrapper.singlePair!!.first.onError(e)
        }
    }

    /**
     * 初始化运行入口：挂载主线程观察者以感知应用的前后台切换。
     */
    fun start() {
        // Lifecycle observers must be added on the main thread, which is why start can be called
        // from any thread. Until this runs, foregroundActive stays false and requests queue.
        AndroidSchedulers.mainThread().scheduleDirect {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : EvdeTorObserver() {
                override fun onAppForeground() {
                    // The flag is set before draining, so a request arriving on another thread
                    // during the drain is dispatched directly instead of waiting.
                    foregroundActive = true
                    drainPending()
                }

                override fun onAppBackground() {
                    // Only later subscriptions are held back; requests already dispatched keep
                    // running.
                    foregroundActive = false
                }
            })
        }
    }

    /**
     * 统一封装 `postSubscribe` 逻辑，供 Observable / Single 共用。
     * 每次订阅时都会重新决定是否加入队列或立即执行。
     */
    private fun <T : BaseResponse> Observable<T>.postSubscribe(): Observable<T> {
        val source = this
        // The lambda runs on each subscription, so re-subscribing to the result makes a fresh gate
        // decision and a fresh subscription to source.
        return Observable.create { emitter ->
            enqueueObservable(emitter, source)
        }
    }

    private fun <T : BaseResponse> Single<T>.postSubscribe(): Single<T> {
        val source = this
        return Single.create { emitter ->
            enqueueSingle(emitter, source)
        }
    }

    /**
     * 将实际执行逻辑转换为 Observable 版本，并在需要时延迟到前台，再交由 [CacheManager] 处理缓存。
     */
    fun <T : BaseResponse> applyCache(
        requestObservable: Observable<T>,
        requestModel: RequestModel<T>? = RequestModel()
    ): Observable<T> {
        // A null model bypasses both the gate and CacheManager.
        requestModel ?: return requestObservable

        val rxRequest =
            if (requestModel.registerForeground) requestObservable.postSubscribe() else requestObservable
        // with(CacheManager) brings fetchWithCache into scope. It is applied to the gated request,
        // so the cache layer sits outside the gate.
        return with(CacheManager) { rxRequest.fetchWithCache(requestModel.cacheModel) }
    }

    /**
     * Single 版本的统一封装。
     */
    fun <T : BaseResponse> applyForegroundSingle(
        requestSingle: Single<T>,
        registerForeground: Boolean = true
    ): Single<T> {
        // Unlike applyCache, this path has no cache step.
        return if (registerForeground) {
            requestSingle.postSubscribe()
        } else requestSingle
    }

    /**
     * 处理 Observable 请求入队：
     * - 后台：封装成闭包并加入队列，等待前台再调用。
     * - 前台：直接订阅。
     */
    private fun <T : BaseResponse> enqueueObservable(
        emitter: ObservableEmitter<T>,
        requestObservable: Observable<T>
    ) {
        if (!foregroundActive) {
            // The emitter is stored with its source, and nothing subscribes to the source until
            // the queue is drained: by onAppForeground, or below if that drain already ran.
            pendingRequests += EmitterWrapper(
                observablePair = emitter to Observable.just(true)
                    .flatMap { requestObservable }
            )
            // Example: a thread reads false, then the main thread sets true and drains an empty
            // queue, and only then does the thread add its wrapper. This second read sends the
            // request out now instead of at the next foreground switch.
            if (foregroundActive) drainPending()
        } else {
            dispatch(EmitterWrapper(observablePair = emitter to requestObservable))
        }
    }

    /**
     * 处理 Single 请求入队：
     * - 逻辑与 Observable 版本一致，只是用 Single 链路传递结果。
     */
    private fun <T : BaseResponse> enqueueSingle(
        emitter: SingleEmitter<T>,
        requestSingle: Single<T>
    ) {
        if (!foregroundActive) {
            pendingRequests += EmitterWrapper(
                singlePair = emitter to Single.just(true)
                    .flatMap { requestSingle }
            )
            // This is the same recheck as in enqueueObservable.
            if (foregroundActive) drainPending()
        } else {
            dispatch(EmitterWrapper(singlePair = emitter to requestSingle))
        }
    }

    /**
     * 依次取出堆积的请求并交由 dispatch，直到队列清空。Runs on the foreground switch, and again for a
     * request queued after that drain had already finished.
     */
    private fun drainPending() {
        while (true) {
            // poll is atomic, so when a foreground drain and a recheck drain run at the same time,
            // each wrapper is taken by exactly one of them.
            val wrapper = pendingRequests.poll() ?: break
            try {
                // An exception thrown while subscribing is swallowed so that the remaining queued
                // requests are still dispatched.
                dispatch(wrapper)
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * 统一调度入口：订阅包装器中的数据源，并把结果转发给对应的业务侧 Emitter。
     */
    private fun <T: BaseResponse> dispatch(
        wrapper: EmitterWrapper<T>,
    ) {
        // Every wrapper built in this class sets exactly one pair, so only one of these branches
        // runs per call.
        if (wrapper.observablePair != null) {
            wrapper.observablePair.second.subscribe(ObservableForwarder(wrapper))
        }
        if (wrapper.singlePair != null) {
            wrapper.singlePair.second.subscribe(SingleForwarder(wrapper))
        }
    }

    //----------- 对外接口 ----------
    /**
     * 统一封装 Observable 链路：后台自动排队、前台延迟执行，并支持缓存。
     */
    fun <T : BaseResponse> cacheObservable(
        requestObservable: Observable<T>
    ) = applyCache(requestObservable)

    /**
     * 统一封装 Single 链路。
     */
    fun <T : BaseResponse> cacheSingle(
        requestSingle: Single<T>
    ) = applyForegroundSingle(requestSingle)
}
