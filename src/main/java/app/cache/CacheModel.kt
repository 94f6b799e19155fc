package app.cache

import com.dordeno.mobile.platform.cache.CacheStrategy

/**
 * 缓存模型，描述单条数据的键、类型与策略。
 */
data class CacheModel<T> @JvmOverloads constructor(
    val cacheKey: String,
    val clazz: Class<T>,
    val cachePath: String = "",
    val cacheTime: Long = 30 * 60 * 1000L,
    val strategy: CacheStrategy = CacheStrategy.DEFAULT,
    val compress: Boolean = true
)
