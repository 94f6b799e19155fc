/*
 * Shows a popup that offers a free-trial subscriber the yearly subscription, and logs analytics
 * events at each step. initViews wires the upgrade, cancel and root-view taps and builds a hint
 * whose credits phrase is coloured. Tapping upgrade takes the token of the first stored purchase
 * and, when that purchase is the free trial, passes it to BillingManager.pay. The result returns
 * through billingListener, which is registered only while the dialog is attached to a window. A
 * success sets purchaseSucceeded, shows a loading dialog and restores purchases, and the
 * onFetchPurchase callback that follows then calls UpgradeListener.onUpgrade and closes both
 * dialogs.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import analytics2.EventHelper
import app.billing.BillingManager
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingViewModel
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.config.AppConfigManager
import com.jallarix.support.ktx.getActivity
import com.valmenix.zoo.base.dialog.LoadingDialog
import purchase.PurchaseRepository

class BillingUpgradeDialog(
    context: Context,
    val mode: Int = 0,
    var entranceType: Int
) : BaseDialog(context) {

    /**
     * These stay null until initViews looks them up, and every later use goes through a safe call,
     * so an id missing from the layout skips that wiring instead of failing.
     */
    var upgradeButton: TextView? = null
    var cancelButton: TextView? = null
    var hintView: TextView? = null
    var rootView: View? = null

    var upgradeListener: UpgradeListener? = null
    /**
     * Written by onPurchaseResult and read by onFetchPurchase, this flag is what lets a purchase
     * fetch close the dialog only after this dialog's payment succeeded.
     */
    private var purchaseSucceeded = false
    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both events are logged together at creation, with the same entrance and type values.
        EventHelper.logEvent("Subscription_Enter", hashMapOf("entrance" to getEntrance(), "type" to "upgrade_popup"))
        EventHelper.logEvent("Subscription_Show", hashMapOf("entrance" to getEntrance(), "type" to "upgrade_popup"))
    }

    public override fun initViews() {
        upgradeButton = findViewById(R.id.tvUpgrade)
        cancelButton = findViewById(R.id.tvCancel)
        hintView = findViewById(R.id.tvHint)
        rootView = findViewById(R.id.mainView)

        upgradeButton?.setOnClickListener { onUpgradeClick(it) }
        cancelButton?.setOnClickListener { onGiveUpClick(it) }
        rootView?.setOnClickListener { onRootViewClick(it) }

        val creditText = context.getString(R.string.rythmix_str_billing_upgrade_credits)
        val content = context.getString(
            R.string.rythmix_str_billing_upgrade_content,
            AppConfigManager.freeCredit.toString(),
            creditText
        )
        val spannable = SpannableString(content)
        // The credits phrase is formatted into the content and then found again by indexOf, so it
        // must occur in the formatted text, because a start of -1 makes setSpan throw. For
        // example, with content "Get 10 credits" and creditText "credits", start is 7 and the span
        // covers 7 to 14.
        val start = content.indexOf(creditText)

        // Highlights the credits part of the hint text
        spannable.setSpan(object : ClickableSpan() {
            // Paints the phrase light purple with no underline; onClick is empty, so the span only
            // changes how the phrase looks.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.rm_color_lightpurple)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
            }
        }, start, start + creditText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        hintView?.text = spannable
    }

    fun onUpgradeClick(view: View) {
        trackClick("upgrade_now")
        submitFreeTrialPurchase()
        // Subscription_Start is logged after submitFreeTrialPurchase returns, whether or not that
        // call reached BillingManager.pay.
        EventHelper.logEvent(
            "Subscription_Start",
            hashMapOf(
                "entrance" to getEntrance(),
                "type" to "upgrade_popup",
                "commodity_type" to "yearly",
                "SKU_id" to "319_annually_subscription_v1"
            )
        )
    }

    fun onGiveUpClick(view: View) {
        trackClick("giveup")
        dismiss()
        upgradeListener?.onCancel()
    }

    /**
     * A root-view tap reports onCancel before dismissing, which is the reverse of the order in
     * onGiveUpClick.
     */
    fun onRootViewClick(view: View) {
        upgradeListener?.onCancel()
        dismiss()
    }

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_billing_upgrade
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to the window, so purchase results that arrive after the dialog has
        // left the window are not handled here.
        BillingManager.addListener(billingListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BillingManager.removeListener(billingListener)
    }

    // Upgrades only when the first owned purchase is the free-trial subscription
    fun submitFreeTrialPurchase() {
        val purchases = PurchaseRepository.getPurchaseBeans()
        // Only purchases[0] is checked. An empty list, or a different first product, yields an
        // empty token and nothing is paid.
        val token = if (purchases.isNotEmpty() && purchases[0].id == "319_annually_subscription_freetrial") {
            purchases[0].purchaseToken
        } else {
            ""
        }
        // isNullOrEmpty covers both an empty token and a null purchaseToken on the first purchase.
        if (token.isNullOrEmpty()) {
            return
        }
        // Passes the trial purchase's token together with the yearly product id.
        BillingManager.pay(
            context.getActivity(),
            "319_annually_subscription_v1",
            false,
            true,
            token
        )
    }

    fun trackClick(btnName: String) {
        EventHelper.logEvent(
            "Subscription_Click",
            hashMapOf(
                "entrance" to getEntrance(),
                "btn_name" to btnName,
                "type" to "upgrade_popup",
                "SKU_id" to "319_annually_subscription_v1",
                "commodity_type" to "yearly"
            )
        )
    }

    private val billingListener = object : BillingClientListener {
        override fun onClientReady() {
        }

        // On success, closing waits for the onFetchPurchase that follows restorePurchases, not for
        // this callback. On failure, the flag is cleared and a failure event is logged, and the
        // dialog stays open; successCode is used only to name the failure reason.
        override fun onPurchaseResult(successCode: Int, success: Boolean, error: String?, orderId: String?) {
            if (success) {
                purchaseSucceeded = true
                showLoadingDialog()
                BillingManager.restorePurchases(true)
                EventHelper.logEvent(
                    "Subscription_Success",
                    hashMapOf(
                        "entrance" to getEntrance(),
                        "type" to "upgrade_popup",
                        "commodity_type" to "yearly",
                        "SKU_id" to "319_annually_subscription_v1",
                        "order_id" to "$orderId",
                        "subscription_type" to "paydirectly"
                    )
                )
            } else {
                purchaseSucceeded = false
                EventHelper.logEvent(
                    "Subscription_Fail",
                    hashMapOf(
                        "entrance" to getEntrance(),
                        "type" to "upgrade_popup",
                        "commodity_type" to "yearly",
                        "SKU_id" to "319_annually_subscription_v1",
                        "reason" to getBillingErrorName(successCode),
                        "subscription_type" to "paydirectly"
                    )
                )
            }
        }

        // The result argument is ignored, and only purchaseSucceeded decides the outcome, so a
        // fetch with no successful purchase before it leaves the dialog open. The listener is
        // notified before either dialog is dismissed.
        override fun onFetchPurchase(result: Boolean) {
            if (purchaseSucceeded) {
                upgradeListener?.onUpgrade()
                dismissLoadingDialog()
                dismiss()
            }
        }
    }

    private fun showLoadingDialog() {
        // The loading dialog is created on the first call and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Does nothing when the loading dialog was never created or is already hidden.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun getBillingErrorName(errorCode: Int): String {
        // Codes that are not listed map to "UNKNOWN"; if two constants shared a value, the first
        // matching branch would win.
        return when (errorCode) {
            BillingViewModel.serviceTimeoutCode -> "SERVICE_TIMEOUT"
            BillingViewModel.serviceFeatureNotSupportedCode -> "FEATURE_NOT_SUPPORTED"
            BillingViewModel.serviceDisconnectedCode -> "SERVICE_DISCONNECTED"
            BillingViewModel.userCanceledCode -> "USER_CANCELED"
            BillingViewModel.serviceUnavailableCode -> "SERVICE_UNAVAILABLE"
            BillingViewModel.billingUnavailableCode -> "BILLING_UNAVAILABLE"
            BillingViewModel.itemUnavailableCode -> "ITEM_UNAVAILABLE"
            BillingViewModel.developerErrorCode -> "DEVELOPER_ERROR"
            BillingViewModel.errorCode -> "ERROR"
            BillingViewModel.itemAlreadyOwnedCode -> "ITEM_ALREADY_OWNED"
            BillingViewModel.itemNotOwnedCode -> "ITEM_NOT_OWNED"
            else -> "UNKNOWN"
        }
    }

    fun getEntrance(): String {
        // An unmatched entranceType falls back to "home", the same label as FROM_FUNCTION, so the
        // two cases look alike in the logged events.
        return when (entranceType) {
            BasePaymentActivity.FROM_FUNCTION -> "home"
            BasePaymentActivity.FROM_GUIDE -> "newuserguide"
            BasePaymentActivity.FROM_DESCRIBE -> "describe_createsong"
            BasePaymentActivity.FROM_LYRICS -> "lyrics_createsong"
            BasePaymentActivity.FROM_SETTING -> "setting"
            BasePaymentActivity.FROM_AI_COVER -> "aicover"
            BasePaymentActivity.FROM_CUSTOM_VOICE -> "custom_voice"
            BasePaymentActivity.FROM_IMAGE -> "image_createsong"
            BasePaymentActivity.FROM_HOME_CHECK -> "launchvippage"
            BasePaymentActivity.FROM_AI_SPILT -> "music_split"
            BasePaymentActivity.FROM_AI_TEMPLATE -> "template"
            else -> "home"
        }
    }

    /**
     * onUpgrade is called only from onFetchPurchase after a successful purchase, and onCancel only
     * from the give-up button and root-view taps.
     */
    interface UpgradeListener {
        fun onUpgrade()
        fun onCancel()
    }
}
