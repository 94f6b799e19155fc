package app.support

import android.app.Application
import app.cache.CacheManager
import app.cache.UrlInfoCache
import backend.BackendStandIn
import host.PlayerHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app config (efficacy) as the start asks for it: kept five minutes, then asked again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportCachedQueriesTest {

    private val backend = BackendStandIn.shared()
    private val path = "api/rest/support/efficacy/v2/queryEfficacy"

    private fun fetch() = SupportCachedQueries.queryEfficacyWithRegisterTime("US", "en", 1, null, true, false, true, 1234L)
        .blockingFirst().data.efficacyList.toString()

    /** [minutes] pass for the times the HTTP core keeps with its cached answers. */
    private fun pass(minutes: Long) {
        for (kept in UrlInfoCache.prefCache.values) {
            kept.setLong(UrlInfoCache.KEY_TIME, kept.getLong(UrlInfoCache.KEY_TIME, 0L) - minutes * 60_000)
        }
    }

    /** The process ends: what it held in memory is gone, the disk copy and its time stay. */
    private fun restart() {
        val memory = CacheManager::class.java.getDeclaredField("memoryCache").apply { isAccessible = true }
        (memory.get(null) as MutableMap<*, *>).clear()
    }

    /** What a case kept, in memory and on disk, does not answer for the next case. */
    @After
    fun forget() {
        restart()
        pass(10)
    }

    @Test
    fun theConfigIsKeptFiveMinutesThenAskedForAgain() {
        PlayerHost.start()
        backend.appConfig.put("newSubscribe", 1)
        assertEquals(true, fetch().contains("\"newSubscribe\":1"))
        val asked = backend.calls(path).size

        // the server's config changes; within five minutes the kept one answers, from memory and,
        // after a restart, from disk
        backend.appConfig.put("newSubscribe", 2)
        assertEquals(true, fetch().contains("\"newSubscribe\":1"))
        restart()
        pass(4)
        assertEquals(true, fetch().contains("\"newSubscribe\":1"))
        assertEquals(asked, backend.calls(path).size)

        // five minutes after it was kept, a restarted app asks the server again
        restart()
        pass(1)
        assertEquals(true, fetch().contains("\"newSubscribe\":2"))
        assertEquals(asked + 1, backend.calls(path).size)
    }

    @Test
    fun aRunningAppAsksAgainFiveMinutesAfterTheConfigWasKept() {
        PlayerHost.start()
        backend.appConfig.put("newSubscribe", 3)
        assertEquals(true, fetch().contains("\"newSubscribe\":3"))
        val asked = backend.calls(path).size

        // without a restart, the copy in memory expires with the one on disk
        backend.appConfig.put("newSubscribe", 4)
        pass(5)
        assertEquals(true, fetch().contains("\"newSubscribe\":4"))
        assertEquals(asked + 1, backend.calls(path).size)
    }
}
