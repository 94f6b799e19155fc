/*
 * Shows a success bar on HomeActivity for the song whose relation code matches a finished job,
 * then may offer a one-time rating prompt. The bar is filled from the PlaybackQueue song. It logs
 * a show event whose type depends on isCover, animates in, and hides itself after ten seconds if
 * it is still visible. Tapping it logs a click and plays that song in "mode_all". Separately,
 * unless MusicPlayActivity is on top, the coroutine waits ten seconds and, if HomeActivity is then
 * on top and the prompt was never shown, opens GoodScoreDialog.
 */
package com.priretro.ailab

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import analytics2.EventHelper
import com.priretro.ailab.dialog.GoodScoreDialog
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.ActivityStack
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import com.jallarix.support.ktx.isVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playback.PlaybackQueue
import app.settings.SubscribePreferences
import app.media2.ToastUtil

object ShowSuccessBar {

    internal suspend fun HomeActivity.run(
        hdJobId: String,
        isCurrentInit: Boolean,
        isCover: Boolean?
    ) = showSuccessBar(hdJobId, isCurrentInit, isCover)

    private suspend fun HomeActivity.showSuccessBar(
        hdJobId: String,
        isCurrentInit: Boolean,
        isCover: Boolean?
    ) {
        val currentSong = PlaybackQueue.findSongByRelationCode(hdJobId)
        // The bar shows for any call that is not a current-init one, or for a current-init call
        // whose page title equals the job id; e.g. isCurrentInit=true with title "a" and hdJobId
        // "b" skips the bar but still reaches the rating check.
        val cond = !isCurrentInit || viewModel?.pageTitleLive?.value == hdJobId
        if (cond){
            Glide.with(mContext)
                .load(currentSong?.cover)
                .centerCrop()
                .placeholder(R.drawable.icon_music_default)
                .error(R.drawable.icon_music_default)
                .into(mIvSongCover)
            // currentSong may be null, in which case a null title is set.
            mTvSongTitle.setText(currentSong?.title)
            mTvSongTitle.isSelected = true
            // Hides the job loading group so the success content takes its place.
            mGpLoadingJob.visibility = View.GONE
            if (isCover == true) {
                EventHelper.logEvent(
                    "TaskSuccessBar_Show",
                    hashMapOf("type" to "AIcover"),
                )
            } else {
                EventHelper.logEvent(
                    "TaskSuccessBar_Show",
                    hashMapOf("type" to "PrireTro"),
                )
            }
            showGroupWithScaleAnimation()
            // The toast appears only when HomeActivity is not the top activity, compared by simple
            // class name.
            if (ActivityStack.getInstance().topActivity?.javaClass?.simpleName != "HomeActivity") {
                ToastUtil.show(mContext.getString(R.string.rythmix_creat_success))
            }


            // Registers the same click handler on the three animation views, capturing this call's
            // isCover and currentSong.
            RxViewUtil.throttleDefaultClicks(
                RxViewUtil.RxClickAction<View> { view ->
                    onSuccessBarClick(isCover, this, currentSong, view)
                },
                mIvAnimBg,
                mIvAnim,
                mIvCreateBg,
            )

            // When the title matched this job id, a null title is posted.
            if (viewModel?.pageTitleLive?.value == hdJobId){
                viewModel?.postTitle(null)
            }
            // Hide the success bar again after 10 seconds
            mScope.launch {
                // Launched in mScope, so this suspend call does not wait for it; if the bar is
                // already hidden, for example by a click, nothing is animated.
                delay(10000L)
                if (mClAnim.isVisible) {
                    hideGroupWithScaleAnimation()
                }
            }
        }
        // Runs whether or not the bar was shown.
        if (ActivityStack.getInstance().topActivity?.javaClass?.simpleName != "MusicPlayActivity") {
                // Wait 10 seconds before offering the rating prompt
                withContext(Dispatchers.IO) {
                    // Blocks an IO-pool thread for ten seconds while this coroutine suspends; the
                    // checks below use the top activity after the wait.
                    Thread.sleep(10000)
                }
                if (ActivityStack.getInstance().topActivity?.javaClass?.simpleName == "HomeActivity") {
                    if (!SubscribePreferences.isShowGoodScore()) {
                        // The flag is set before the dialog opens, so later calls skip the prompt
                        // whatever the user answers.
                        SubscribePreferences.setShowGoodScore(true)
                        val goodScoreDialog = GoodScoreDialog(this)
                        goodScoreDialog.listener = object :
                            GoodScoreDialog.DialogListener {
                            override fun onYes() {
                                recordDialogClick("confirm")
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // Targets this app's own store page by package name, restricted to
                                // the Play Store app.
                                intent.data =
                                    Uri.parse("market://details?id=" + com.jallarix.support.ktx.getApplication().packageName)
                                intent.setPackage("com.android.vending")
                                // Without a matching activity, startActivity throws
                                // ActivityNotFoundException, which is caught so the tap does
                                // nothing more.
                                try {
                                    com.jallarix.support.ktx.getApplication().startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // No activity can handle the intent; nothing to open.
                                }
                            }

                            override fun onLater() {
                                recordDialogClick("cancel")
                            }
                        }
                        goodScoreDialog.show()
                        EventHelper.logEvent(
                            "Pop_Exp",
                            hashMapOf("pop_name" to "rate_pop"),
                        )
                    }
                }
            }
    }

    /**
     * Handles a tap on the bar: it logs the click typed as in the show event, plays currentSong,
     * hides the bar and switches to "mode_all".
     */
    private fun onSuccessBarClick(isCover: Boolean?, activity: HomeActivity, currentSong: SongInfo?, view: View) {
        if (isCover == true) {
            EventHelper.logEvent(
                "TaskSuccessBar_Click",
                hashMapOf("type" to "AIcover"),
            )
        } else {
            EventHelper.logEvent(
                "TaskSuccessBar_Click",
                hashMapOf("type" to "PrireTro"),
            )
        }

        activity.viewModel?.playMediaAndRefreshList(
            (currentSong?.fileId).toString(),
            isUpdateList = true,
            isPerformClick = false,
            playFrom = "PLAY_FROM_SONG_SELF",
        )
        // Hides the container at once, so the ten-second task finds it invisible and skips the
        // hide animation.
        activity.mClAnim.visibility = View.GONE
        PlaybackQueue.setPlayTab("mode_all")
        activity.viewModel?.setPlayMode("mode_all")
    }
}
