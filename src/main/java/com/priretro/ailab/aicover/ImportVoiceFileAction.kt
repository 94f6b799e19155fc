/*
 * Checks a picked audio file before it becomes the voice input. It resolves a path, rejects WMA
 * files and clips over ten minutes with a toast, then stores the path, switches to voice mode and
 * refreshes the selection UI.
 */
package com.priretro.ailab.aicover

import android.net.Uri
import com.valmenix.module_edit.R
import media.uri.UriPathResolver
import app.media2.ToastUtil

internal suspend fun AiCoverFragment.importVoiceFileAction(
    fragment: AiCoverFragment,
    uri: Uri,
    initialPath: String?,
) {
    var path = initialPath
    if (path.isNullOrEmpty()) {
        // If no path was given, the URI content is copied to a temp file. If that also returns
        // nothing, the import stops silently.
        path = UriPathResolver.copyToTempFile(fragment.requireContext(), uri)
    }
    if (path.isNullOrEmpty()) return
    if (fragment.isWmaFileFrom(fragment, path)) {
        ToastUtil.show(fragment.getString(R.string.rythmix_str_filetypeerror))
        return
    }
    val duration = fragment.probeAudioDurationFrom(fragment, path)
    // 10 minutes
    if (duration > 600000L) {
        ToastUtil.show(fragment.getString(R.string.aicover_voice_max_limit))
        return
    }
    fragment.setFilePath(fragment, path)
    fragment.setCurrentMode(fragment, AiCoverFragment.MODE_VOICE)
    fragment.refreshSelectionUiFrom(fragment)
}
