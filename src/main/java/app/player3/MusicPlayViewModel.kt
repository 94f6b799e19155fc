package app.player3

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem

import app.database.AppDatabases
import app.kv.AppPrefs
import app.media2.fromSongEntity
import app.media2.fromSongInfo
import app.song.SongRepository

import com.valmenix.zoo.base.model.QueryRateScoreReq
import com.valmenix.zoo.base.template.db.SongInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.wcy.music.service.PlayerController

class MusicPlayViewModel: ViewModel() {


    /**
     * While this is null, every action below finishes without effect, since each player call goes
     * through a safe call.
     */
    var playerController: PlayerController? = null

    // Runs the given work in the view model's scope, off the main thread.
    private fun doAction(block: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) { block() }

    fun loadAndPlaySong(id: String) = doAction { LoadAndPlaySongTask(id, this)() }

    fun setPlaylist(id: String, list: List<MediaItem>, autoPlay: Boolean) {
        // The list goes through a holder and is read only when the main-thread action runs.
        val holder = Ref.ObjectRef<List<MediaItem>>()
        holder.element = list
        doAction { QuerySongForPlaylistTask(id, this, holder, autoPlay)() }
    }

    fun setPlaylistWithoutAutoplay(id: String) = doAction { SetPlaylistWithoutAutoplayTask(id, this)() }

    fun updateSongRateScore(req: QueryRateScoreReq, score: Int) = doAction { UpdateSongRateScoreTask(req, score)() }


    /**
     * Sets the whole stored playlist with the chosen song as current, without starting playback.
     */
    private class SetPlaylistWithoutAutoplayTask(private val id: String, private val vm: MusicPlayViewModel) {
        suspend operator fun invoke() {
            val list = withContext(Dispatchers.IO) { LoadAllSongsQuery()() }
            val item = Ref.ObjectRef<MediaItem>()
            // An unknown id returns here, so the list loaded above is dropped and the player's
            // playlist is left as it was.
            item.element = SongRepository.queryMusicItemById(id)?.fromSongInfo() ?: return
            // The player is only called on the main thread; the loading above stays on IO.
            withContext(Dispatchers.Main) { SetPlaylistWithoutAutoplayAction(vm, list, item)() }
        }
    }


    private class SetPlaylistWithoutAutoplayAction(private val vm: MusicPlayViewModel, private val list: List<MediaItem>, private val item: Ref.ObjectRef<MediaItem>) {
        suspend operator fun invoke() = vm.playerController?.setPlaylist(list, item.element, false)
    }


    private class QuerySongForPlaylistTask(private val id: String, private val vm: MusicPlayViewModel, private val holder: Ref.ObjectRef<List<MediaItem>>, private val autoPlay: Boolean) {

        suspend operator fun invoke() {
            Log.d("eeeeee", "querysong start:" +  System.currentTimeMillis())
            val item = Ref.ObjectRef<MediaItem>()
            // An unknown id returns without calling the player, so the playlist stays unchanged.
            item.element = SongRepository.queryMusicItemById(id)?.fromSongInfo() ?: return
            Log.d("eeeeee", "querysong end:" +  System.currentTimeMillis())
            withContext(Dispatchers.Main) { SetPlaylistAction(vm, holder, item, autoPlay)() }
        }

    }


    private class SetPlaylistAction(private val vm: MusicPlayViewModel, private val holderRef: Ref.ObjectRef<List<MediaItem>>, private val item: Ref.ObjectRef<MediaItem>, private val autoPlay: Boolean) {
        suspend operator fun invoke() {
            val list = holderRef.element
            vm.playerController?.setPlaylist(list, item.element, autoPlay)
        }
    }


    private class SetPlaylistItemsAction(private val vm: MusicPlayViewModel, private val list: List<MediaItem>, private val item: MediaItem, private val autoPlay: Boolean) {

        suspend operator fun invoke() {
            vm.playerController?.setPlaylist(list, item, autoPlay)
        }
    }


    private class LoadAndPlaySongTask(private val id: String, private val vm: MusicPlayViewModel) {
        suspend operator fun invoke() {
            val holder = Ref.ObjectRef<SongInfo>()
            // Nothing plays when the id matches no song.
            holder.element = SongRepository.queryMusicItemById(id) ?: return
            withContext(Dispatchers.Main) { PlayCurrentSongAction(vm, holder)() }
        }
    }


    private class PlayCurrentSongAction(private val vm: MusicPlayViewModel, private val info: Ref.ObjectRef<SongInfo>) {

        suspend operator fun invoke() {
            vm.playerController?.playSong(info.element.fromSongInfo())
        }
    }

    private class LoadAllSongsQuery {
        suspend operator fun invoke(): List<MediaItem> {
            // Rows with an empty uri fall back to their path, which changes the loaded entities in
            // place before they are mapped to media items.
            return AppDatabases.musicDatabase.playlistDao().queryAll().onEach { if (it.uri.isEmpty()) { it.uri = it.path } }.map {it.fromSongEntity()}
        }
    }


    private class UpdateSongRateScoreTask(private val req: QueryRateScoreReq, private val score: Int) {

        suspend operator fun invoke() {
            // Resource type 2 updates the template table's row and returns; any other type is
            // looked up as a song id.
            if (req.resourceType == 2) {
                AppDatabases.templateDatabase.templateInfoDao().getTemplate(req.resourceId)?.let {
                    it.rateScore = score
                    AppDatabases.templateDatabase.templateInfoDao().update(it)
                }
                return
            }

            // No row is written when the song is not found.
            val item = SongRepository.queryMusicItemById(req.resourceId)?.also { it.rateScore = score } ?: return
            AppDatabases.songDatabase.songInfoDao().updateSongInfo(item)
        }
    }

    private class NotificationFlagResetTask {
        suspend operator fun invoke() {
            AppPrefs.putBoolean("KEY_REQUEST_NOTIFICATION", false)
        }
    }


}
