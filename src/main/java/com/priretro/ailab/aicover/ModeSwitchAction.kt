/*
 * Redraws either the cover list or the song list, chosen by showCovers.
 */
package com.priretro.ailab.aicover

internal fun AiCoverFragment.modeSwitchAction(showCovers: Boolean, fragment: AiCoverFragment) {
    if (showCovers) {
        fragment.refreshCoverListFrom(fragment)
    } else {
        fragment.refreshSongListFrom(fragment)
    }
}
