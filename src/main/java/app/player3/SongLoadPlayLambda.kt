/*
 * Resolves a song by id and takes it out of PlaybackQueue. It then inserts the song into the
 * player controller on the main thread, passing autoPlay along.
 */
package app.player3

import app.media2.fromSongInfo
import app.playback.PlaybackQueue
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class SongLoadPlayLambda(
    private val targetId: String,
    private val owner: MusicPlayViewModel,
    private val autoPlay: Boolean,
) {

    suspend operator fun invoke() {
        // An unknown id returns early, before any removal.
        val song = PlaybackQueue.resolveSong(targetId) ?: return
        PlaybackQueue.removeSong(targetId)

        withContext(Dispatchers.Main) {
            owner.playerController?.insertSong(song.fromSongInfo(), autoPlay)
        }
    }
}
