/*
 * Resolves a URI to a file path and passes it to the song-info edit dialog, switching to the main
 * thread for the UI update.
 */
package com.priretro.ailab.aicover

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.uri.UriPathResolver

internal suspend fun AiCoverFragment.resolveUriAction(fragment: AiCoverFragment, uri: Uri) {
    val path = UriPathResolver.resolvePath(fragment.requireContext(), uri)
    // An empty path leaves the dialog text unchanged.
    if (path.isNotEmpty()) {
        withContext(Dispatchers.Main) {
            fragment.updateDialogTextAction(fragment, path)
        }
    }
}
