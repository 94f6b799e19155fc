/*
 * Hides the activity's loading state, then sets mBigPath as the song-info dialog's cover, skipping
 * that step when the dialog is null.
 */
package com.priretro.ailab

import com.priretro.ailab.dialog.SongInfoEditDialog

internal class ShowSongInfoEditDialog(
    private val activity: MusicPlayActivity,
) {
    suspend operator fun invoke() {
        activity.dismissLoading()
        val dialog: SongInfoEditDialog? = activity.songInfoEditDialog
        dialog?.updateCover(activity.mBigPath)
    }
}
