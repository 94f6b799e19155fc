/*
 * Removes one song, found by its relation code, from the playback queue and the song database,
 * then broadcasts the change on the main thread.
 */
package com.priretro.ailab

import android.content.Intent
import app.database.AppDatabases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.playback.PlaybackQueue

internal class SongDeleter(
    private val businessId: String,
    private val activity: HomeActivity
) {

    suspend fun delete() {
        // With no queued song for this code, nothing is removed or broadcast.
        val song = PlaybackQueue.findSongByRelationCode(businessId) ?: return

        // The queue removal is keyed by the song's file id, while the database deletion uses the
        // relation code.
        PlaybackQueue.removeSong(song.fileId.toString())
        AppDatabases.songDatabase.songInfoDao()?.deleteSongByReleationCode(businessId)

        withContext(Dispatchers.Main) {
            activity.sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
        }
    }
}
