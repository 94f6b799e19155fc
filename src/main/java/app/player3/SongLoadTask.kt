/*
 * Looks up a song by relation code and, if found, hands it to the player controller on the main
 * thread with the autoPlay flag.
 */
package app.player3

import app.media2.fromSongInfo
import app.playback.PlaybackQueue
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class SongLoadTask(
    private val relId: String,
    private val owner: MusicPlayViewModel,
    private val autoPlay: Boolean,
) {

    suspend operator fun invoke() {
        val song = PlaybackQueue.findSongByRelationCode(relId) ?: return

        withContext(Dispatchers.Main) {
            owner.playerController?.insertSong(song.fromSongInfo(), autoPlay)
        }
    }
}
