/*
 * Switches the home pager to page zero, then posts queue index 1 and this song as the last song.
 */
package com.priretro.ailab

import com.valmenix.zoo.base.template.db.SongInfo

class ShowTabOneAction(private val activity: HomeActivity, private val songInfo: SongInfo) {
    operator fun invoke() {
        activity.mViewPager.setCurrentItem(0)
        activity.viewModel?.postQueueIndex(1)
        activity.viewModel?.postLastSong(songInfo)
    }
}
