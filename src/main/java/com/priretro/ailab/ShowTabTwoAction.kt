/*
 * Switches the home pager to page zero, then posts queue index 2 and this song as the next song.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo

class ShowTabTwoAction(private val activity: HomeActivity, private val songInfo: SongInfo) {
    operator fun invoke() {
        activity.mViewPager.setCurrentItem(0)
        activity.viewModel?.postQueueIndex(2)
        activity.viewModel?.postNextSong(songInfo)
    }
}
