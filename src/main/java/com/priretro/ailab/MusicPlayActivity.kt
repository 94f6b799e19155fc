/*
 * Runs the player screen for PlaybackQueue's current song. onCreate binds the views and the
 * two-page pager, then waits for the pager's first layout before it follows the player's flows and
 * live data and handles the launch intent. Most actions read PlaybackQueue.currentSongInfo afresh
 * and return quietly when no song is current. Network calls go through SongApiRepository on the io
 * scheduler with results delivered on the main thread, and their disposables are added to
 * disposables; database and file work runs in lifecycleScope on Dispatchers.IO. Downloads, the
 * cover upload and the video export report back through the listener interfaces declared here.
 */
package com.priretro.ailab

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.view.doOnLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.viewpager.widget.ViewPager
import analytics2.EventHelper
import app.database.AppDatabases
import app.geometry.DownloadNameHelper
import app.kv.AppPrefs
import app.kv.PrefKeys
import app.lyrics.LyricsFragment
import app.lyrics.MusicPlayFragment
import app.media2.ToastUtil
import app.playback.PlaybackQueue
import app.player.PlayState
import app.player3.MusicPlayViewModel
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dordeno.mobile.component.oss.UploadDispatcher
import com.dordeno.mobile.component.oss.UploadFileEntity
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.priretro.ailab.dialog.MusicShareDialog
import com.priretro.ailab.dialog.SongInfoEditDialog
import com.priretro.ailab.dialog.SongMoreDialog
import com.priretro.ailab.dialog.SongRateDialog
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.ExportTipDialog
import com.valmenix.zoo.base.dialog.SimpleLoadingDialogWithProcess
import com.priretro.ailab.exportvideo.VideoExportHelper
import com.valmenix.zoo.base.model.QueryRateScoreReq
import com.valmenix.zoo.base.model.SubmitRateScoreReq
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseActivity
import downloadcache.DownloadCacheManager
import download.DownloadRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import route.RouteManagerApi
import statusbar.StatusBarHelper
import java.io.File
import java.util.Locale

/**
 * The player screen: the song page and the lyrics page, the progress bar, play/pause, next and
 * previous, and the more menu (edit name and cover, delete, share, recreate, download audio or
 * video, rate).
 */
@Route(path = "/editor/player")
class MusicPlayActivity : BaseActivity<MusicPlayViewModel>(), SongMoreDialog.EditListener {

    /**
     * The result of downloadSong. onSuccess receives the saved file's path, and it is called at
     * once when that file already exists.
     */
    interface DownloadListener {
        fun onSuccess(filePath: String)
        fun onFailed()
    }

    /**
     * The result of startUpload; by the time onSuccess runs, mBigUrl already holds the uploaded
     * URL.
     */
    interface UploadListener {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Callbacks for the cover upload in startUpload, wrapped by UploadListenerAdapter; there,
     * onProgress does nothing.
     */
    interface IFileUploadListener {
        fun onSuccess(key: String?, url: String?)
        fun onError(key: String?, errCode: Int, errMsg: String?)
        fun onProgress(key: String?, progress: Int)
    }

    interface ReceiverListener {
        fun onReceive(intent: Intent)
    }

    /**
     * Set in onCreate. Every use goes through ?., so calls made before that do nothing.
     */
    var viewModel: MusicPlayViewModel? = null

    /**
     * Its progress is read as a percentage of the current song's duration, not as milliseconds.
     */
    lateinit var seekBar: SeekBar
    lateinit var tvProgress: TextView
    lateinit var tvDuration: TextView
    /**
     * Reset to 0, together with progressBarDis, each time a download starts.
     */
    lateinit var progressBar: ProgressBar
    lateinit var progressBarDis: ProgressBar
    private lateinit var ivBack: ImageView
    private lateinit var ivPlay: ImageView
    private lateinit var ivPrev: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var ivMore: ImageView
    private lateinit var ivMoreDot: View
    private lateinit var ivShare: ImageView
    private lateinit var ivDownload: ImageView
    private lateinit var layoutSplit: View
    private lateinit var layoutDownloading: View
    private lateinit var mViewPager: ViewPager

