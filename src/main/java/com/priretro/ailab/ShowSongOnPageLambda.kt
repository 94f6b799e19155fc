/*
 * Switches the pager to page 1 first, then posts the song to the view model only if it is not
 * null.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo
import kotlin.jvm.internal.Ref

fun showSongOnPage(activity: HomeActivity, songRef: Ref.ObjectRef<SongInfo?>) {
    activity.mViewPager.setCurrentItem(1)
    activity.viewModel?.postCurrentSong(songRef.element ?: return)
}
