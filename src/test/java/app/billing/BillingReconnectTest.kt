/*
 * Pins the reconnect schedule of BillingApiImpl against StandInPlayStore, timed on Robolectric's
 * paused main looper. Setup first fails with SERVICE_UNAVAILABLE and later succeeds. onConnected
 * counts each attempt, and finished records each outcome the listener is told, so advancing the
 * looper by exact durations locates every retry.
 */
package app.billing

import android.app.Application
import android.os.Looper
import app.billing2.BillingApiImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.StandInPlayStore
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingConnectionListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingReconnectTest {

    @Test
    fun aFailedConnectionIsRetriedWithADoublingDelayUntilItSucceeds() {
        StandInPlayStore.resetForTest()
        StandInPlayStore.setSetupResponseForTest(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
        var attempts = 0
        val finished = mutableListOf<Boolean>()
        BillingApiImpl(RuntimeEnvironment.getApplication(), object : BillingConnectionListener {
            override fun onConnected() { attempts++ }
            override fun onDisconnected() {}
            override fun onConnectionFinished(success: Boolean, message: String?) { finished.add(success) }
        }, PurchasesUpdatedListener { _, _ -> })
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        assertEquals(1, attempts)
        // The first retry comes 1 s after the first attempt: 999 ms falls one short, and the next
        // 1 ms brings attempt 2.
        looper.idleFor(Duration.ofMillis(999))
        assertEquals(1, attempts)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(2, attempts)
        looper.idleFor(Duration.ofSeconds(2))
        // The waits double to 2 s and then 4 s, bringing attempts 3 and 4. Only the fourth failure
        // reaches the listener.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(4, attempts)
        // the first three failures stay quiet; from the fourth on the listener hears of them
        assertEquals(listOf(false), finished)
        StandInPlayStore.setSetupResponseForTest(BillingClient.BillingResponseCode.OK)
        // The next wait is 8 s: 7,999 ms falls one short. The extra millisecond brings the fifth
        // attempt, which succeeds and is reported as true.
        looper.idleFor(Duration.ofMillis(7_999))
        assertEquals(4, attempts)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(5, attempts)
        assertEquals(listOf(false, true), finished)
    }
}
