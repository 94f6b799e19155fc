/*
 * Switches the home pager to page zero, then posts queue index 0 and this song as the selected
 * song.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo

class ShowTabZeroAction(private val activity: HomeActivity, private val songInfo: SongInfo) {
    operator fun invoke() {
        activity.mViewPager.setCurrentItem(0)
        activity.viewModel?.postQueueIndex(0)
        activity.viewModel?.postSelectedSong(songInfo)
    }
}