    /**
     * Holds the two pages: getItem(0) is the song page and getItem(1) is the lyrics page.
     */
    var adapter: PlayPagerAdapter? = null
    /**
     * The last more menu shown. It is kept so that rating results can update its stars.
     */
    var moreDialog: SongMoreDialog? = null
    var songInfoEditDialog: SongInfoEditDialog? = null
    var shareDialog: MusicShareDialog? = null
    var videoDownloadDialog: SimpleLoadingDialogWithProcess? = null
    var rateDialog: SongRateDialog? = null

    /** Local path of the cover picked in the edit dialog, and its URL once uploaded. */
    var mBigPath: String? = null
    /**
     * Empty means no new cover, and updateRemoteInfo then keeps the song's current cover URLs.
     */
    var mBigUrl: String = ""
    /**
     * Set to the song after the server accepts a new name or cover.
     */
    var modifySongInfo: SongInfo? = null

    var isSeeking = false

    /** The rate dialog is offered once, 20 s into the first song played here. */
    var firstNeedShowRateDlgFlag = true
    /**
     * -1 means no rate-dialog time is pending; refreshView resets it to -1.
     */
    var curNeedShowRateDlgEndTime = -1L
    var isDoFirstRateDlgQuery = false

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. A null uri, meaning nothing was picked, does nothing.
     */
    private val pickImage =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                lifecycleScope.launch(Dispatchers.IO) { loadImageDetails(uri) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.applyImmersive(window)
        setContentView(R.layout.activity_music_play)
        // Created before initView and initListener; their click lambdas read it only when a click
        // happens.
        viewModel = ViewModelProvider(this).get(MusicPlayViewModel::class.java)
        initView()
        initListener()
        // The pages bind the song, so it is loaded (and the player followed) once the pager has
        // laid them out.
        mViewPager.doOnLayout { observePlayer(); dealIntent(intent) }
        // The dot is wanted while HAS_CLICK_MORE has never been stored as true.
        lifecycleScope.launch { refreshMoreState(!AppPrefs.getBoolean("HAS_CLICK_MORE", false)) }
    }

