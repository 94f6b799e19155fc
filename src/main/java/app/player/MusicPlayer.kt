/*
 * Wraps a media3 Player so that the queue, the current song, the play state, the play mode and the
 * position are mirrored into LiveData and StateFlow, the queue is saved to the playlist database,
 * and play start and end analytics events are logged. Commands such as addSong, insertSong,
 * replaceAll and removeSong edit a copy of the list, apply the same edit to the player, rewrite
 * the database on a dedicated thread, and then publish the list. Playback usually follows from
 * seeking plus prepare(). The Player.Listener registered in init turns player callbacks into
 * PlayState values and start/end events. It coordinates with the commands through the flags
 * pendingPlay, seeking, replacing, startLogged and paused.
 */
package app.player

import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.OptIn
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import analytics2.EventHelper
import app.database.AppDatabases
import app.media2.ToastUtil
import app.media2.getDuration
import app.media2.toSongEntity
import app.playback.PlaybackQueue
import app.playmode.PlayMode
import app.settings.SubscribePreferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import me.wcy.music.service.PlayerController
import readonly.asReadOnlyLiveData
import readonly.asReadOnlyStateFlow

/**
 * The class is its own CoroutineScope, so every bare launch below runs in the main-thread scope
 * created by MainScope().
 */
class MusicPlayer(private val player: Player): PlayerController, CoroutineScope {
    /**
     * Property initialisers run in declaration order, and scope is set before the init block, so
     * the launch in init already sees a valid context.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    // ✅ 数据源（对外只读）
    private val _playlist = MutableLiveData<List<MediaItem>>(emptyList())
    /**
     * The list is compared by mediaId and indexed positionally, and the methods assume its order
     * matches the player's media items.
     */
    private val playlist: LiveData<List<MediaItem>> = _playlist.asReadOnlyLiveData()

    /**
     * Set directly on the main thread by playSong, replaceAll and clearQueue, and through
     * postValue from the IO job in onMediaItemTransition.
     */
    private val _currentSong = MutableLiveData<MediaItem?>(null)
    private val currentSong: LiveData<MediaItem?> = _currentSong.asReadOnlyLiveData()

    private val _playState = MutableStateFlow<PlayState>(PlayState.Idle)
    private val playState: StateFlow<PlayState> = _playState.asReadOnlyStateFlow()

    /**
     * Position in milliseconds, sampled by the loop in init and reset to 0 on IDLE and on
     * track-change commands.
     */
    private val _position = MutableStateFlow(0L)
    private val position: StateFlow<Long> = _position.asReadOnlyStateFlow()

    private val _currentIndex = MutableStateFlow(0)
    private val currentIndex: StateFlow<Int> = _currentIndex.asReadOnlyStateFlow()

    /**
     * The starting value comes from LoopMode, and init then calls setPlayMode(LoopMode) so the
     * player's repeat and shuffle settings match it.
     */
    private val _playMode = MutableStateFlow(
        PlayMode.fromMode(PlayMode.LoopMode.mode)
    )
    private val playMode: StateFlow<PlayMode> = _playMode

    /**
     * Raised just before the READY handler calls play() itself. An onPlayWhenReadyChanged(true)
     * that still sees it set clears it and skips the start event, and any pause callback clears it
     * too.
     */
    private var pendingPlay = false
    /**
     * Set by seekTo. The next READY clears it and logs no start event, so seeking within a track
     * does not count as a new play.
     */
    private var seeking = false
    /**
     * Set by replaceAll when autoPlay is exactly false. The next item transition reads it, clears
     * it, and skips marking the resolved song as pending.
     */
    private var replacing = false
    /**
     * Limits AudioPlay_Start to once per track. It is cleared on IDLE and on every non-null item
     * transition, and set when READY or an automatic transition logs a start.
     */
    private var startLogged = false
    /**
     * Holds the mediaId from before the latest transition so the end event can find the song that
     * just finished.
     */
    private var lastMediaId: String? = null
    /**
     * Database rewrites run on this one dedicated thread, off the main thread.
     */
    private val dbDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * True only after an explicit pause through togglePlay or pause(). While it is set, reaching
     * READY does not restart playback, and every other command clears it.
     */
    private var paused = false
    /**
     * Holds the last reason passed to onPositionDiscontinuity and is 0 until the first
     * discontinuity.
     */
    private var discontinuityReason: Int = 0

    private var database = AppDatabases.musicDatabase

