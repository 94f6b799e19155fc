/*
 * Adds a batch of songs to the playback queue in cover or song mode, updates listeners and the
 * player view model, and stores the batch in the song database. Merging starts the target song
 * when play is set; any call without play shows a success bar afterward.
 */
package com.priretro.ailab

import android.content.Intent
import com.valmenix.zoo.base.template.db.SongInfo
import app.database.AppDatabases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.playback.PlaybackQueue

internal class SongListSaver(
    private val coverMode: Boolean?,
    private val songs: List<SongInfo>,
    private val merge: Boolean,
    private val activity: HomeActivity,
    private val relationCode: String,
    private val play: Boolean
) {

    suspend fun save() {
        // Example: coverMode null plus one AIMusicCover song gives true; coverMode null with no
        // cover songs stays null and picks song mode.
        var isCover = coverMode

        // A single cover task puts the whole list into cover mode
        for (song in songs) {
            if (song.taskMode == "AIMusicCover") {
                isCover = true
            }
        }

        // Merge and append branches differ only in the queue call and whether playback can start.
        if (merge) {
            val targetSong: SongInfo?
            if (isCover == true) {
                PlaybackQueue.mergeSongsIntoMode(songs, "mode_cover")
            } else {
                PlaybackQueue.mergeSongsIntoMode(songs, "mode_song")
            }

            activity.sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
            // The lookup runs after the merge so the new songs are visible; a null result is still
            // passed on.
            targetSong = PlaybackQueue.findSongByRelationCode(relationCode)
            activity.viewModel?.updatePlayerSong(targetSong)

            if (play) {
                withContext(Dispatchers.Main) {
                    // Playing touches the UI, so it is switched to the main thread.
                    with(PlaySongAction) { activity.run(targetSong) }
                }
            }
        } else {
            if (isCover == true) {
                PlaybackQueue.addSongsToLists(songs, true, "mode_cover")
            } else {
                PlaybackQueue.addSongsToLists(songs, true, "mode_song")
            }

            val targetSong: SongInfo? = PlaybackQueue.findSongByRelationCode(relationCode)
            activity.sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION"))
            activity.viewModel?.updatePlayerSong(targetSong)
        }

        // Runs for both branches, after the queue already reflects the new songs.
        AppDatabases.songDatabase.songInfoDao().insertSongList(songs)

        // The success bar gets the isCover widened by the loop, matching the mode used above.
        if (!play) {
            withContext(Dispatchers.Main) {
                with(ShowSuccessBar) { activity.run(relationCode, merge, isCover) }
            }
        }
    }
}
