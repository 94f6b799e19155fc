/*
 * Shows the song chosen for splitting and submits it as a split task when the create button is
 * pressed. The song is looked up in lifecycleScope from the KEY_SONG_ID extra, and commit does
 * nothing until that lookup has filled songInfo. The submit request runs on the io scheduler and
 * its reply is handled on the main thread. Its subscription is kept in the base activity's
 * disposables. A successful reply opens the wait screen with the task id, the credit-shortfall
 * code leads to buying credits or subscribing, and anything else shows a failure toast.
 */
package com.priretro.ailab.spilt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.media2.ToastUtil
import app.playback.PlaybackQueue
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.priretro.ailab.dialog.BillingCreditDialog
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

/**
 * The start of a split: the song (KEY_SONG_ID) is sent to the make service to be split into its
 * vocal and background stems, and the wait screen polls the task.
 */
@Route(path = "/editor/spilt")
class MusicSpiltActivity : BaseActivity<BaseViewModel>() {

    private var songInfo: SongInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_spilt)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSpend).text = BillingManager.getRightCountModel5().toString()
        // The listener is set before the extra is checked, so the button is live even when the
        // song id is missing.
        findViewById<View>(R.id.layoutCreate).setOnClickListener { commit() }
        // With no song id the screen stays open without a title or cover, and commit returns at
        // once.
        val songId = intent.getStringExtra("KEY_SONG_ID") ?: return
        lifecycleScope.launch {
            // resolveSong suspends, so the title and cover are filled only after it returns; a
            // null result sets the title to null.
            songInfo = PlaybackQueue.resolveSong(songId)
            findViewById<TextView>(R.id.tvTitle).text = songInfo?.title
            Glide.with(this@MusicSpiltActivity).load(songInfo?.cover).into(findViewById<ImageView>(R.id.ivCover))
        }
    }

    private fun commit() {
        // A tap before the lookup finishes, or after it yields null, does nothing.
        val song = songInfo ?: return
        // Mode is 4 when a split commodity is listed, else 2 (plain credits).
        val mode = if (BillingManager.getCommodityCodeModel5().isNullOrEmpty()) 2 else 4
        // Loading is shown before the request and dismissed first in both the result and the error
        // path.
        showLoading()
        // A missing download URL is sent as an empty string.
        val disposable = SongApiRepository.submitSplitTask(mode, song.fileId, song.downloadUrl ?: "", BillingManager.isPurchased())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissLoading()
                val taskId = it.data?.businessId
                // Navigation needs both the success flag and a non-empty businessId. A successful
                // reply without an id falls through to the credit-code check and then to the
                // failure toast.
                if (it.success && !taskId.isNullOrEmpty()) {
                    ARouter.getInstance().build("/editor/spiltWait")
                        .withString("KEY_TASK_ID", taskId)
                        .withString("KEY_SONG_RELATION_CODE", song.relationCode)
                        .navigation()
                    // Finishing here means leaving the wait screen does not return to this one.
                    finish()
                } else if (it.code == 10902006) {
                    // Not enough credits: subscribers may buy credits, others see the paywall.
                    if (BillingManager.isPurchased()) {
                        BillingCreditDialog(this, 0, BasePaymentActivity.FROM_AI_SPILT).show()
                    } else {
                        // Opened for a result with request code 24603 and tagged with the split
                        // source.
                        ARouter.getInstance().build("/subscription/home")
                            .withInt("from", BasePaymentActivity.FROM_AI_SPILT)
                            .navigation(this, 24603)
                    }
                } else {
                    ToastUtil.show(getString(R.string.rythmix_creat_fail))
                }
            }, {
                // Every stream error, not only a network one, ends here with the network error
                // toast.
                dismissLoading()
                ToastUtil.show(getString(R.string.rythmix_str_network_error))
            })
        disposables.add(disposable)
    }
}
