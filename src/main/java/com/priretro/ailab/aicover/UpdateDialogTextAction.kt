/*
 * Sets the path text in the song-info edit dialog, and does nothing if there is no dialog.
 */
package com.priretro.ailab.aicover

internal fun AiCoverFragment.updateDialogTextAction(fragment: AiCoverFragment, text: String) {
    fragment.getSongInfoEditDialog(fragment)?.setPathText(text)
}
