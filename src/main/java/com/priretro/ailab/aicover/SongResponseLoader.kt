/*
 * Fills in each song from the response using fields from its extendInfo JSON and the newFlag
 * stored in the local database. It then replaces the fragment's song list with these songs and
 * redraws the view on the main thread.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.model.SongResponseInfo
import app.database.AppDatabases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.playback.PlaybackQueue

internal suspend fun AiCoverFragment.songResponseLoader(
    response: SongResponseInfo,
    fragment: AiCoverFragment,
    showCovers: Boolean,
) {
    val items = response.items
    items?.forEach { info ->
        val json = JSONObject(info.extendInfo)
        if (json.has("duration")) {
            // The value is scaled by 1000, so 180 in the JSON is stored as 180000.
            info.duration = json.getLong("duration") * 1000
        }
        if (json.has("lyric")) {
            info.lyrics = json.getString("lyric")
        }
        if (json.has("mode")) {
            info.mode = json.getString("mode")
        }
        if (json.has("makeInstrumental")) {
            info.makeInstrumental = json.getBoolean("makeInstrumental")
        }
        // newFlag is copied from the stored row with the same fileId. Songs with no stored row
        // keep the value from the response.
        AppDatabases.getSongDatabase().songInfoDao().getSongInfo(info.fileId)?.let { song ->
            info.newFlag = song.newFlag
        }
    }
    getSongs(fragment).clear()
    // A null items list leaves the song list empty.
    getSongs(fragment).addAll(items.orEmpty())
    // Passes the song count plus one, so 12 songs give 13.
    PlaybackQueue.setRepeatMode(getSongs(fragment).size + 1)
    withContext(Dispatchers.Main) {
        modeSwitchAction(showCovers, fragment)
    }
}
