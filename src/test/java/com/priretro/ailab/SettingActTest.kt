/*
 * Tests the settings screen: the pro label and the hidden device id, the pages its rows open,
 * restoring purchases against StandInPlayStore, and the language dialog. Each test builds a fresh
 * SettingAct through settings(), and tearDown resets StandInPlayStore so the purchase set in the
 * restore test doesn't carry over. Intents that were started are read from the activity's shadow,
 * and open dialogs are read as ShadowDialog's latest.
 */
package com.priretro.ailab

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.billing.BillingManager
import app.settings.SubscribePreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import com.priretro.ailab.dialog.LanguageDialog
import com.valmenix.zoo.base.dialog.LoadingDialog
import com.valmenix.module_edit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.UserSession
import com.valmenix.module_res.R as ResR

@RunWith(RobolectricTestRunner::class)
class SettingActTest {

    @After
    fun tearDown() {
        StandInPlayStore.resetForTest()
    }

    private fun settings() = Robolectric.buildActivity(SettingAct::class.java).setup().get()

    @Test
    fun anUnpaidUserIsOfferedProAndTenTapsShowTheDeviceIdToCopy() {
        // The device login finishes on its own time; the screen is built only once an id exists,
        // so the id shown later has a value to match.
        host.await("the device login") { UserSession.getDeviceUserInfo()?.deviceId != null }
        val activity = settings()
        assertEquals(activity.getString(ResR.string.rythmix_str_getPro),
            activity.findViewById<TextView>(R.id.tvVipShow).text.toString())
        val deviceInfo = activity.findViewById<View>(R.id.layoutDeviceInfo)
        val title = activity.findViewById<View>(R.id.go_setting)
        // Nine taps leave the device info hidden and the tenth shows it, so exactly ten taps are
        // needed.
        repeat(9) { title.performClick() }
        assertEquals(View.GONE, deviceInfo.visibility)
        assertFalse(activity.findViewById<View>(R.id.tvDeviceId).isShown)
        title.performClick()
        assertEquals(View.VISIBLE, deviceInfo.visibility)
        assertTrue(activity.findViewById<View>(R.id.ivCopy).isShown)
        val deviceId = UserSession.getDeviceUserInfo()!!.deviceId
        assertEquals(deviceId, activity.findViewById<TextView>(R.id.tvDeviceId).text.toString())
        // The copy icon puts the shown id on the system clipboard as the first item of the primary
        // clip.
        activity.findViewById<View>(R.id.ivCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(deviceId, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun thePolicyTermsFeedbackAndSubscriptionItemsOpenTheirPages() {
        val activity = settings()
        // Before tapping, checks that the row is visible, has a height above zero and has a first
        // child with text; then returns the intent the tap started.
        fun opened(id: Int): Intent {
            // a row a person can see and tap, with its word
            val row = activity.findViewById<android.view.ViewGroup>(id)
            assertTrue(row.isShown && row.height > 0 && (row.getChildAt(0) as TextView).text.isNotEmpty())
            row.performClick()
            return shadowOf(activity).nextStartedActivity
        }
        val policy = opened(R.id.btnPrivacyPolicy)
        assertEquals(Intent.ACTION_VIEW, policy.action)
        // The data string is passed as the failure message, so a mismatch shows the actual URL.
        assertTrue(policy.dataString, policy.dataString!!.startsWith("https://pages.example/web/h5template/fc50d246"))
        assertTrue(policy.dataString, policy.dataString!!.contains("language=en/"))
        assertTrue(opened(R.id.btnTermsOfUse).dataString!!.startsWith("https://pages.example/web/h5template/c5a8132e"))

        val mail = opened(R.id.btnFeedBack)
        // Feedback wraps the send intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.action)
        val send = mail.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(listOf("support@mail.example"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // A selector holding a mailto: URI limits the apps that can resolve the send to those that
        // handle mail links.
        assertEquals(Uri.parse("mailto:"), send.selector!!.data)

        val subscriptions = opened(R.id.btnCancelSub)
        assertEquals(Intent.ACTION_VIEW, subscriptions.action)
        assertEquals("https://play.google.com/store/account/subscriptions?sku=&package=" + activity.packageName,
            subscriptions.dataString)
    }

    @Test
    fun restoreSaysWhenNothingIsBoughtAndWhenTheUserIsSubscribed() {
        // Restore is tried only once the billing client reports that payment is supported.
        host.await("the billing client") { BillingManager.isPaymentSupported() }
        val activity = settings()
        val restore = activity.findViewById<View>(R.id.btnRestore)
        // Taps restore, checks that the loading popup is showing until the alert appears and is
        // gone after it, then dismisses the alert and returns its title.
        fun answer(): String {
            restore.performClick()
            // the loading popup shows while the store and the server are asked
            val loading = ShadowDialog.getLatestDialog() as LoadingDialog
            assertTrue(loading.isShowing)
            host.await("the restore's answer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            assertFalse(loading.isShowing)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return shadowOf(dialog).title.toString()
        }
        assertEquals(activity.getString(ResR.string.str_vip_restore_fail_title), answer())
        assertEquals(activity.getString(ResR.string.rythmix_str_getPro), activity.findViewById<TextView>(R.id.tvVipShow).text.toString())

        // With a subscription purchase set on the store, the next restore reports the VIP title
        // and the label changes from getPro to go.
        StandInPlayStore.setPurchaseForTest(BillingClient.ProductType.SUBS, Purchase(
            """{"orderId":"GPA.3","productId":"319_annually_subscription_v1","purchaseTime":${System.currentTimeMillis()},""" +
                """"purchaseState":0,"purchaseToken":"token-3","autoRenewing":true,"acknowledged":true}""", "sig"))
        assertEquals(activity.getString(ResR.string.str_vip_dialog_title), answer())
        assertEquals(activity.getString(ResR.string.rythmix_str_go), activity.findViewById<TextView>(R.id.tvVipShow).text.toString())
    }

    @Test
    fun aLanguageChosenInTheDialogIsKeptForTheRestart() {
        val activity = settings()
        activity.findViewById<View>(R.id.btnLanguage).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LanguageDialog
        dialog.findViewById<View>(R.id.layoutJapan)!!.performClick()
        dialog.findViewById<View>(R.id.tvSave)!!.performClick()
        assertFalse(dialog.isShowing)
        // applied at once; the restart follows 2 s later (it ends the process, so the test stops short of it)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // Choosing Japan stores language ja and country JP, and turns off following the system
        // language.
        assertEquals("ja", SubscribePreferences.getString("local_language", ""))
        assertEquals("JP", SubscribePreferences.getString("local_country", ""))
        assertFalse(SubscribePreferences.getBoolean("system_language", true))
        assertEquals("ja", activity.resources.configuration.locales[0].language)
    }
}