    // ✅ 初始化 Listener（用于正确播放 Pending）
    init {
        player.apply {
            // Preparing alone does not start playback, because the STATE_READY handler decides
            // whether to call play().
            playWhenReady = false
            addListener(object : Player.Listener {
                @OptIn(UnstableApi::class)
                override fun onPositionDiscontinuity(reason: Int) {
                    super.onPositionDiscontinuity(reason)
                    discontinuityReason = reason
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    super.onPlayWhenReadyChanged(playWhenReady, reason)
                    // Starting to play marks the queue's current song info as playing and not
                    // pending, then logs a start unless pendingPlay shows that the listener's own
                    // play() caused this callback.
                    if (playWhenReady) {
                        PlaybackQueue.currentSongInfo?.isPlaying = true
                        PlaybackQueue.currentSongInfo?.isPending = false
                        Log.d("sssssss", "play")
                        if (pendingPlay) {
                            pendingPlay = false
                            return
                        }
                        Log.d("ExoPlayer", "播放开始")
                        // When PlaybackQueue.lastIndexOfSong gives -1 for the id (a null id
                        // included), the event is typed recommend and carries the id; otherwise it
                        // is typed mine with no id.
                        if (PlaybackQueue.lastIndexOfSong(currentMediaItem?.mediaId) == -1) {
                            EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                "type" to "recommend",
                                "music_id" to (currentMediaItem?.mediaId ?: "null"),
                            ))
                        } else {
                            EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                "type" to "mine",
                            ))
                        }
                    } else {
                        // A pause logs AudioPlay_End with whole seconds from integer division, for
                        // example a 215,900 ms duration and a 61,250 ms position give "215" and
                        // "61", and missing duration metadata gives "0".
                        pendingPlay = false
                        PlaybackQueue.currentSongInfo?.isPlaying = false
                        PlaybackQueue.currentSongInfo?.isPending = false
                        Log.d("sssssss", "pause")
                        Log.d("ExoPlayer", "播放暂停")
                        val current = player.currentMediaItem
                        val audioDurationStr = (((current?.mediaMetadata?.let { it.getDuration() } ?: 0L) / 1000).toString())
                        val playDurationStr = ((currentPosition / 1000).toString())
                        if (PlaybackQueue.lastIndexOfSong(current?.mediaId) == -1) {
                            EventHelper.logEvent("AudioPlay_End", hashMapOf(
                                "type" to "recommend",
                                "music_id" to (current?.mediaId ?: "null"),
                                "audio_duration" to audioDurationStr,
                                "play_duration" to playDurationStr,
                            ))
                        } else {
                            EventHelper.logEvent("AudioPlay_End", hashMapOf(
                                "type" to "mine",
                                "audio_duration" to audioDurationStr,
                                "play_duration" to playDurationStr,
                            ))
                        }
                    }
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)
                    // Changes are mapped only in READY, so when isPlaying drops because of
                    // buffering or idling, onPlaybackStateChanged sets the state instead of it
                    // becoming Paused.
                    if (player.playbackState == Player.STATE_READY) {
                        _playState.value = if (isPlaying) PlayState.Playing else PlayState.Paused
                    }
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    // There is no STATE_ENDED branch, so at the end of the queue the play state
                    // keeps whatever value it last had.
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            _playState.value = PlayState.Idle
                            _position.value = 0L
                            startLogged = false

