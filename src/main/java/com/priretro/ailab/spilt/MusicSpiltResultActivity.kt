/*
 * Shows a song split into a vocal track and a background track, lets the user preview either one
 * through one shared ExoPlayer, and saves the selected tracks under the public Music directory.
 * onCreate binds the views and wires the click handlers. It then loads the song on the IO
 * dispatcher, derives voiceUrl and bgUrl from its prepares list, and builds the player. The string
 * "11" stands for the vocal track and "12" for the background track in currentPlay, in choose and
 * in downloadSongInfo. Downloads are tracked in DownloadCacheManager by destination path, and
 * DownloadCallback clears that entry and reports the result on the main thread.
 */
package com.priretro.ailab.spilt

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.media3.FileSystemUtils
import app.geometry.DownloadNameHelper
import app.media2.ToastUtil
import com.priretro.ailab.MusicPlayActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseActivity
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.platform.download.DownloadListener
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.jallarix.common.UserBehaviorLog
import download.DownloadError
import download.DownloadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import downloadcache.DownloadCacheManager
import app.playback.PlaybackQueue
import java.io.File

/**
 * Reached through the router path /editor/spiltResult and expects a KEY_SONG_ID string extra;
 * without it no song is loaded and both track URLs stay empty strings.
 */
@Route(path = "/editor/spiltResult")
class MusicSpiltResultActivity : BaseActivity<BaseViewModel>() {

