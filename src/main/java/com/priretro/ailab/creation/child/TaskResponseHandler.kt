/*
 * Maps the create-task response to the next step of an Rx chain that yields a credit query result.
 * On success it records the task id in the shared view model, shows the credit cost, starts the
 * notification prompt, logs the start event with the shared credit value and returns the credit
 * device query. On failure it hides the mask, restores the credit icon, reacts to the response
 * code and returns a Single holding an empty response, so the chain still emits one value.
 */
package com.priretro.ailab.creation.child

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import analytics2.EventHelper
import app.billing.BillingManager
import app.media2.ToastUtil
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.BillingCreditQueryDeviceResponse
import com.alibaba.android.arouter.launcher.ARouter
import billingapi.BillingErrorTransformer
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.TaskResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TaskResponseHandler(private val self: DesFragment, private val credit: Ref.IntRef, private val content: String) :
    (TaskResponse) -> SingleSource<out BillingCreditQueryDeviceResponse> {
    override fun invoke(taskResponse: TaskResponse): SingleSource<out BillingCreditQueryDeviceResponse> {
        return if (taskResponse.success) {
            // 记录任务id
            val viewModel = self.sharedViewModel
            // Copies the current selected ids into a new mutable set, or starts empty when none
            // are posted; adding an id that is already present leaves the set unchanged.
            val taskIds =
                viewModel?.selectedIdsLive?.value?.toMutableSet() ?: mutableSetOf<String>()
            // Throws if a successful response carries no data.
            taskIds.add(taskResponse.data!!.businessId)
            viewModel?.postSelectedIds(taskIds)
            viewModel?.postTitle(taskResponse.data?.businessId)
            viewModel?.postLoading(true)
            //展示扣费
            self.tvCreditSpend?.visibility = View.VISIBLE
            Glide.with(self).load(R.drawable.icon_credit_logo).into(self.mIvIcon)
            //通知栏权限
            self. lifecycleScope.launch(Dispatchers.IO) {
                RequestNotificationCoroutine(self)
            }
            // 上报 创作成功
            EventHelper.logEvent(
                "Rythmix_CreateSong_Start", hashMapOf(
                    "type" to "${if (self.isLongDes) "describe" else "lyrics"}",
                    "genre" to (self.selectedGenre ?: ""),
                    "credit" to "${credit.element}",
                    "vocal" to self.getGenderKey(),
                    "content" to content,
                    "bussiness_id" to taskResponse.data!!.businessId
                )
            )
            self.setendwords()
            // Returned as the next source, so the credit query runs only after a successful task.
            BillingErrorTransformer.queryCreditDevice()
        } else {
            self.mViewMask.visibility = View.GONE
            // 展示积分图标
            self.tvCreditSpend?.visibility = View.VISIBLE
            Glide.with(self).load(R.drawable.icon_credit_logo).into(self.mIvIcon)

            //中间态的业务码处理
            when (taskResponse.code) {
                11302000 -> {
                    self.getString(R.string.rythmix_str_job_twice).apply {
                        ToastUtil.showToast(this)
                    }
                }
                //业务报错code
                1006107 -> {
                    self.fetchCredits()
                    taskResponse.message?.let {
                        ToastUtil.showMessage(it)
                    }
                }
                //弹出订阅付费页面
                10902006 -> {
                    // The free-trial check comes first, so a user with a free trial gets
                    // postVolume with FROM_DESCRIBE even in lyrics mode; purchased users get
                    // postPlaybackState with their mode, and all others are routed to the
                    // subscription page.
                    if (BillingManager.hasFreeTrial()) {
                        self.sharedViewModel
                            ?.postVolume(BasePaymentActivity.FROM_DESCRIBE)
                    } else if (BillingManager.isPurchased()) {
                        self.sharedViewModel?.postPlaybackState(if (self.isLongDes) BasePaymentActivity.FROM_DESCRIBE else BasePaymentActivity.FROM_LYRICS)
                    } else {
                        ARouter.getInstance()
                            .build("/subscription/home")
                            .withInt(
                                "from",
                                if (self.isLongDes) BasePaymentActivity.FROM_DESCRIBE else BasePaymentActivity.FROM_LYRICS
                            )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation()
                    }
                }

                else -> {
                    taskResponse.message?.let {
                        ToastUtil.showMessage(it)
                    }
                }
            }
            // Emits an empty response so downstream code receives a value rather than an error on
            // failure.
            Single.just(
                BillingCreditQueryDeviceResponse()
            )
        }
    }
}
