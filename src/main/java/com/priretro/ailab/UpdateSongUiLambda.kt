/*
 * Refreshes the player UI from the current play state, then shows the held song's title and cover,
 * if there is a song.
 */
package com.priretro.ailab

import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import kotlin.jvm.internal.Ref

fun updateSongUi(activity: HomeActivity, songRef: Ref.ObjectRef<SongInfo?>) {
    // Any null link in this chain passes null to updateUi.
    val playState = activity.viewModel?.playerController?.playStateFlow()?.value
    activity.updateUi(playState)

    songRef.element?.let { song ->
        activity.tvSongName.text = song.title

        // The cover is center-cropped, and the default music icon shows while it loads and if
        // loading fails.
        Glide.with(activity)
            .load(song.cover)
            .centerCrop()
            .placeholder(R.drawable.icon_music_default)
            .error(R.drawable.icon_music_default)
            .into(activity.ivCover)
    }
}