    internal lateinit var ivCover: ImageView
    internal lateinit var tvTitle: TextView
    private lateinit var ivChooseVoice: ImageView
    private lateinit var ivChooseBg: ImageView
    private lateinit var layoutSave: LinearLayout
    private lateinit var ivPlayVoice: ImageView
    private lateinit var ivPlayBg: ImageView
    private lateinit var ivDownload: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var viewMask: View
    private lateinit var layoutChooseVoice: LinearLayout
    private lateinit var layoutChooseBg: LinearLayout
    /**
     * A single player serves both tracks; playVoice and playBg replace its one media item, so only
     * one track sounds at a time. It is released in onDestroy.
     */
    private var player: ExoPlayer? = null
    /**
     * Set when playback reaches STATE_ENDED; the next tap on either play button then reloads a
     * track from the start instead of resuming the ended one.
     */
    private var needReplay = false
    /**
     * Both tracks start selected; choose toggles these flags and the Save button downloads each
     * track whose flag is still set.
     */
    private var chooseVoice = true
    private var chooseBg = true
    /**
     * Filled by dealVoiceUrl from the song's prepares entries; they stay empty strings until the
     * song has been resolved.
     */
    private var voiceUrl:String? = ""
    private var bgUrl:String? = ""
    private var songInfo: SongInfo? = null
    /**
     * Track last loaded into the player: "11" for vocal, "12" for background, empty before any
     * tap. While it is empty, the listener's else branches act on the background button.
     */
    private var currentPlay = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_spilt_result)
        initView()
        setListener()
        dealIntent()
        initPlayer()
    }

    /**
     * Keeps the two play icons in step with the player: while playing, the current track's button
     * shows the animated state drawable, and otherwise it shows the static play icon.
     */
    private fun initPlayer() {
        player = ExoPlayer.Builder(this).build()
        player?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                if (player?.isPlaying == true) {
                    if (currentPlay == "11") {
                        Glide.with(this@MusicSpiltResultActivity).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayVoice)
                    } else {
                        Glide.with(this@MusicSpiltResultActivity).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayBg)
                    }
                }else {
                    if (currentPlay == "11") {
                        ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                    } else {
                        ivPlayBg.setImageResource(R.drawable.icon_song_play)
                    }
                }
            }

            // STATE_ENDED only sets needReplay, because the ended item stays loaded and a plain
            // play() would not restart it. On STATE_READY while playing, the other track's icon is
            // reset as well, since switching tracks reuses the same player.
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    needReplay = true
                } else if (playbackState == Player.STATE_READY) {
                    if (player?.isPlaying == true) {
                        if (currentPlay == "11") {
                            Glide.with(this@MusicSpiltResultActivity).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayVoice)
                            ivPlayBg.setImageResource(R.drawable.icon_song_play)
                        } else {
                            Glide.with(this@MusicSpiltResultActivity).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayBg)
                            ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                        }
                    } else {
                        if (currentPlay == "11") {
                            ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                        } else {
                            ivPlayBg.setImageResource(R.drawable.icon_song_play)
                        }
                    }
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (mediaItem != null) {
                    if (mediaItem.mediaId == voiceUrl) {
                        if (currentPlay == "11") {

                        }
                    } else {
                        if (currentPlay == "12") {

                        }
                    }
                }
            }

        })
    }

    private fun initView() {
        ivCover = findViewById(R.id.imageView)
        tvTitle = findViewById(R.id.tvTitle)
        ivChooseVoice = findViewById(R.id.ivChooseVoice)
        ivChooseBg = findViewById(R.id.ivChooseBg)
        layoutSave = findViewById(R.id.layoutSave)
        ivPlayVoice = findViewById(R.id.ivPlayVoice)
        ivPlayBg = findViewById(R.id.ivPlayBg)
        ivDownload = findViewById(R.id.ivDownload)
        ivBack = findViewById(R.id.ivBack)
        layoutChooseVoice = findViewById(R.id.layoutChooseVoice)
        layoutChooseBg = findViewById(R.id.layoutChooseBg)
        viewMask = findViewById(R.id.viewMask)
    }

    /**
     * Returns early when there is no song id. Otherwise it resolves the song off the main thread
     * and switches to Main only to set the title and cover. It then fills the track URLs back on
     * the IO coroutine.
     */
    private fun dealIntent() {
        val songId = intent.getStringExtra("KEY_SONG_ID") ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            songInfo = PlaybackQueue.resolveSong(songId)
            withContext(Dispatchers.Main) {
                tvTitle.text = songInfo?.title
                Glide.with(this@MusicSpiltResultActivity).load(songInfo?.cover).into(ivCover)
            }
            // Runs only after withContext returns, so voiceUrl and bgUrl are set after the title
            // and cover are shown.
            dealVoiceUrl()
        }
    }

    /**
     * Scans every prepares entry, and when several share a type the last one wins. Entries of any
     * other type are ignored, and an empty or missing list leaves both URLs unchanged.
     */
    private fun dealVoiceUrl() {
        if (songInfo?.prepares.isNullOrEmpty()) {
            return
        }
        for (it in songInfo?.prepares ?: emptyList()) {
            if (it.type == "11") {
                voiceUrl = it.fileUrl
            } else if (it.type == "12") {
                bgUrl = it.fileUrl
            }
        }
    }

    private fun setListener() {
        ivBack.setOnClickListener {
            back()
        }
        layoutChooseVoice.setOnClickListener {
            choose("11")
        }
        layoutChooseBg.setOnClickListener {
            choose("12")
        }
        // Logs the click, then starts one download per selected track; with both selected, two
        // downloads run side by side and each calls showLoading.
        layoutSave.setOnClickListener {
            record("save")
            if (chooseVoice) {
                downloadSongInfo(choose = "11")
            }
            if (chooseBg) {
                downloadSongInfo(choose = "12")
            }
        }
        // After playback has ended, a tap restarts the vocal track. While the vocal track plays,
        // it pauses; while the background track plays, it switches to vocal. When paused, it
        // resumes only if the vocal track is the loaded one, and otherwise loads it.
        ivPlayVoice.setOnClickListener {
            if (needReplay) {
                playVoice()
            } else {
                if (player?.isPlaying == true) {
                    if (currentPlay == "11") {
                        player?.pause()
                        ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                        ivPlayBg.setImageResource(R.drawable.icon_song_play)
                    } else {
                        ivPlayBg.setImageResource(R.drawable.icon_song_play)
                        player?.pause()
                        playVoice()
                    }
                } else {
                    if (currentPlay == "11") {
                        player?.play()
                    } else {
                        playVoice()
                    }
                }
            }
        }
        // Mirrors the vocal button for the background track. The resume check compares currentPlay
        // with "12", so when nothing has been loaded yet a tap loads the background track.
        ivPlayBg.setOnClickListener {
            if (needReplay) {
                playBg()
            } else {
                if (player?.isPlaying == true) {
                    if (currentPlay == "11") {
                        ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                        player?.pause()
                        playBg()
                    } else {
                        ivPlayVoice.setImageResource(R.drawable.icon_song_play)
                        ivPlayBg.setImageResource(R.drawable.icon_song_play)
                        player?.pause()
                    }
                } else {
                    if (currentPlay == "12") {
                        player?.play()
                    } else {
                        playBg()
                    }
                }
            }
        }
    }

    /**
     * Replaces the player's item with the background URL and starts it as soon as it is prepared.
     * The icon is set here at once rather than waiting for the listener.
     */
    private fun playBg() {
        needReplay = false
        currentPlay = "12"
        val mediaItem = MediaItem.fromUri(Uri.parse(bgUrl))
        player?.setMediaItem(mediaItem)
        player?.playWhenReady = true
        player?.prepare()
        Glide.with(this).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayBg)
    }

    /**
     * Vocal counterpart of playBg; clearing needReplay here is what makes later taps resume rather
     * than restart.
     */
    private fun playVoice() {
        needReplay = false
        currentPlay = "11"
        val mediaItem = MediaItem.fromUri(Uri.parse(voiceUrl))
        player?.setMediaItem(mediaItem)
        player?.playWhenReady = true
        player?.prepare()
        Glide.with(this).load(R.drawable.edit_ico_spilt_play_state).into(ivPlayVoice)
    }

    /**
     * Builds the destination for one track, then reports an existing file, starts a download, or
     * restarts a download already running for the same path. With no song loaded it only calls
     * onFailed on the listener, if there is one.
     */
    private fun downloadSongInfo(listener: MusicPlayActivity.DownloadListener? = null, choose: String) {
        songInfo ?: run {
            listener?.onFailed()
            return
        }
        // Recomputed here so the URLs match songInfo even if the coroutine in dealIntent has not
        // reached its own dealVoiceUrl call yet.
        dealVoiceUrl()
        var url = voiceUrl
        var pre = "_vocal"
        if (choose == "12") {
            url = bgUrl
            pre = "_bg"
        }
        // The base name is the fallback file name, and the suffix becomes the saved file's
        // extension.
        val (originName, suffix) = DownloadNameHelper.parseFileName(url)
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + File.separator + "Rythmix" + File.separator
        FileSystemUtils.ensureDirectory(path)
        // A non-empty title replaces the URL's base name, and a title of exactly "untitled" also
        // gets the current time in milliseconds. For example, title "Rain", choose "12" and suffix
        // "mp3" give Rain_bg.mp3, while "untitled" gives untitled1700000000000_bg.mp3.
        var nameTransformed = originName + pre
        if (!songInfo!!.title.isNullOrEmpty()) {
            nameTransformed = songInfo!!.title + pre
        }
        if (songInfo!!.title == "untitled") {
            nameTransformed = songInfo!!.title + System.currentTimeMillis() + pre
        }
        val finallyPath = path + nameTransformed + "." + suffix
        val fileName = nameTransformed + "." + suffix
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + File.separator + "Rythmix"
        // finallyPath equals dir plus a separator plus fileName, and it is the key used for this
        // download in DownloadCacheManager.
        val downReq = DownloadRequest(url, dir, fileName)
        // 查询是否在下载中
        val old = DownloadCacheManager.getInstance().getTask(finallyPath)
        if (old == null) {
            // 先检查本地是否存在该文件
            if (File(finallyPath).exists()) {
                // When the file already exists nothing is downloaded: the listener gets the path,
                // or a success toast is shown if there is no listener.
                listener?.onSuccess(finallyPath) ?: ToastUtil.show(
                    mContext.getString(
                        R.string.rythmix_toast_save_success
                    )
                )
            } else {
                downLoadFile(finallyPath, downReq, listener, true)
            }
        } else {
            // A cached task that is still downloading is cancelled and started again; a cached
            // task that is not downloading leads to no action.
            if (DordeNoHttpCore.getDownloader().isDownloading(old)) {
                DordeNoHttpCore.getDownloader().cancel(old)
                downLoadFile(finallyPath, downReq, listener, true)
            }
        }
    }

    /**
     * Registers finallyPath before starting, so getTask reports this download as in progress
     * until DownloadCallback removes it on success or failure.
     */
    fun downLoadFile(finallyPath: String, downReq: DownloadRequest, downloadListener: MusicPlayActivity.DownloadListener? = null, fromSongInfo: Boolean = false) {
        DownloadCacheManager.getInstance().addTask(finallyPath, downReq)
        if (fromSongInfo) {
            showLoading(getString(R.string.rythmix_str_downloading))
        }
        DordeNoHttpCore.getDownloader().download(
            downReq,
            DownloadCallback(finallyPath, this, fromSongInfo, downloadListener)
        )
    }

    /**
     * Results are posted to the starting activity's lifecycleScope, so a callback arriving after
     * that activity is destroyed launches nothing.
     */
    class DownloadCallback(
        private val finallyPath: String,
        private val activity: MusicSpiltResultActivity,
        private val fromSongInfo: Boolean,
        private val listener: MusicPlayActivity.DownloadListener?
    ) : DownloadListener {
        override fun onProgress(current: Long, total: Long) {
        }

        /**
         * Removes the cache entry first, so a later save to the same path finds no running task.
         * It then hides the loading dialog and reports success on Main. Separately, it asks the
         * media scanner to index the file as audio/mp3 so other apps can see it.
         */
        override fun onComplete() {
            // 下载成功后的处理
            DownloadCacheManager.getInstance().removeTask(finallyPath)
            activity.lifecycleScope.launch(Dispatchers.Main) {
                if (fromSongInfo) {
                    activity.dismissLoading()
                }
                listener?.onSuccess(finallyPath) ?: ToastUtil.show(
                    activity.mContext.getString(
                        R.string.rythmix_toast_save_success
                    )
                )
            }

            activity.lifecycleScope.launch(Dispatchers.IO) {
                val file = File(finallyPath)

                // 通知媒体扫描器扫描新的文件
                MediaScannerConnection.scanFile(
                    activity,  // 使用上下文扫描文件
                    arrayOf(file.absolutePath),  // 文件路径
                    arrayOf("audio/mp3"),  // 文件类型
                    null
                )
            }
        }

        /**
         * Also clears the cache entry, so the next save starts a fresh download instead of finding
         * this task.
         */
        override fun onError(error: DownloadError?) {
            DownloadCacheManager.getInstance().removeTask(finallyPath)
            activity.lifecycleScope.launch(Dispatchers.Main) {
                if (fromSongInfo) {
                    activity.dismissLoading()
                }
                listener?.onFailed() ?: ToastUtil.show("download failed")
            }
        }
    }

    /**
     * "11" toggles the vocal selection and any other value toggles the background one, updating
     * its check icon. When neither track is selected, Save is disabled and the mask is shown over
     * it.
     */
    private fun choose(choose: String) {
        if (choose == "11") {
            chooseVoice = !chooseVoice
            if (chooseVoice) {
                ivChooseVoice.setImageResource(R.drawable.edit_ico_spilt_result_choose)
            } else {
                ivChooseVoice.setImageResource(R.drawable.edit_ico_spilt_result_unchoose)
            }
        } else {
            chooseBg = !chooseBg
            if (chooseBg) {
                ivChooseBg.setImageResource(R.drawable.edit_ico_spilt_result_choose)
            } else {
                ivChooseBg.setImageResource(R.drawable.edit_ico_spilt_result_unchoose)
            }
        }
        if (!chooseVoice && !chooseBg) {
            layoutSave.isEnabled = false
            viewMask.visibility = View.VISIBLE
        } else {
            layoutSave.isEnabled = true
            viewMask.visibility = View.GONE
        }
    }

    /**
     * After the default back handling, also routes to /editor/player, like the back arrow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing player page in the task forward and clears the
     * activities above it.
     */
    private fun back() {
        ARouter.getInstance().build("/editor/player").addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        ).navigation()
    }

    /**
     * Sends an AIMusic_Split_Page_Click event whose name key carries s, for example "save" from
     * the Save button.
     */
    private fun record(s: String) {
        val event = HashMap<String, String>().apply {
            put("name", s)
        }
        UserBehaviorLog.onKVEvent("AIMusic_Split_Page_Click", event)

    }

    /**
     * The player is released here and never rebuilt, so preview playback ends with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }
}
