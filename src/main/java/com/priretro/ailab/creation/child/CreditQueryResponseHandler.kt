/*
 * Handles the server reply to a song-creation request and returns a Single that the surrounding
 * reactive chain continues with. On success it records the new job, shows loading and the start
 * dialog, logs a start event, resets the form and returns the device credit query. On failure it
 * restores the create button, reacts to the response code and returns a Single of an empty credit
 * response. The genre, credit and content values are the same ones the click logger reports, so
 * both events carry matching fields.
 */
package com.priretro.ailab.creation.child

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import analytics2.EventHelper
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.TaskResponse
import billingapi.BillingErrorTransformer
import edit.dialog.CreateStartDialog
import io.reactivex.Single
import io.reactivex.SingleSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.kv.AppPrefs
import app.media2.ToastUtil
import app.billing.BillingManager

internal class CreditQueryResponseHandler(
    private val fragment: LyricFragment,
    private val genre: Ref.ObjectRef<String>,
    private val credit: Ref.IntRef,
    private val content: String
) {
    /**
     * Declared as an operator so the instance can be called like a function.
     */
    operator fun invoke(response: TaskResponse): SingleSource<out BillingCreditQueryDeviceResponse> {
        if (response.success) {
            val creationViewModel = fragment.creationViewModel
            // Builds a new set from the live value, or an empty set when the view model or value
            // is null, and posts it whole instead of changing the observed set in place.
            val jobList = creationViewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf()
            // The business id is added to the selected jobs and also posted as the title.
            jobList.add(response.data!!.businessId)
            creationViewModel?.postSelectedIds(jobList)
            creationViewModel?.postTitle(response.data?.businessId)

            creationViewModel?.postLoading(true)
            // Shows the credit cost label and restores the credit logo on the create button after
            // a submit.
            fragment.tvCreditSpend.visibility = View.VISIBLE
            Glide.with(fragment).load(R.drawable.icon_credit_logo).into(fragment.ivCreate)

            // Read the notification preference off the main thread, then show the start dialog
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                var showSwitch = false
                // The notification preference is read on the IO dispatcher and defaults to true
                // when it has never been stored.
                showSwitch = AppPrefs.getBoolean("KEY_REQUEST_NOTIFICATION", true)
                withContext(Dispatchers.Main) {
                    val activity = fragment.mActivity
                    // showSwitch sets the dialog's notification switch; the dialog's own callback
                    // is empty, so all follow-up work is done in the dismiss listener.
                    val startDialog = CreateStartDialog(activity!!, showSwitch = showSwitch) {}
                    // On dismiss, logs "got" if the user confirmed and "blank" otherwise, then
                    // checks notification permission only when the switch was left on.
                    startDialog.setOnDismissListener { dialog ->
                        EventHelper.logEvent(
                            "Pop_Click",
                            hashMapOf(
                                "pop_name" to "create_start",
                                "name" to if (startDialog.confirmed) "got" else "blank"
                            )
                        )
                        if (startDialog.isSwitchOn()) {
                            val creationViewModel = fragment.creationViewModel
                            creationViewModel?.checkNotificationPermission(fragment.requireContext())
                        }
                    }
                    startDialog.show()
                }
            }

            // Carries the same fields as the click event plus the business id returned by the
            // server.
            EventHelper.logEvent(
                "Rythmix_CreateSong_Start",
                hashMapOf(
                    "type" to if (fragment.lyricsDescLong) "describe" else "lyrics",
                    "genre" to genre.element,
                    "credit" to credit.element.toString(),
                    "vocal" to fragment.getVocalMode(),
                    "content" to content,
                    "bussiness_id" to response.data!!.businessId
                )
            )

            // The form is cleared only on success, just before the credit balance is queried
            // again.
            fragment.resetForm()
            return BillingErrorTransformer.queryCreditDevice()
        } else {

            // Failure path: hides the mask and restores the create button, then branches on
            // response.code.
            fragment.viewMask.visibility = View.GONE
            fragment.tvCreditSpend.visibility = View.VISIBLE
            Glide.with(fragment).load(R.drawable.icon_credit_logo).into(fragment.ivCreate)

            // Code 11302000 shows a fixed string resource instead of the server message.
            if (response.code == 11302000)
            {
                ToastUtil.showToast(
                    fragment.getString(
                        R.string.rythmix_str_job_twice
                    )
                )
            } else if (response.code == 1006107)
            {
                // Code 1006107 reloads the credit goods and shows the server message when one is
                // present.
                fragment.loadCreditGoods()
                if (response.message != null) {
                    ToastUtil.showMessage(
                        response.message
                    )
                }
            } else if (response.code == 10902006)
            {
                // Code 10902006 picks by billing state: with a free trial it posts FROM_LYRICS as
                // the volume; if already purchased it posts FROM_DESCRIBE or FROM_LYRICS by form
                // mode; otherwise it opens the subscription home with that source as "from", using
                // CLEAR_TOP.
                if (BillingManager.hasFreeTrial()) {
                    val creationViewModel = fragment.creationViewModel
                    creationViewModel?.postVolume(BasePaymentActivity.FROM_LYRICS)
                } else {
                    if (BillingManager.isPurchased()) {
                        val creationViewModel =
                            fragment.creationViewModel
                        creationViewModel?.postPlaybackState(if (fragment.lyricsDescLong) BasePaymentActivity.FROM_DESCRIBE else BasePaymentActivity.FROM_LYRICS)

                    } else {
                        //跳订阅页
                        ARouter.getInstance()
                            .build("/subscription/home")
                            .withInt(
                                "from",
                                if (fragment.lyricsDescLong) BasePaymentActivity.FROM_DESCRIBE else BasePaymentActivity.FROM_LYRICS
                            )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation()
                    }
                }
            } else {
                // Any other code shows the server message if there is one, and nothing if it is
                // null.
                if (response.message != null) {
                    ToastUtil.showMessage(
                        response.message
                    )
                }
            }
        }
        // Reached only on failure; the empty response lets the chain finish without querying
        // credits.
        return Single.just(BillingCreditQueryDeviceResponse())
    }
}
