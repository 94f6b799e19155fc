/*
 * Replaces the selected song with a new SongInfo built from info, then switches to song mode and
 * refreshes the selection UI.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.template.db.SongInfo

internal fun AiCoverFragment.saveSongInfoAction(fragment: AiCoverFragment, info: SongInfo) {
    setSelectedSong(fragment, SongInfo())
    val song = getSelectedSong(fragment)
    song?.save(info)
    fragment.setCurrentMode(fragment, AiCoverFragment.MODE_SONG)
    fragment.refreshSelectionUiFrom(fragment)
}