                            _currentIndex.value = 0
                        }

                        Player.STATE_BUFFERING -> {
                            // Buffering is published as Stopped.
                            _playState.value = PlayState.Stopped
                        }

                        Player.STATE_READY -> {
                            // A user pause survives a return to READY, for example after
                            // re-buffering, because the handler exits before calling play().
                            if (paused) return
                            pendingPlay = true
                            player.play() // 保证进入 Playing 状态

                            PlaybackQueue.currentSongInfo?.isPlaying = true
                            _playState.value = PlayState.Playing

                            // A READY that follows seekTo consumes the seeking flag, and a READY
                            // in a track whose start is already logged is ignored; both reset
                            // pendingPlay. Only the first READY per track reaches the start event
                            // and leaves pendingPlay set.
                            if (seeking) {
                                seeking = false
                                pendingPlay = false
                                return
                            }
                            if (startLogged) {
                                pendingPlay = false
                                return
                            }
                            startLogged = true

                            if (PlaybackQueue.lastIndexOfSong(player.currentMediaItem?.mediaId) == -1) {
                                EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                    "type" to "recommend",
                                    "music_id" to (player.currentMediaItem?.mediaId ?: "null"),
                                ))
                            } else {
                                EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                    "type" to "mine",
                                ))
                            }
                        }
                    }
                }

                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    super.onMediaItemTransition(mediaItem, reason)
                    // A null item, as when the queue empties, is ignored and lastMediaId keeps its
                    // previous value.
                    if (mediaItem == null) return
                    startLogged = false
                    val previousMediaId = lastMediaId
                    lastMediaId = mediaItem.mediaId

                    // The item's groupCode extra is passed to resolveSong, or an empty string when
                    // there are no extras or no such key.
                    val songListStr = mediaItem.mediaMetadata.extras?.getString("groupCode") ?: ""

                    // The list snapshot taken here is shared by the background job and the
                    // end-event lookup below.
                    val currentList = _playlist.value ?: return
                    // The replacing flag is read and cleared synchronously so that only this
                    // transition sees it.
                    val wasReplacing = replacing
                    replacing = false

                    // On the IO dispatcher this job resolves the song, updates the queue's current
                    // song, saves the last played id and group to preferences, marks the song
                    // pending, and posts the matching MediaItem. It uses postValue because it runs
                    // off the main thread, and it posts null if the id is not in the snapshot.
                    GlobalScope.launch(Dispatchers.IO) {

                        val currentSong = PlaybackQueue.resolveSong(mediaItem.mediaId, songListStr)
                        PlaybackQueue.updateCurrentSong(currentSong)

                        // For a song whose from value is PLAY_FROM_SONG_SELF the saved group is
                        // blanked; otherwise the song's groupCode, or "", is saved.
                        val playFromSelf = currentSong?.from == "PLAY_FROM_SONG_SELF"
                        if (playFromSelf) {
                            SubscribePreferences.setString("OLD_PLAY_MEDIA_ID", mediaItem.mediaId)
                            SubscribePreferences.setString("OLD_PLAY_MEDIA_ID_GROUP", "")
                        } else {
                            SubscribePreferences.setString("OLD_PLAY_MEDIA_ID", mediaItem.mediaId)
                            SubscribePreferences.setString("OLD_PLAY_MEDIA_ID_GROUP", currentSong?.groupCode ?: "")
                        }

                        if (!wasReplacing) {
                            Log.d("sssssssss", "开始pending")
                            currentSong?.let {
                                it.isPending = true
                            }
                        } else {
                            Log.d("sssssssss", "开始pending2")
                        }
                        val realMediaItem = currentList.firstOrNull { it.mediaId == mediaItem.mediaId }
                        _currentSong.postValue(realMediaItem)
                    }

                    // A false autoNext is a one-shot suppression: it is reset to true and this
                    // transition logs no end or start event, although the background job above has
                    // already been launched.
                    if (!PlaybackQueue.autoNext) {
                        PlaybackQueue.autoNext = true
                        return
                    }
                    // Only automatic advances and seek-driven transitions log the end of the
                    // previous song; playlist changes and repeats of the same item do not.
                    if ((reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) || (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK)) {
                        Log.d("ExoPlayer", "切换到新的歌曲")
                        // The finished song is looked up by lastMediaId in the snapshot, and if it
                        // is absent no event is sent.
                        val currentIndex = currentList.indexOfFirst { it.mediaId == previousMediaId }
                        if (currentIndex < 0) return
                        if(currentIndex >= currentList.size) return
                        val current = currentList[currentIndex]
                        // For a seek the play duration is "-1"; for an automatic advance the track
                        // ran to its end, so the full duration is used, for example 180,400 ms
                        // gives "180".
                        val playDurationStr = (if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) "-1" else (current.mediaMetadata.let { (it.getDuration() / 1000).toString() }))
                        if (PlaybackQueue.lastIndexOfSong(current?.mediaId) == -1) {
                            EventHelper.logEvent("AudioPlay_End", hashMapOf(
                                "type" to "recommend",
                                "music_id" to (current?.mediaId ?: "null"),
                                "audio_duration" to (current.mediaMetadata.let { it.getDuration() / 1000 }.toString()),
                                "play_duration" to playDurationStr,
                            ))
                        } else {
                            EventHelper.logEvent("AudioPlay_End", hashMapOf(
                                "type" to "mine",
                                "audio_duration" to (current.mediaMetadata.let { it.getDuration() / 1000 }.toString()),
                                "play_duration" to playDurationStr,
                            ))
                        }
                        // On an automatic advance the new track's start is logged here and
                        // startLogged is set, so the READY that may follow does not log it again.
                        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                            startLogged = true
                            if (PlaybackQueue.lastIndexOfSong(player.currentMediaItem?.mediaId) == -1) {
                                EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                    "type" to "recommend",
                                    "music_id" to (player.currentMediaItem?.mediaId ?: "null"),
                                ))
                            } else {
                                EventHelper.logEvent("AudioPlay_Start", hashMapOf(
                                    "type" to "mine",
                                ))
                            }
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    // Any playback error stops the player, setting the state to Idle, and shows a
                    // toast with the error code name and message.
                    this@MusicPlayer.stop()
                    ToastUtil.show("播放失败(${error.errorCodeName},${error.localizedMessage})")
                }
            })

            setPlayMode(PlayMode.LoopMode)
        }

        // ✅ 每秒更新播放进度
        launch {
            // The loop runs for the life of the main scope, and while paused or idle the position
            // keeps its last value.
            while (true) {
                if (player.isPlaying) {
                    _position.value = player.currentPosition
                }
                delay(1000)
            }
        }
    }

    /**
     * Returns true when new is null, when the sizes differ, or when any index holds a different
     * mediaId, so order matters: [a, b] against [b, a] gives true. Any exception also gives true.
     */
    fun isPlaylistDifferent(old: List<MediaItem>, new: List<MediaItem>?): Boolean {
        if (new == null) return true
        return try {
            old.size != new.size || old.withIndex().any { (index, media) ->
                media.mediaId != new[index].mediaId
            }
        } catch (_: Exception) {
            true
        }
    }

    // ✅ 播放 / 暂停切换
    @MainThread
    override fun togglePlay() {
        // 如果没有媒体项，直接返回
        if (player.mediaItemCount == 0) return

        // In READY the call toggles pause and play. In IDLE it prepares, and the READY handler
        // then starts playback. BUFFERING stops the player, and ENDED moves to the next item and
        // prepares.
        when (player.playbackState) {
            Player.STATE_READY -> {
                if (player.isPlaying) {
                    player.pause()
                    paused = true
                    _playState.value = PlayState.Paused
                } else {
                    player.play()
                    paused = false
                    _playState.value = PlayState.Playing
                }
            }
            Player.STATE_IDLE -> {
                paused = false
                player.prepare()
            }
            Player.STATE_BUFFERING -> stop()
            Player.STATE_ENDED -> {
                player.seekToNext()
                player.prepare()
            }
        }
    }

    /**
     * An existing song with the same mediaId is replaced in place, otherwise the song is appended.
     * The whole database table is rewritten, the LiveData is published only after that write, and
     * the song is then played.
     */
    @MainThread
    override fun addSong(song: MediaItem) {
        paused = false
        launch(Dispatchers.Main.immediate) {
            // 复制当前播放列表
            val currentList = _playlist.value?.toMutableList() ?: mutableListOf()

            // Only the first matching mediaId is found, so a duplicate id further down the list is
            // never replaced.
            if (currentList.indexOfFirst { song.mediaId == it.mediaId } >= 0) {
                val realIndex = currentList.indexOfFirst { song.mediaId == it.mediaId }
                currentList[realIndex] = song
                player.replaceMediaItem(realIndex, song)
            } else {
                // 追加歌曲到播放列表
                currentList.add(song)
                player.addMediaItem(song)
            }

            withContext(dbDispatcher) {
                database.playlistDao().clear()  // 清空数据库
                database.playlistDao().insertAll(currentList.map { mediaItem ->
                    mediaItem.toSongEntity()
                })
            }

            // 更新 LiveData
            _playlist.value = currentList

            // This runs after _playlist is updated so that playSong's index lookup can find the
            // new song.
            playSong(song.mediaId)
        }
    }

    // ✅ 播放列表中指定歌曲
    @MainThread
    override fun playSong(mediaId: String) {
        // A null or empty list makes the whole function return, because the return sits inside the
        // inline let, and an unknown id also does nothing.
        paused = false
        val current = _playlist.value.let {
            if (it.isNullOrEmpty()) return
            it
        }
        val index = current.indexOfFirst { it.mediaId == mediaId }
        if (index < 0) return
        // Stopping first puts the player in IDLE, so prepare() runs a fresh buffering-to-ready
        // pass and the READY handler starts playback, since paused was just cleared.
        stop()

        player.seekTo(index, 0)  // 切换到指定 MediaItem
        player.prepare()
        _currentSong.value = current[index]
        _position.value = 0
        _currentIndex.value = 0
    }

    /**
     * Loop and shuffle both repeat the whole queue, and single loop repeats one item. Any other
     * mode updates only the stored mode and PlaybackQueue.sourceType and leaves the player's
     * settings unchanged.
     */
    @MainThread
    override fun setPlayMode(mode: PlayMode) {
        PlaybackQueue.sourceType = mode.mode

        _playMode.value = mode

        if (mode == PlayMode.LoopMode) {
            player.repeatMode = Player.REPEAT_MODE_ALL
            player.shuffleModeEnabled = false
        } else if (mode == PlayMode.ShuffleMode) {
            player.repeatMode = Player.REPEAT_MODE_ALL
            player.shuffleModeEnabled = true
        } else if (mode == PlayMode.SingleLoopMode) {
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.shuffleModeEnabled = false
        }
    }

    override fun insertSong(
        song: MediaItem?,
        play: Boolean
    ) {
        // A null song is ignored and paused is left as it was.
        song ?: return
        paused = false
        launch(Dispatchers.Main.immediate) {
            // 复制当前播放列表
            val currentList = _playlist.value?.toMutableList() ?: mutableListOf()

            // An existing song is replaced in place. With play set, the player seeks back to that
            // index at the position read before the replacement, which is the position of whatever
            // was playing, and prepares.
            if (currentList.indexOfFirst { song.mediaId == it.mediaId } >= 0) {
                val realIndex = currentList.indexOfFirst { song.mediaId == it.mediaId }
                currentList[realIndex] = song
                val currentTime = player.currentPosition
                player.replaceMediaItem(realIndex, song)
                if (play) {
                    player.seekTo(realIndex, currentTime)
                    player.prepare()
                }
            } else {
                // 插入歌曲到播放列表开头
                currentList.add(0, song)
                player.addMediaItem(0, song)
            }

            withContext(dbDispatcher) {
                database.playlistDao().clear()  // 清空数据库
                database.playlistDao().insertAll(currentList.map { mediaItem ->
                    mediaItem.toSongEntity()
                })
            }

            // 更新 LiveData
            _playlist.value = currentList
        }
    }

    // ✅ 切换播放
    @MainThread
    override fun playPrevious() {
        // prepare() follows the seek so that playback also resumes from IDLE or ENDED, and the
        // position shown is reset at once instead of waiting for the one-second sampler.
        paused = false
        if (player.mediaItemCount == 0) return
        player.seekToPrevious()
        player.prepare()
        _position.value = 0
        _currentIndex.value = 0
    }

    // ✅ 跳转播放进度
    @MainThread
    override fun seekTo(position: Int) {
        paused = false
        // Seeks are accepted only in READY and silently ignored otherwise, and they raise the
        // seeking flag so the READY after the seek logs no new start.
        if (player.playbackState == Player.STATE_READY) {
            seeking = true
            player.seekTo(position.toLong())
        }
    }

    /**
     * autoPlay has three states: false sets replacing, true prepares or plays, and null does
     * neither. The list comparison runs synchronously before the coroutine, against the currently
     * published list.
     */
    @MainThread
    override fun replaceAll(playlist: List<MediaItem>, song: MediaItem?, autoPlay: Boolean?) {
        if (autoPlay == false) {
            replacing = true
        }
        Log.d("eeeeee", "replaceAll:${System.currentTimeMillis()}")
        paused = false
        val listChanged = isPlaylistDifferent(playlist, _playlist.value)
        launch(Dispatchers.Main.immediate) {
            // 清空数据库
            Log.d("eeeeee", "clear start:${System.currentTimeMillis()}")
            if (listChanged) {
                // The database rewrite is started as a child coroutine and not awaited, so the
                // player is updated while the write may still be running.
                launch(dbDispatcher) {
                    database.playlistDao().clear()                   // 清空数据库
                    database.playlistDao().insertAll(playlist.map { mediaItem ->
                        mediaItem.toSongEntity()
                    })
                }
            }
            Log.d("eeeeee", "clear end:${System.currentTimeMillis()}")
            stop()
            // 更新 LiveData
            if (listChanged) {
                _playlist.value = playlist
            }

            // With a null song, only the stop, the database write and the list publication happen.
            song?.also {
                val index = _playlist.value?.indexOfFirst { it.mediaId == song.mediaId }
                if (index != null) {
                    // A song missing from the list ends the coroutine after the list and database
                    // have already been replaced.
                    if (index.let { it < 0 }) return@launch
                }
                stop()
                Log.d("eeeeee", "play prepare:${System.currentTimeMillis()}")
                if (listChanged) {
                    if (index != null) {
                        // The index comes from _playlist, which at this point already equals the
                        // new list, so it is valid for setMediaItems.
                        player.setMediaItems(playlist, index, 0)
                        _currentSong.value = song
                    } else {
                        player.setMediaItems(playlist, 0, 0)
                        _currentSong.value = song
                    }
                    // Only autoPlay true prepares; the READY handler then calls play(), because
                    // paused was cleared.
                    if (autoPlay == true) {
                        player.prepare()
                        _position.value = 0
                        _currentIndex.value = 0
                        Log.d("eeeeee", "play prepare2:${System.currentTimeMillis()}")
                    }
                } else if (index != null) {
                    Log.d("eeeeee", "no replaceplay:${System.currentTimeMillis()}")
                    // With an unchanged list the player only seeks, and with autoPlay true it also
                    // prepares and calls play() explicitly.
                    player.seekTo(index, 0)
                    if (autoPlay == true) {
                        player.prepare()
                        player.play()
                    }
                }
            }
        }
    }

    // ✅ 切换播放
    @MainThread
    override fun next() {
        // Mirrors playPrevious: it moves to the next item, prepares, and resets the position
        // shown.
        paused = false
        if (player.mediaItemCount == 0) return
        player.seekToNext()
        player.prepare()
        _position.value = 0
        _currentIndex.value = 0
    }

    // ✅ 删除歌曲
    @MainThread
    override fun removeSong(song: MediaItem, autoPlay: Boolean) {
        // Removing the only song clears the whole queue instead. Otherwise the song is removed
        // from the list, the list is published, and its database row is deleted.
        launch(Dispatchers.Main.immediate) {
            val currentList = _playlist.value?.toMutableList() ?: mutableListOf()
            val index = currentList.indexOfFirst { it.mediaId == song.mediaId }
            if (index < 0) return@launch

            if (currentList.size == 1) {
                clearQueue()
                return@launch
            }

            currentList.removeAt(index)
            _playlist.value = currentList

            withContext(dbDispatcher) {
                database.playlistDao().delete(song.toSongEntity())
            }

            // If the removed song is current, autoPlay moves on and plays; otherwise the player is
            // stopped and moved to the next item without preparing.
            if (currentSong.value?.mediaId == song.mediaId) {
                if (autoPlay) {
                    next()
                } else {
                    stop()
                    player.seekToNext()
                }
            }
            // The player item is removed last, after the player has moved off it, using the index
            // from the list.
            player.removeMediaItem(index)
        }
    }

    // ❌ 停止播放
    @MainThread
    override fun stop() {
        // The player goes to IDLE but keeps its media items, and the listener also sets Idle when
        // the state change arrives.
        player.stop()
        _playState.value = PlayState.Idle
    }

    override fun pause() {
        player.pause()
        _playState.value = PlayState.Paused
        // Setting paused keeps the READY handler from restarting playback after this pause.
        paused = true
    }

    // ❌ 清空播放列表
    @MainThread
    override fun clearQueue() {
        // The database is cleared first, then the player is stopped and emptied, and finally the
        // list and current song are reset.
        launch(Dispatchers.Main.immediate) {
            withContext(dbDispatcher) {
                database.playlistDao().clear()                   // 清空数据库
            }
            stop()
            player.clearMediaItems()                         // 清空播放器
            _playlist.value = emptyList()                    // 更新 LiveData
            _currentSong.value = null                        // 清空当前歌曲
        }
    }

    // ✅ 显式公开只读接口的流/LiveData
    override fun currentSongLiveData(): LiveData<MediaItem?> = currentSong
    /**
     * These accessors hand out the read-only views built from the mutable fields declared above.
     */
    override fun playStateFlow(): StateFlow<PlayState> = playState
    override fun playModeFlow(): StateFlow<PlayMode> = playMode
    override fun playlistLiveData(): LiveData<List<MediaItem>> = playlist
    override fun positionFlow(): StateFlow<Long> = position
    override fun currentIndexFlow(): StateFlow<Int> = currentIndex

    @MainThread
    override fun playbackDiscontinuity(): Int {
        // Returns the last reason recorded by onPositionDiscontinuity, or 0 if none has occurred.
        return discontinuityReason
    }
}
