/*
 * Reads an audio file's duration from its metadata and returns 0 if the source can't be opened or
 * the duration is missing or not a number.
 */
package com.priretro.ailab.aicover

import android.media.MediaMetadataRetriever

internal fun AiCoverFragment.audioDurationReader(path: String): Long {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(path)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
    } catch (ignored: Throwable) {
        0L
    } finally {
        try {
            // An error from release is ignored, so it can never replace the value already
            // returned.
            retriever.release()
        } catch (ignored: Exception) {
        }
    }
}
