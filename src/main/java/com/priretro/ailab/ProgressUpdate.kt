/*
 * Runs on each progress tick. It sets up a one-time rate-dialog check, moves the seek bar and
 * progress text, and refreshes the play state.
 */
package com.priretro.ailab

import app.playback.PlaybackQueue

suspend fun MusicPlayActivity.refreshProgress(current: Long) {
    if (isDestroyed){
        return
    }
    if (firstNeedShowRateDlgFlag) {
        //需要显示
        if (curNeedShowRateDlgEndTime == -1L) {
            // The first tick sets the deadline 20 s ahead, so a tick at 5000 ms gives 25000 ms;
            // the isDoFirstRateDlgQuery flag keeps the query to one call.
            curNeedShowRateDlgEndTime = 20 * 1000 + current
        } else {
            if (current >= curNeedShowRateDlgEndTime) {
                if (!isDoFirstRateDlgQuery) {
                    isDoFirstRateDlgQuery = true
                    //说明时间到了，需要显示弹窗
                    queryCurSongRateScore(false)
                }
            }
        }
    }

    var duration: Long = 0
    val songInfo = PlaybackQueue.currentSongInfo
    //更新进度
    if (!isSeeking) {
        if (songInfo != null) {
            duration = songInfo.duration
            // Percent of the duration: 30000 of 120000 ms gives 25. This update is skipped while
            // the user is seeking.
            val per = (current * 1.0f / duration * 100).toInt()
            seekBar.progress = per
        }

    }
    tvProgress.setText(timestampToMSS(this@refreshProgress, current))
    updatePlayState(viewModel?.playerController?.playStateFlow()?.value)
}
