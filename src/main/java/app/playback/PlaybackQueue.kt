/*
 * Keeps the app's in-memory playback state as one process-wide object: a master song list, per-tab
 * song, cover and favorite lists, the current song and playback settings. Entries are matched
 * across lists by fileId. Refresh methods copy fields into the existing objects with save rather
 * than replacing them, so a song held in several lists is updated in each. New songs enter
 * allSongs and, depending on a mode string, one tab list. resolveSong looks the id up in allSongs
 * first and falls back to the template and favorite databases. The selected tab is stored in
 * preferences by setPlayTab and read back asynchronously by loadPlayTab.
 */
package app.playback

import app.database.AppDatabases
import app.kv.AppPrefs
import app.media2.toSongInfo
import app.playmode.PlayMode
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.dordeno.engine.component.template.XytManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PlaybackQueue {

    // 列表参数
    var allSongs: MutableList<SongInfo> = mutableListOf()
    /**
     * The add, replace and merge methods below pick these two lists when given MODE_SONG or
     * MODE_COVER.
     */
    var songList: MutableList<SongInfo> = mutableListOf()
    var coverSongs: MutableList<SongInfo> = mutableListOf()
    var favoriteSongs: MutableList<FavoriteSongInfo> = mutableListOf()
    var currentSongInfo: SongInfo? = null
    var sourceType: Int = PlayMode.LoopMode.mode
    var mediaKey: String = "mediaId"
    var autoNext = true

    // 重复播放模式
    var repeatMode = REPEAT_SINGLE

    var currentKeyword = ""

    var extraInfo: String? = ""
    /** The template code of the last AI cover that was started with a template voice. */
    var ttid: String = ""

    var extraParams = mutableMapOf<String, String>()

    /**
     * Only restorePlayTab, setPlayTab and loadPlayTab assign this.
     */
    var playTab = ""
        private set

    const val GROUP_CODE = "groupCode"
    const val NEED_PLAY = "needPlay"
    const val AI_MUSIC_COVER = "AIMusicCover"
    const val AI_IMAGE_TO_SONG = "AIImage2Song"
    const val GENERATE_MUSIC_CUSTOM = "generate_music_custom"
    const val ACTION_NEED_PLAY_AFTER_PREPARE = "NEED_PLAY_AFTER_PREPARE"
    const val ACTION_STOP_MUSIC_SERVICE = "STOP_MUSIC_SERVICE"
    const val ACTION_UPDATE_PLAY_LIST = "UPDATE_PLAY_LIST"

    const val STATE_IDLE = 0
    const val STATE_PLAYING = 1
    const val STATE_PAUSED = 2

    const val REPEAT_SINGLE = 1
    const val REPEAT_LIST = 2

    const val INVALID_INDEX = -1

    const val MODE_ALL = "mode_all"
    const val MODE_SONG = "mode_song"
    const val MODE_COVER = "mode_cover"
    const val MODE_LIKE = "mode_like"

    const val FROM_DISCOVER = "from_discover"

    /**
     * Sets the value in memory only, without writing preferences, so the next loadPlayTab can
     * overwrite it with the stored tab.
     */
    fun restorePlayTab(mode: String) {
        playTab = mode
    }

    /**
     * Sets playTab and stores it under PLAY_TAB_KEY, where loadPlayTab reads it back.
     */
    fun setPlayTab(mode: String) {
        playTab = mode
        AppPrefs.putString("PLAY_TAB_KEY", mode)
    }

    /**
     * Returns before the read finishes, so playTab keeps its old value until the IO coroutine
     * runs. A setPlayTab call made before then can be overwritten by the stored value.
     */
    fun loadPlayTab() {
        GlobalScope.launch(Dispatchers.IO) {
            playTab = AppPrefs.getString("PLAY_TAB_KEY", "")
        }
    }

    /**
     * The range is half-open, so a code of 0x9FA5 passes and 0x9FA6 does not.
     */
    fun isChineseChar(c: Char): Boolean {
        return c.code >= 0x4E00 && c.code < 0x9FA6
    }

    // CJK ideographs count as two
    fun getDisplayLength(s: String?): Int {
        // Counts per UTF-16 char, so "ab" followed by one CJK ideograph gives 4. A character
        // outside the BMP counts as 2, one for each surrogate unit. A null string gives 0.
        if (s == null) return 0
        var length = 0
        for (i in s.indices) {
            if (Character.UnicodeBlock.of(s[i]) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) length += 2
            else length++
        }
        return length
    }

    /**
     * Counts every char as one, unlike getDisplayLength, so ("hello", 3) gives "hel". A maxLength
     * of zero or less gives an empty string.
     */
    fun truncateText(text: String, maxLength: Int): String {
        val destText = StringBuilder()
        var count = 0
        for (element in text) {
            count++
            if (count > maxLength) break
            destText.append(element)
        }
        return destText.toString()
    }

    /**
     * Updates every entry with a matching fileId in all four lists, including duplicates. A null
     * target does nothing.
     */
    fun syncSongInfo(targetInfo: SongInfo?) {
        targetInfo ?: return
        allSongs.forEach { if (it.fileId == targetInfo.fileId) it.save(targetInfo) }
        favoriteSongs.forEach { if (it.fileId == targetInfo.fileId) it.save(targetInfo) }
        coverSongs.forEach { if (it.fileId == targetInfo.fileId) it.save(targetInfo) }
        songList.forEach { if (it.fileId == targetInfo.fileId) it.save(targetInfo) }
    }

    fun lastIndexOfSong(mediaId: String?): Int {
        // Returns -1 for a null id or when nothing matches, because lastOrNull gives null and
        // indexOf(null) on this list finds nothing.
        mediaId ?: return -1
        return allSongs.indexOf(allSongs.lastOrNull { it.fileId.toString() == mediaId })
    }

    /**
     * A hit in allSongs is marked PLAY_FROM_SONG_SELF. A miss is resolved from the template
     * database, with groupCode passed only when it is non-empty, and the result is marked
     * PLAY_FROM_DISCOVER. Everything runs on the IO dispatcher.
     */
    suspend fun resolveSong(mediaId: String, groupCode: String = ""): SongInfo? {
        return withContext(Dispatchers.IO) {
            var songInfo = allSongs.lastOrNull { mediaId == "${it.fileId}" }
            songInfo?.from = "PLAY_FROM_SONG_SELF"
            if (songInfo == null) {
                songInfo =
                    if (groupCode.isEmpty()) AppDatabases.getTemplateDatabase().templateInfoDao().getTemplate(mediaId)
                        ?.let { it.toSongInfo() }
                    else AppDatabases.getTemplateDatabase().templateInfoDao()
                        .getTemplate(mediaId, groupCode)?.let { it.toSongInfo() }
                songInfo?.from = "PLAY_FROM_DISCOVER"

                // The favorite lookup runs even when no template was found; the safe calls then
                // change nothing. A favorite whose templateResponse is non-null marks the song
                // collected with collectType 3.
                AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                    .getFavoriteInfo(XytManager.ttidHexStrToLong(mediaId))?.also {
                        if (it.templateResponse != null) {
                            songInfo?.collected = true
                            songInfo?.collectType = 3
                        }
                    }
            }
            return@withContext songInfo
        }
    }

    /**
     * Removes only the first match from each list, so later duplicates stay. An id that is absent
     * is ignored.
     */
    fun removeSong(mediaId: String) {
        allSongs.indexOfFirst { it.fileId.toString() == mediaId }
            .takeIf { it != -1 }?.let { allSongs.removeAt(it) }

        favoriteSongs.indexOfFirst { it.fileId.toString() == mediaId }
            .takeIf { it != -1 }?.let { favoriteSongs.removeAt(it) }

        coverSongs.indexOfFirst { it.fileId.toString() == mediaId }
            .takeIf { it != -1 }?.let { coverSongs.removeAt(it) }

        songList.indexOfFirst { it.fileId.toString() == mediaId }
            .takeIf { it != -1 }?.let { songList.removeAt(it) }
    }

    fun findSongByRelationCode(bussId: String): SongInfo? {
        // Picks the last entry whose relationCode text equals bussId, or null if there is none.
        return allSongs.findLast { it.relationCode.toString() == bussId }
    }

    fun removeFavorite(mediaId: String) {
        favoriteSongs.indexOfFirst { it.fileId.toString() == mediaId }
            .takeIf { it != -1 }
            ?.let { favoriteSongs.removeAt(it) }
    }

    /**
     * Finds the first allSongs entry with the current song's fileId and steps back one, wrapping
     * from the start to the end. With three songs and the current one at index 0, this returns
     * index 2. Returns null when there is no current song or it is not in allSongs.
     */
    fun getPreviousSong(): SongInfo? {
        currentSongInfo ?: return null
        allSongs.forEachIndexed { index, song ->
            if (song.fileId == currentSongInfo!!.fileId) {
                return if (index == 0) allSongs.last()
                else allSongs[index - 1]
            }
        }
        return null
    }

    fun lengthOf(str: String?): Int {
        var originalLength = 0
        str?.let { originalLength = it.length }
        return originalLength
    }

    fun hasCurrentSong(): Boolean = currentSongInfo != null

    /**
     * Any other mode, including MODE_LIKE, leaves every list unchanged. MODE_SONG and MODE_COVER
     * do not touch allSongs.
     */
    fun replaceSongsForMode(mode: String, list: List<SongInfo>) {
        when (mode) {
            MODE_ALL -> { allSongs.clear(); allSongs.addAll(list) }
            MODE_SONG -> { songList.clear(); songList.addAll(list) }
            MODE_COVER -> { coverSongs.clear(); coverSongs.addAll(list) }
        }
    }

    fun replaceAllSongs(list: List<SongInfo>) {
        allSongs.clear()
        allSongs.addAll(list)
    }

    fun replaceFavorites(list: List<FavoriteSongInfo>) {
        favoriteSongs.clear()
        favoriteSongs.addAll(list)
    }

    fun clearCurrentSong() {
        currentSongInfo = null
    }

    /**
     * Songs not already in allSongs are dropped, and only the first matching entry is updated.
     */
    fun updateExistingSongs(list: List<SongInfo>) {
        list.forEach { song ->
            for (oldSong in allSongs) {
                if (oldSong.fileId == song.fileId) {
                    oldSong.save(song)
                    break
                }
            }
        }
    }

    /**
     * Always adds to allSongs, and also to songList or coverSongs for those modes. playNow true
     * inserts the batch at the front in its given order; null counts as false. Nothing is
     * deduplicated.
     */
    fun addSongsToLists(list: List<SongInfo>, playNow: Boolean? = false, mode: String) {
        if (playNow == true) allSongs.addAll(0, list)
        else allSongs.addAll(list)
        if (mode == MODE_SONG) {
            if (playNow == true) songList.addAll(0, list)
            else songList.addAll(list)
        } else if (mode == MODE_COVER) {
            if (playNow == true) coverSongs.addAll(0, list)
            else coverSongs.addAll(list)
        }
    }

    /**
     * Touches exactly one list. Use MODE_ALL here to reach allSongs, whereas addSongsToLists
     * always adds there.
     */
    fun addSongsByMode(mode: String, list: List<SongInfo>, playNow: Boolean? = false) {
        when (mode) {
            MODE_ALL -> {
                if (playNow == true) allSongs.addAll(0, list)
                else allSongs.addAll(list)
            }
            MODE_SONG -> {
                if (playNow == true) songList.addAll(0, list)
                else songList.addAll(list)
            }
            MODE_COVER -> {
                if (playNow == true) coverSongs.addAll(0, list)
                else coverSongs.addAll(list)
            }
        }
    }

    fun addFavorites(list: List<FavoriteSongInfo>, playNow: Boolean? = false) {
        if (playNow == true) favoriteSongs.addAll(0, list)
        else favoriteSongs.addAll(list)
    }

    /**
     * A null list is ignored. Songs already in allSongs are updated in place, and only unmatched
     * ones are prepended through addSongsToLists.
     */
    fun mergeSongsIntoMode(list: List<SongInfo>?, mode: String) {
        list ?: return
        val unmatched = mutableListOf<SongInfo>()
        list.forEach { candidate ->
            var matched = false
            for (existing in allSongs) {
                if (existing.fileId == candidate.fileId) {
                    existing.save(candidate)
                    matched = true
                    break
                }
            }
            if (!matched) unmatched.add(candidate)
        }
        // New songs go to the front, once each, in the order given.
        if (unmatched.size > 0) addSongsToLists(unmatched, true, mode)
        // Example: allSongs holds A, the input is [A, B] with MODE_COVER, and coverSongs is empty.
        // The first pass updates A and prepends B to allSongs and coverSongs. This pass then finds
        // B in coverSongs and prepends A, which leaves coverSongs as [A, B].
        val unmatchedCount = mutableListOf<SongInfo>()
        if (mode == MODE_COVER) {
            list.forEach { candidate ->
                var matched = false
                for (existing in coverSongs) {
                    if (existing.fileId == candidate.fileId) {
                        existing.save(candidate)
                        matched = true
                        break
                    }
                }
                if (!matched) unmatchedCount.add(candidate)
            }
            // Songs already in allSongs but not in the mode's list go to that list only.
            if (unmatchedCount.size > 0) addSongsByMode(mode, unmatchedCount, true)
        } else if (mode == MODE_SONG) {
            list.forEach { candidate ->
                var matched = false
                for (existing in songList) {
                    if (existing.fileId == candidate.fileId) {
                        existing.save(candidate)
                        matched = true
                        break
                    }
                }
                if (!matched) unmatchedCount.add(candidate)
            }
            // Songs already in allSongs but not in the mode's list go to that list only.
            if (unmatchedCount.size > 0) addSongsByMode(mode, unmatchedCount, true)
        }
    }

    /**
     * Runs the database calls on the calling thread. A null song clears the current song.
     */
    fun updateCurrentSong(song: SongInfo?) {
        currentSongInfo = song
        val discovered = song?.from == "PLAY_FROM_DISCOVER"
        if (discovered) {
            val favoriteInfoDao = AppDatabases.getFavoriteDatabase().favoriteInfoDao()
            // Looks the favorite up by the raw fileId. This only ever sets collected to true,
            // never back to false.
            if (favoriteInfoDao.getFavoriteInfo(song?.fileId!!) != null) {
                currentSongInfo?.collected = true
            }
        }
        // The new flag is cleared once and the song is written back through insertSong.
        if (song?.newFlag == true) {
            song.newFlag = false
            AppDatabases.getSongDatabase().songInfoDao().insertSong(song)
        }
    }
}
