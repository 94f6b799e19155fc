/*
 * Logs one AudioPlayPage_Enter event whose type depends on whether the song is queued and on the
 * template result.
 */
package com.priretro.ailab

import analytics2.EventHelper
import app.playback.PlaybackQueue

class ReportPlayEnterCoroutine(
    private val songId: String,
    private val templateSuccess: Boolean
) {
    suspend operator fun invoke() {
        // Branches are checked in order, so a song missing from the playback queue (index -1) is
        // logged as recommend even when templateSuccess is true; otherwise it is template_success,
        // else mine.
        when {
            PlaybackQueue.lastIndexOfSong(songId) == -1 -> {
                EventHelper.logEvent(
                    "AudioPlayPage_Enter",
                    hashMapOf("type" to "recommend")
                )
            }

            templateSuccess -> {
                EventHelper.logEvent(
                    "AudioPlayPage_Enter",
                    hashMapOf("type" to "template_success")
                )
            }

            else -> {
                EventHelper.logEvent(
                    "AudioPlayPage_Enter",
                    hashMapOf("type" to "mine")
                )
            }
        }
    }
}