    /**
     * A launch into the running screen handles its extras at once, without waiting for layout
     * again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dealIntent(intent)
    }

    private fun initView() {
        seekBar = findViewById(R.id.seekBar)
        tvProgress = findViewById(R.id.tvProgress)
        tvDuration = findViewById(R.id.tvDuration)
        progressBar = findViewById(R.id.progressBar)
        progressBarDis = findViewById(R.id.progressBarDis)
        ivBack = findViewById(R.id.ivBack)
        ivPlay = findViewById(R.id.ivPlay)
        ivPrev = findViewById(R.id.ivPrev)
        ivNext = findViewById(R.id.ivNext)
        ivMore = findViewById(R.id.ivMore)
        ivMoreDot = findViewById(R.id.ivMoreDot)
        ivShare = findViewById(R.id.ivShare)
        ivDownload = findViewById(R.id.ivDownload)
        layoutSplit = findViewById(R.id.layoutSplit)
        layoutDownloading = findViewById(R.id.layoutDownloading)
        mViewPager = findViewById(R.id.viewPager)
        // After recreation the FragmentManager restores the pages under FragmentPagerAdapter's
        // "android:switcher:<pagerId>:<position>" tags. Reusing them keeps the adapter's list and
        // the displayed fragments the same objects, so the later getItem casts reach the visible
        // pages.
        adapter = PlayPagerAdapter(
            supportFragmentManager,
            listOf(
                pagerFragment(0) as? MusicPlayFragment ?: MusicPlayFragment(),
                pagerFragment(1) as? LyricsFragment ?: LyricsFragment()
            )
        )
        mViewPager.adapter = adapter
    }

    /** The page the fragment manager already holds for this pager position, if any. */
    private fun pagerFragment(position: Int): Fragment? =
        supportFragmentManager.findFragmentByTag("android:switcher:${mViewPager.id}:$position")

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        RxViewUtil.throttleDefaultClicks({ viewModel?.togglePlayback() }, ivPlay)
        RxViewUtil.throttleDefaultClicks({ viewModel?.playNext() }, ivNext)
        RxViewUtil.throttleDefaultClicks({ viewModel?.playerController?.playPrevious() }, ivPrev)
        RxViewUtil.throttleDefaultClicks({ showMoreDialog() }, ivMore)
        RxViewUtil.throttleDefaultClicks({ showShareDialog() }, ivShare)
        RxViewUtil.throttleDefaultClicks({ downloadSong(DownloadResultListener(this)) }, ivDownload)
        RxViewUtil.throttleDefaultClicks({ lifecycleScope.launch(Dispatchers.IO) { loadSplitSong() } }, layoutSplit)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label follows the thumb only during user drags, and the player is not touched
            // until the drag ends. For a 200000 ms song at progress 30, the label shows 60000 ms
            // as 01:00.
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // With no current song the duration is 0, so the label reads 00:00.
                    val duration = PlaybackQueue.currentSongInfo?.duration ?: 0L
                    tvProgress.text = timestampToMSS(this@MusicPlayActivity, duration * progress / 100)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                val duration = PlaybackQueue.currentSongInfo?.duration ?: 0L
                // The same percentage becomes the seek target in ms, cast to Int: progress 50 of a
                // 180000 ms song seeks to 90000.
                viewModel?.seekTo((duration * bar!!.progress / 100).toInt())
                lifecycleScope.launch(Dispatchers.IO) { SeekDelayCoroutine(this@MusicPlayActivity).run() }
            }
        })
    }

    /**
     * Nothing is observed when there is no controller. Each flow gets its own coroutine because
     * collecting suspends for as long as the flow runs.
     */
    private fun observePlayer() {
        val controller = viewModel?.playerController ?: return
        // collectLatest drops an unfinished refresh as soon as a newer state arrives.
        lifecycleScope.launch { controller.playStateFlow().collectLatest { refreshPlayState(it) } }
        lifecycleScope.launch { controller.positionFlow().collectLatest { refreshProgress(it) } }
        // Only non-null items are loaded; a null item leaves the screen as it is.
        controller.currentSongLiveData().observe(this) { item ->
            if (item != null) {
                lifecycleScope.launch(Dispatchers.IO) { loadMediaItemSong(item) }
            }
        }
        // A starRating that is not a number counts as 0, meaning not yet rated.
        viewModel?.rateResultLive?.observe(this) { (result, fromUser) ->
            val score = result.starRating.toIntOrNull() ?: 0
            moreDialog?.updateRateView(score)
            // Unrated songs get the rate dialog: asked by the user, or once after 20 s of play.
            if (score == 0 || fromUser) showRateDialog()
        }
        // A rating the server took shows the dialog's thanks, which then closes it.
        viewModel?.rateDoneLive?.observe(this) { done -> if (done) rateDialog?.showSuccess() }
    }

    /**
     * Plays the song named by the launch extras: a library song (media key) or a discover
     * template; that song, when it already plays, plays on. A launch without one shows the
     * current song.
     */
    private fun dealIntent(intent: Intent) {
        // Null when the launch names no library song.
        val mediaId = intent.getStringExtra(PlaybackQueue.mediaKey)
        val templateSuccess = intent.getBooleanExtra("FROM_TEMPLATE_CREATE", false)
        // True only when the player is playing and its current item has this mediaId; a missing
        // view model or controller makes it false.
        val playing = viewModel?.playerController?.let {
            it.playStateFlow().value.isPlaying && it.currentSongLiveData().value?.mediaId == mediaId
        } == true
        // A song that is already playing is left alone, so reopening the screen does not toggle
        // it.
        if (!mediaId.isNullOrEmpty() && !playing) {
            viewModel?.toggleMediaPlayback(mediaId)
        }
        // Falls back to the current song's fileId. Example: without the extra and with fileId 42,
        // songId is "42"; with neither, nothing is reported.
        val songId = mediaId ?: PlaybackQueue.currentSongInfo?.fileId?.toString() ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            ReportPlayEnterCoroutine(songId, templateSuccess)()
            PlaybackQueue.currentSongInfo?.let { LoadSongInfoCoroutine(it, this@MusicPlayActivity).run() }
        }
    }

    /**
     * Whole seconds, with minutes not capped at 59: 125000 ms gives "02:05" and 3600000 ms gives
     * "60:00". Locale.US keeps the digits ASCII.
     */
    fun timestampToMSS(context: Context, time: Long): String {
        val seconds = time / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * A null state counts as not playing: it shows the play icon and stops the song page's
     * rotation.
     */
    fun updatePlayState(playState: PlayState?) {
        if (playState?.isPlaying == true) {
            ivPlay.setImageResource(R.drawable.edit_icon_player_pause)
        } else {
            ivPlay.setImageResource(R.drawable.edit_icon_player_play)
        }
        (adapter?.getItem(0) as? MusicPlayFragment)?.setRotating(playState?.isPlaying == true)
    }

    /** Shows the dot on the more button until the menu has been opened once. */
    fun updateMoreState(isShow: Boolean) {
        ivMoreDot.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /** The split entry shows for finished songs of the user's own library. */
    fun dealSpiltUi(songInfo: SongInfo) {
        // The song counts as the user's own when PlaybackQueue finds its fileId, meaning an index
        // other than -1.
        val ownSong = PlaybackQueue.lastIndexOfSong(songInfo.fileId.toString()) != -1
        layoutSplit.visibility = if (ownSong && !songInfo.downloadUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    fun refreshView(songInfo: SongInfo) {
        (adapter?.getItem(0) as? MusicPlayFragment)?.bindSongInfo(songInfo)
        (adapter?.getItem(1) as? LyricsFragment)?.setupLyricsData(songInfo)
        shareDialog?.updateSongInfo(songInfo)
        // A pending rate time is dropped when the song view refreshes, unless the first rate query
        // has already started.
        if (curNeedShowRateDlgEndTime != -1L && !isDoFirstRateDlgQuery) {
            curNeedShowRateDlgEndTime = -1L
        }
    }

    fun go2WaitActivity(taskId: String, relationCode: String?) {
        // Started for a result with request code 24598, carrying the task id and relation code as
        // extras.
        ARouter.getInstance().build("/editor/spiltWait")
            .withString("KEY_TASK_ID", taskId)
            .withString("KEY_SONG_RELATION_CODE", relationCode)
            .navigation(this, 24598)
    }

    /** Tells the library pages that the liked state or the list changed. */
    fun sendLikeAction() {
        // Every receiver registered for this action string is told to reload.
        sendBroadcast(Intent("com.rythmix.broadcast.MY_NOTIFICATION_LIKE"))
    }

    /**
     * fromUser is passed through so that the rateResultLive observer can tell a menu tap from the
     * automatic check.
     */
    fun queryCurSongRateScore(fromUser: Boolean) {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        viewModel?.queryRateScore(QueryRateScoreReq(songInfo.fileId.toString(), songInfo.type), fromUser)
    }

    /**
     * Each call builds a new dialog and replaces rateDialog, so rateDoneLive reaches only the
     * newest one.
     */
    private fun showRateDialog() {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        val dialog = SongRateDialog(this, songInfo)
        dialog.listener = object : SongRateDialog.EditListener {
            override fun onSubmit(rateScore: Int, content: String?) {
                viewModel?.submitRateScore(
                    SubmitRateScoreReq(songInfo.fileId.toString(), songInfo.type, rateScore, content)
                )
                // The menu's stars are updated as soon as the score is submitted, before the
                // server answers.
                moreDialog?.updateRateView(rateScore)
            }
        }
        rateDialog = dialog
        dialog.show()
    }

    //<editor-fold desc="more menu">
    private fun showMoreDialog() {
        // The dot is hidden and the click is stored even when no song is current and the menu does
        // not open.
        lifecycleScope.launch(Dispatchers.IO) { MarkMoreClickedCoroutine().run() }
        updateMoreState(false)
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        val own = PlaybackQueue.lastIndexOfSong(songInfo.fileId.toString()) != -1
        // Songs outside PlaybackQueue get the read-only menu; the third argument says whether the
        // song has a download URL.
        val dialog = SongMoreDialog(
            this,
            if (own) SongMoreDialog.MODE_DEFAULT else SongMoreDialog.MODE_READONLY,
            !songInfo.downloadUrl.isNullOrEmpty()
        )
        dialog.listener = this
        moreDialog = dialog
        dialog.show()
        dialog.updateRateView(songInfo.rateScore)
    }

    override fun getSongInfo(): SongInfo? = PlaybackQueue.currentSongInfo

    override fun onEditName() = showSongInfoEditDialog()

    override fun onEditCover() = showSongInfoEditDialog()

    override fun onDelete() {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        moreDialog?.dismiss()
        showLoading()
        // The server delete comes first. Only after it succeeds are the queue entry, the database
        // row and the library pages updated, then the screen closes on the main thread; on failure
        // nothing local changes.
        val disposable = SongApiRepository.deleteSong(songInfo.fileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                lifecycleScope.launch(Dispatchers.IO) {
                    PlaybackQueue.removeSong(songInfo.fileId.toString())
                    AppDatabases.getSongDatabase().songInfoDao()?.deleteSong(songInfo.fileId.toString())
                    LikeBroadcastDeleteCoroutine(this@MusicPlayActivity)()
                    launch(Dispatchers.Main) {
                        dismissLoading()
                        finish()
                    }
                }
            }, {
                dismissLoading()
                ToastUtil.show(getString(R.string.rythmix_str_network_error))
            })
        disposables.add(disposable)
    }

    override fun onShare() = showShareDialog()

    /** Back to home with the song's id, where its creation page opens again, filled in. */
    override fun onRecreate() {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        moreDialog?.dismiss()
        // CLEAR_TOP brings an existing home screen to the front and closes what sits above it, and
        // this screen is finished as well.
        ARouter.getInstance().build("/editor/home")
            .withBoolean("KEY_SONG_RECREATE", true)
            .withLong("KEY_SONG_ID", songInfo.fileId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(this)
        finish()
    }

    override fun onDownloadMusic() = downloadSong(null)

    override fun onDownloadVideo() = downloadVideo(false)

    /**
     * Checks the path that downloadSong would write, so renaming the song changes the answer.
     */
    override fun isDownloaded(): Boolean {
        val songInfo = PlaybackQueue.currentSongInfo ?: return false
        return File(downloadPath(songInfo)).exists()
    }

    override fun onRate() = queryCurSongRateScore(true)
    //</editor-fold>

    //<editor-fold desc="edit name and cover">
    private fun showSongInfoEditDialog() {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        moreDialog?.dismiss()
        // Clearing the picked cover each time the dialog opens means a cover from a cancelled edit
        // is never uploaded.
        mBigPath = null
        mBigUrl = ""
        val dialog = SongInfoEditDialog(this)
        dialog.editListener = object : SongInfoEditDialog.EditListener {
            override fun onCoverClick() {
                pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }

            override fun onSave(changed: Boolean, newName: String?, newCover: String?) {
                // No loading is shown and nothing is sent when nothing changed.
                if (!changed) return
                showLoading()
                // A blank new name falls back to the current title, or to "" when the song has no
                // title.
                val name = if (newName.isNullOrEmpty()) songInfo.title ?: "" else newName
                lifecycleScope.launch(Dispatchers.IO) {
                    // With no picked cover the upload is skipped and the success path runs with
                    // mBigUrl still empty, so the old covers stay.
                    if (mBigPath.isNullOrEmpty()) {
                        UploadResultListener(null, this@MusicPlayActivity, name).onSuccess()
                    } else {
                        StartUploadCoroutine(this@MusicPlayActivity, mBigPath, name)()
                    }
                }
            }
        }
        songInfoEditDialog = dialog
        dialog.show()
        dialog.bindSong(songInfo.title, songInfo.cover)
    }

    /** Copies the picked image into the cache, then shows it in the edit dialog. */
    suspend fun getImageDetails(context: Context, uri: Uri) {
        val type = context.contentResolver.getType(uri)
        // A null type, meaning the resolver does not know it, passes; only a known non-image type
        // is rejected.
        if (type != null && !type.startsWith("image/")) {
            FileTypeErrorCoroutine(this, null)()
            return
        }
        // A name based on the current time gives each pick its own file in the cache directory.
        val target = File(context.cacheDir, "cover_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        mBigPath = target.absolutePath
        // The dialog is shown from the main thread, after the copy on the IO dispatcher has
        // finished.
        kotlinx.coroutines.withContext(Dispatchers.Main) { ShowSongInfoEditDialog(this@MusicPlayActivity)() }
    }

    /** Uploads the picked cover; mBigUrl holds its URL on success. */
    fun startUpload(listener: UploadListener) {
        // With no picked cover the listener fails at once and nothing is uploaded.
        val path = mBigPath ?: return listener.onFailed()
        val entity = UploadFileEntity.Builder()
            .setLocalFilePath(path)
            .setResumable(true)
            .setFileName(RouteManagerApi.getZoneCode())
            .setSceneType(305)
            .setUploadListener(UploadListenerAdapter(object : IFileUploadListener {
                override fun onSuccess(key: String?, url: String?) {
                    // A null URL is stored as "", which updateRemoteInfo treats as no new cover.
                    mBigUrl = url ?: ""
                    listener.onSuccess()
                }

                override fun onError(key: String?, errCode: Int, errMsg: String?) {
                    // Upload errors are handled on the main thread.
                    lifecycleScope.launch(Dispatchers.Main) { FileTypeErrorFallbackCoroutine(this@MusicPlayActivity, listener)() }
                }

                override fun onProgress(key: String?, progress: Int) = Unit
            }))
            .build()
        // The upload name is "id_" + file name + current millis; cover_5.jpg at time 9 gives
        // "id_cover_5.jpg9".
        UploadDispatcher.checkNameThenUpload("id_${File(path).name}${System.currentTimeMillis()}", entity)
    }

    /** Saves the new name and cover on the server, then in the queue and the database. */
    fun updateRemoteInfo(title: String, coverUrl: String) {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        // An empty URL keeps both of the song's current cover fields; a new URL replaces both.
        val cover = coverUrl.ifEmpty { songInfo.cover }
        val coverLarge = coverUrl.ifEmpty { songInfo.coverLarge }
        val disposable = SongApiRepository.updateSongInfo(songInfo.fileId, songInfo.type, songInfo.downloadUrl, title, cover, coverLarge)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local fields change only after the server accepts the update; on failure the
                // song stays as it was.
                dismissLoading()
                songInfo.title = title
                songInfo.cover = cover
                songInfo.coverLarge = coverLarge
                modifySongInfo = songInfo
                songInfoEditDialog?.dismiss()
                refreshView(songInfo)
                lifecycleScope.launch(Dispatchers.IO) {
                    SaveSongInfoCoroutine(this@MusicPlayActivity).run()
                    LikeBroadcastSaveCoroutine(this@MusicPlayActivity)()
                }
            }, {
                dismissLoading()
                ToastUtil.show(getString(R.string.rythmix_str_network_error))
            })
        disposables.add(disposable)
    }
    //</editor-fold>

    //<editor-fold desc="share">
    private fun showShareDialog() {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        moreDialog?.dismiss()
        val dialog = MusicShareDialog(this, songInfo)
        dialog.shareListener = object : MusicShareDialog.ShareListener {
            override fun onLinkClick() {
                // The copy icon switches before the request and switches back only if the request
                // fails.
                dialog.updateCopyIcon(true)
                // A song without a download URL sends "".
                val disposable = SongApiRepository.getShortUrl(songInfo.downloadUrl ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ CopyShortUrlHandler(dialog, this@MusicPlayActivity)(it) }, {
                        dialog.updateCopyIcon(false)
                        ToastUtil.showMessage(getString(R.string.rythmix_str_copy_link_failed))
                    })
                disposables.add(disposable)
            }

            override fun onAudioClick() {
                // Audio is shared only once the file is saved, or at once when it already exists.
                downloadSong(object : DownloadListener {
                    override fun onSuccess(filePath: String) = shareProject(filePath, true)
                    override fun onFailed() = ToastUtil.show(getString(R.string.rythmix_str_download_failed))
                })
            }

            override fun onVideoClick() = downloadVideo(true)
        }
        shareDialog = dialog
        dialog.show()
    }

    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text))
        ToastUtil.show(getString(R.string.rythmix_str_copy_link_success))
        EventHelper.logEvent("AudioPlayPage_Share", hashMapOf("type" to "link"))
    }

    /** Hands a saved audio or video file to the system share sheet. */
    fun shareProject(path: String, isAudio: Boolean) {
        // The authority must match a FileProvider declared as "<package>.fileprovider". The read
        // grant lets the receiving app open the content URI.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType(if (isAudio) "audio/*" else "video/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.rythmix_str_share)))
    }
    //</editor-fold>

    //<editor-fold desc="download">
    private fun downloadPath(songInfo: SongInfo): String {
        // The song's title names the file, or the name from the URL when there is no title; the
        // suffix always comes from the URL. With the title Rain and the suffix mp3, the path ends
        // in Rythmix/Rain.mp3.
        val (originName, suffix) = DownloadNameHelper.parseFileName(songInfo.downloadUrl)
        val name = if (songInfo.title.isNullOrEmpty()) originName else songInfo.title
        return musicDir() + File.separator + name + "." + suffix
    }

    /**
     * The Rythmix folder inside the shared public Music directory.
     */
    private fun musicDir() =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + File.separator + "Rythmix"

    /** Saves the song's audio under Music/Rythmix; a file saved before is reported at once. */
    fun downloadSong(listener: DownloadListener?) {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        val url = songInfo.downloadUrl
        if (url.isNullOrEmpty()) {
            // A non-null listener returns Unit, which is not null, so the toast shows only when
            // there is no listener; the same holds for the success case below.
            listener?.onFailed() ?: ToastUtil.show(getString(R.string.rythmix_str_download_failed))
            return
        }
        val filePath = downloadPath(songInfo)
        if (File(filePath).exists()) {
            listener?.onSuccess(filePath) ?: ToastUtil.show(getString(R.string.rythmix_toast_save_success))
            return
        }
        // Tasks are keyed by file path, so a second tap during a download does nothing and calls
        // no listener.
        if (DownloadCacheManager.getInstance().getTask(filePath) != null) return
        File(musicDir()).mkdirs()
        // The folder is created first, because the request only names the directory and file to
        // write.
        val request = DownloadRequest(url, musicDir(), File(filePath).name)
        DownloadCacheManager.getInstance().addTask(filePath, request)
        progressBar.progress = 0
        progressBarDis.progress = 0
        // The downloading layout stays visible until dismissDownloading hides it.
        layoutDownloading.visibility = View.VISIBLE
        DordeNoHttpCore.getDownloader().download(request, DownloadTaskListener(filePath, this, listener))
    }

    fun dismissDownloading(success: Boolean) {
        layoutDownloading.visibility = View.GONE
        // On success the reason is "".
        recordDownloadResult(success, if (success) "" else "failed")
    }

    /**
     * Exports the song as a video with its cover; shouldShare hands it on once saved. The song's
     * audio is saved first, since the video's music track is that file; the export tip shows until
     * it is confirmed once.
     */
    private fun downloadVideo(shouldShare: Boolean) {
        val songInfo = PlaybackQueue.currentSongInfo ?: return
        moreDialog?.dismiss()
        // The tip shows on every export until the exportTipShow preference is true, and it does
        // not hold back the export.
        if (!AppPrefs.getBoolean(PrefKeys.exportTipShow, false)) {
            ExportTipDialog(this).show()
        }
        // Reuses downloadSong, so an audio file saved earlier starts the export at once.
        downloadSong(object : DownloadListener {
            override fun onSuccess(filePath: String) {
                val helper = VideoExportHelper(songInfo, this@MusicPlayActivity)
                helper.listener = VideoExportListener(this@MusicPlayActivity, shouldShare)
                videoDownloadDialog = SimpleLoadingDialogWithProcess(this@MusicPlayActivity).apply {
                    listener = object : SimpleLoadingDialogWithProcess.Listener {
                        // Cancelling the progress dialog cancels the export.
                        override fun onCancel() = helper.cancelExport()
                    }
                    show()
                }
                helper.reloadProject()
            }

            override fun onFailed() = ToastUtil.show(getString(R.string.rythmix_str_download_failed))
        })
    }

    fun dismissVideoLoading() {
        videoDownloadDialog?.dismiss()
    }

    fun recordDownloadResult(success: Boolean, reason: String) {
        EventHelper.logEvent(
            "AudioPlayPage_Download_Result",
            hashMapOf("result" to success.toString(), "reason" to reason)
        )
    }
    //</editor-fold>

    class PlayPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * FragmentPagerAdapter calls this only when no fragment with the position's tag exists,
         * which is why initView passes in the restored pages.
         */
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun getCount(): Int = fragments.size
    }
}
