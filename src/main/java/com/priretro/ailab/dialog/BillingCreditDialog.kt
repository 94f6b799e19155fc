/*
 * Shows a popup that offers one in-app credit product, puts that product's formatted price into
 * the hint text, and starts a purchase when the pay button is tapped. Purchase outcomes arrive
 * through a billing listener that is registered while the dialog is attached to a window and
 * removed on detach. On success the dialog sets a flag, shows a loading dialog and asks the
 * billing manager to restore purchases. The next purchase-fetch callback then notifies the host
 * and closes both dialogs. Taps, the show and each result are logged as analytics events tagged
 * with an entrance name derived from entranceId.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics2.EventHelper
import app.billing.BillingManager
import app.pricing.PriceFormatter
import com.jallarix.support.ktx.getActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingViewModel
import com.priretro.ailab.module_billing.googlepaylib.listener.BillingClientListener
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.dialog.LoadingDialog

/**
 * entranceId is mutable and is read each time an event is logged, so changing it later affects
 * only the events logged after the change.
 */
class BillingCreditDialog(
    context: Context,
    val themeResId: Int = 0,
    var entranceId: Int
) : BaseDialog(context) {

    var payButton: TextView? = null
    var moreLayout: LinearLayout? = null
    var hintText: TextView? = null
    var mainView: View? = null
    var closeIcon: ImageView? = null

    var upgradeListener: UpgradeListener? = null

    // Set after a successful purchase so the following purchase refresh closes the dialog
    private var purchased = false
    var loadingDialog: LoadingDialog? = null



    override fun getLayoutRes(): Int {
        return R.layout.dialog_billing_credit
    }

    override fun initViews() {
        payButton = findViewById(R.id.tvPay)
        moreLayout = findViewById(R.id.layoutMore)
        hintText = findViewById(R.id.tvHint)
        mainView = findViewById(R.id.mainView)
        closeIcon = findViewById(R.id.ivClose)

        // The filter keeps every detail with this id, but only the first is used. If none is
        // found, the hint keeps the text from the layout.
        val skuDetail =
            BillingManager.getSkuDetailList()
                .filter { it.skuId == "319_100_credits_v2" }

        if (skuDetail.size > 0) {
            val detail = skuDetail[0]
            val priceFormat = PriceFormatter.buildSubscriptionDetail(detail, false, context)
            hintText?.text =
                context.getString(R.string.rythmix_str_dialog_credit_hint, priceFormat.name)
        }



        // The click is logged before the purchase flow starts.
        payButton?.setOnClickListener {
            trackClick("purchase")
            startPurchase()
        }

        closeIcon?.setOnClickListener {
            dismiss()
            trackClick("close")
            upgradeListener?.onCancel()
        }

        // The background view cancels just like the close icon. It logs, notifies the host and
        // dismisses, only in a different order.
        mainView?.setOnClickListener {
            trackClick("close")
            upgradeListener?.onCancel()
            dismiss()
        }

        // Viewing more dismisses without calling onCancel, so the host sees only onViewMore.
        moreLayout?.setOnClickListener {
            dismiss()
            upgradeListener?.onViewMore()
            trackClick("viewmore")
        }




    }


    /**
     * Listener registration follows window attachment, so billing callbacks that fire after detach
     * never reach this dialog.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BillingManager.addListener(billingListener)

    }


    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    /**
     * Enter and Show are logged together, once per onCreate, with the same entrance and type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventHelper.logEvent(
            "Subscription_Enter",
            hashMapOf("entrance" to getEntranceName(), "type" to "credit_popup")
        )
        EventHelper.logEvent(
            "Subscription_Show",
            hashMapOf("entrance" to getEntranceName(), "type" to "credit_popup")
        )


    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BillingManager.removeListener(billingListener)
    }

    private fun startPurchase() {
        val component =
            context
        BillingManager.pay(
            component.getActivity(),
            "319_100_credits_v2",
            true
        )
    }

    /**
     * Ids with no match fall back to "home", the same value as FROM_FUNCTION. For example,
     * FROM_LYRICS gives "lyrics_createsong" and an unlisted id gives "home".
     */
    fun getEntranceName(): String {

        val entrance = when (entranceId) {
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

        return entrance
    }

    /**
     * The branches are checked in order against the companion's code values, so the first match
     * wins. Any code not listed is reported as "UNKNOWN".
     */
    private fun getErrorReason(code: Int): String {
        val billingViewModelBigEvent = BillingViewModel.Companion

        return when (code) {
            billingViewModelBigEvent.serviceTimeoutCode -> "SERVICE_TIMEOUT"
            billingViewModelBigEvent.serviceFeatureNotSupportedCode -> "FEATURE_NOT_SUPPORTED"
            billingViewModelBigEvent.serviceDisconnectedCode -> "SERVICE_DISCONNECTED"
            billingViewModelBigEvent.userCanceledCode -> "USER_CANCELED"
            billingViewModelBigEvent.serviceUnavailableCode -> "SERVICE_UNAVAILABLE"
            billingViewModelBigEvent.billingUnavailableCode -> "BILLING_UNAVAILABLE"
            billingViewModelBigEvent.itemUnavailableCode -> "ITEM_UNAVAILABLE"
            billingViewModelBigEvent.developerErrorCode -> "DEVELOPER_ERROR"
            billingViewModelBigEvent.errorCode  -> "ERROR"
            billingViewModelBigEvent.itemAlreadyOwnedCode -> "ITEM_ALREADY_OWNED"
            billingViewModelBigEvent.itemNotOwnedCode -> "ITEM_NOT_OWNED"
            else -> "UNKNOWN"
        }
    }

    /**
     * The same listener instance is passed to both addListener and removeListener, so the removal
     * can match the earlier registration.
     */
    private val billingListener: BillingClientListener = object : BillingClientListener {

        // isVip is ignored. The purchased flag ensures that only a fetch after this dialog's own
        // successful purchase closes it, rather than any fetch reported while it is attached.
        override fun onFetchPurchase(isVip: Boolean) {
            if (purchased) {
                upgradeListener?.onPurchased()
                dismissLoadingDialog()
                dismiss()
            }
        }

        override fun onClientReady() {
        }

        override fun onPurchaseResult(
            responseCode: Int,
            success: Boolean,
            purchaseToken: String?,
            orderId: String?
        ) {
            // The flag is set before restorePurchases, so a fetch callback caused by that restore
            // finds it true and closes the dialog.
            if (success) {
                purchased = true
                showLoadingDialog()
                BillingManager.restorePurchases(true)

                // A null orderId is written as the text "null", because a Kotlin string template
                // turns null into "null".
                EventHelper.logEvent(
                    "Subscription_Success",
                    hashMapOf(
                        "entrance" to getEntranceName(),
                        "type" to "credit_popup",
                        "commodity_type" to "credit",
                        "SKU_id" to "319_100_credits_v2",
                        "order_id" to "$orderId",
                        "subscription_type" to "paydirectly",
                        "credit" to "100"
                    )
                )

            } else {

                // Clearing the flag on failure stops a later, unrelated fetch callback from
                // closing the dialog.
                purchased = false
                EventHelper.logEvent(
                    "Subscription_Fail",
                    hashMapOf(
                        "entrance" to getEntranceName(),
                        "type" to "credit_popup",
                        "commodity_type" to "credit",
                        "SKU_id" to "319_100_credits_v2",
                        "reason" to getErrorReason(code = responseCode),
                        "subscription_type" to "paydirectly",
                        "credit" to "100"
                    )
                )

            }
        }
    }


    private fun trackClick(
        btnName: String,
    ) {
        EventHelper.logEvent(
            "Subscription_Click",
            hashMapOf(
                "entrance" to getEntranceName(),
                "btn_name" to btnName,
                "type" to "credit_popup",
                "SKU_id" to "319_100_credits_v2",
                "commodity_type" to "credit"
            )
        )
    }

    /**
     * A single LoadingDialog is created the first time it is needed and reused on later calls.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog?.show()
    }

    /**
     * Dismissal happens only when the loading dialog exists and is showing. Otherwise the call
     * does nothing.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * The host receives exactly one of these callbacks for each way the dialog can close through
     * its own controls or after a purchase.
     */
    interface UpgradeListener {
        fun onCancel()
        fun onViewMore()
        fun onPurchased()
    }
}
