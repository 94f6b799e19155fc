/*
 * Wraps an RxJava Observable with a two-level cache keyed by CacheModel.cacheKey: an in-process
 * ConcurrentHashMap and a FileCache on internal storage. fetchWithCache uses the strategy,
 * connectivity and the entry's last write time in the http cache to decide whether to answer from
 * memory, from disk or from the network. Each network item is written to memory and then to disk,
 * and the disk write records the timestamp that later freshness checks compare against cacheTime.
 * Disk reads copy their result back into memory.
 */
package app.cache

import android.accounts.NetworkErrorException

import com.dordeno.mobile.component.filecache.FileCache
import com.dordeno.mobile.component.utils.DigestUtils
import com.dordeno.mobile.component.utils.NetworkUtils
import com.dordeno.mobile.platform.cache.CacheStrategy
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore

import io.reactivex.Observable

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * memoryCache lives for the whole process, and nothing here removes entries from it.
 */
object CacheManager {

    // 本地缓存目录
    private const val CACHE_DIR = "config/cache"

    // 进程内的内存缓存
    private val memoryCache = ConcurrentHashMap<String, Any>()

    /**
     * 以缓存为核心的请求封装：
     * 1. 根据缓存策略决定是否读取内存/磁盘；
     * 2. 缓存未过期时直接返回本地数据；
     * 3. 缓存过期且有网络时执行网络请求，成功后写入内存与磁盘缓存；
     * 4. 无网络时仅在 NO_NETWORK_NOT_EXPIRE 策略下读取本地缓存，否则返回 NetworkErrorException。
     *
     * @param T 数据类型
     * @param cacheModel 定义缓存键、过期时间、存储路径等配置，为 null 时直接请求网络
     * @return 网络数据或本地缓存数据
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> Observable<T>.fetchWithCache(
        cacheModel: CacheModel<T>?
    ): Observable<T> {
        // 记录每个缓存的最后一次写入时间
        val httpCache = DordeNoHttpCore.getDordeNoHttpCache()
        // With no model, the network result is returned uncached; with REFRESH, cached values are
        // not read, but each network item is still stored.
        if (cacheModel == null || cacheModel.strategy == CacheStrategy.REFRESH) {
            return wrapNetworkObservable(this, httpCache, cacheModel)
        }
        val cacheKey = cacheModel.cacheKey
        val memoryValue = memoryCache[cacheKey]
        // 优先读取内存缓存，匹配缓存策略
        if (cacheModel.strategy != CacheStrategy.SKIP_MEMORY && memoryValue != null &&
            System.currentTimeMillis() - httpCache.getTime(cacheKey) < cacheModel.cacheTime
        ) {
            // A memory hit is returned only while it has not expired. The unchecked cast holds only while each
            // cacheKey is always used with the same T.
            return Observable.just(memoryValue as T)
        }
        val last = httpCache.getTime(cacheKey) // 最后一次本地缓存时间戳

        val diff = System.currentTimeMillis() - last // 计算缓存时长
        // With the default cacheTime of 1,800,000 ms, an entry written 600,000 ms ago is fresh and
        // is read from disk; at a diff of 1,800,000 or more it counts as expired.
        return if (diff >= cacheModel.cacheTime) {
            // Expired entries go to the network when connected; offline, only
            // NO_NETWORK_NOT_EXPIRE falls back to the stale disk copy, and every other strategy
            // gets a NetworkErrorException.
            if (NetworkUtils.isConnected(false)) {
                // 缓存过期且有网络，则结合网络结果更新缓存
                wrapNetworkObservable(this, httpCache, cacheModel)
            } else {
                // 缓存过期且无网络，按策略尝试读旧缓存
                if (!NetworkUtils.isConnected(false) &&
                    cacheModel.strategy == CacheStrategy.NO_NETWORK_NOT_EXPIRE
                ) {
                    loadFromDisk(cacheModel)
                } else {
                    Observable.error(NetworkErrorException("no network"))
                }
            }
        } else {
            loadFromDisk(cacheModel)
        }
    }

    /**
     * 将本地读取的数据写入内存缓存。
     */
    private fun <T : Any> putMemoryCache(cacheModel: CacheModel<T>, value: T?) {
        if (value != null) {
            memoryCache[cacheModel.cacheKey] = value
        }
    }

    private fun <T : Any> buildFileCache(cacheModel: CacheModel<T>): FileCache<T> {
        // The file name is the MD5 of cacheKey under config/cache, or config/cache/user when
        // cachePath is "user"; a blank cachePath adds no subdirectory.
        val encodeKey = DigestUtils.md5(cacheModel.cacheKey)
        val fileBuilder = FileCache.Builder(DordeNoHttpCore.getHttpContext(),
            encodeKey,
            cacheModel.clazz).setCacheDir(
            FileCache.PathType.Inner, "$CACHE_DIR${
                if (cacheModel.cachePath.isNotBlank()) File.separator + cacheModel.cachePath else ""
            }"
        )
        return if (cacheModel.compress) {
            fileBuilder.enableCompress().build()
        } else {
            fileBuilder.build()
        }
    }

    private fun <T : Any> loadFromDisk(cacheModel: CacheModel<T>): Observable<T> {
        // doOnError only observes, so a disk read failure still reaches the subscriber.
        return buildFileCache(cacheModel).cache.doOnNext { data ->
            putMemoryCache(cacheModel, data) // 本地命中后同步回灌内存
        }.doOnError { throwable ->
            ignoreError(throwable)
        }
    }

    private fun <T : Any> wrapNetworkObservable(
        networkObservable: Observable<T>,
        httpCache: UrlInfoCache,
        cacheModel: CacheModel<T>?
    ): Observable<T> {
        // Each emitted item is cached as a side effect, and errors pass through unchanged.
        return networkObservable.doOnNext { data ->
            cacheNetworkResult(cacheModel, httpCache, data) // 成功写缓存
        }.doOnError { throwable ->
            ignoreErrorQuietly(throwable)
        }
    }

    private fun <T : Any> cacheNetworkResult(
        cacheModel: CacheModel<T>?,
        httpCache: UrlInfoCache,
        data: T?
    ) {
        // A null model stores nothing.
        if (data == null || cacheModel == null) {
            return
        }

        val cacheKey = cacheModel.cacheKey

        // 最新结果先写内存，再写磁盘
        memoryCache[cacheKey] = data
        writeDiskCache(cacheModel, httpCache, data)
    }

    private fun <T : Any> writeDiskCache(
        cacheModel: CacheModel<T>,
        httpCache: UrlInfoCache,
        data: T?
    ) {
        if (data == null) {
            return
        }
        // The timestamp is updated only after saveCache returns, so a save that throws leaves the
        // old time in place.
        buildFileCache(cacheModel).saveCache(data)
        httpCache.updateTime(cacheModel.cacheKey) // 更新最后写入的时间戳
    }

    private fun ignoreError(throwable: Throwable) {
        // 磁盘读取异常不做处理
    }

    private fun ignoreErrorQuietly(throwable: Throwable) {
        // 网络请求异常不做处理
    }
}
