/*
 * Writes activity.modifySongInfo through the song database's DAO and skips the update when the DAO
 * is null.
 */
package com.priretro.ailab

import app.database.AppDatabases

internal class SaveSongInfoCoroutine(
    private val activity: MusicPlayActivity
) {
    suspend fun run() {
        AppDatabases.getSongDatabase().songInfoDao()?.updateSongInfo(activity.modifySongInfo)
    }
}
