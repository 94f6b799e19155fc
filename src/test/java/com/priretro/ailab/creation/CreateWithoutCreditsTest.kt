/*
 * Checks that a description whose commit the device's credits don't cover makes the description
 * page start the subscription activity with a from extra of FROM_DESCRIBE. No task may be made and
 * no credit spent. The test opens home and waits for the page and the device login. It then sets
 * the device's credits on the shared backend to 1, types a description and taps create. Last, it
 * drains every activity the application started until one carries that extra.
 */
package com.priretro.ailab.creation

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import backend.BackendStandIn
import com.priretro.ailab.HomeActivity
import com.priretro.ailab.creation.child.DesFragment
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.valmenix.module_edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.UserSession

/**
 * A commit the device's credits don't cover: the page opens the subscription page (a class of its
 * own: the router keeps the first test's application for the whole process).
 */
@RunWith(RobolectricTestRunner::class)
class CreateWithoutCreditsTest {

    private val backend = BackendStandIn.shared()

    private fun await(what: String, condition: () -> Boolean) = host.await(what, 20_000, condition)

    private fun find(fm: FragmentManager) = host.findShown(DesFragment::class.java, fm)

    @Test
    fun aCommitTheCreditsDoNotCoverOpensTheSubscriptionPage() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var page: DesFragment? = null
        await("the description page") { find(home.supportFragmentManager)?.also { page = it } != null }
        await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        // One credit, fewer than the 2 a song takes in the other create tests, so the commit is
        // refused.
        backend.credits[UserSession.getDeviceUserInfo()!!.deviceId] = 1
        val view = page!!.requireView()
        view.findViewById<EditText>(R.id.editDescribe).setText("a song about nothing much")
        view.findViewById<View>(R.id.viewCreate).performClick()

        // refused for its credits, the task is not made and the page opens the paywall from describe
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Started intents are kept across polls because nextStartedActivity removes each one it
        // returns, so an intent seen in an earlier round would otherwise be lost.
        val opened = mutableListOf<Intent>()
        await("the subscription page from describe") {
            // generateSequence stops at the first null, which is when no started activity is left.
            generateSequence { app.nextStartedActivity }.toCollection(opened)
            opened.any { it.getIntExtra("from", -1) == BasePaymentActivity.FROM_DESCRIBE }
        }
        // No backend task's request holds the typed text.
        assertTrue(backend.tasks.values.none { it.getJSONObject("request").optString("events").contains("a song about nothing much") })
        assertEquals(1, backend.credits[UserSession.getDeviceUserInfo()!!.deviceId])
        // The mask is hidden again, leaving the form usable.
        assertEquals(View.GONE, view.findViewById<View>(R.id.viewMask).visibility)
        home.finish()
    }
}
