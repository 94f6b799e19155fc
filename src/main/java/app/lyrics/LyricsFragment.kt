/*
 * Shows the lyrics of the song now playing and lets the user copy them or toggle whether the song
 * is liked. Song changes arrive from two places: the player controller's current-song LiveData and
 * a MY_NOTIFICATION broadcast. Both go through refreshSong, which sets the badge and layout
 * visibility in updateSongTypeViews and then chooses a lyrics source in initLyrics. initLyrics
 * either shows lyrics already cached on the song, or gets a file through fetchLyricsFile and
 * downloadLyrics and parses it in readLyricsFile, with lyricsLoading marking a load in flight.
 * Like and unlike call the song API and, on a 200 response, update the icon, the shared
 * MusicPlayViewModel, PlaybackQueue and the local databases.
 */
package app.lyrics

import android.animation.Animator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import com.airbnb.lottie.LottieAnimationView
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.bumptech.glide.Glide
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.engine.component.template.XytManager
import com.dordeno.mobile.platform.download.DownloadListener
import com.dordeno.mobile.platform.httpcore.BaseResponse
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.dordeno.jallarix.common.UserBehaviorLog
import app.playback.PlaybackQueue
import app.workspace.ProjectFileHelper
import app.database.AppDatabases
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import app.player3.MusicPlayViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import download.DownloadError
import download.DownloadRequest
import org.json.JSONObject
import downloadcache.DownloadCacheManager
import app.media2.ToastUtil
import app.song.api.SongApiRepository
import app.geometry.DownloadNameHelper
import com.jallarix.support.ktx.DensityUtils
import com.valmenix.module_edit.R

/**
 * The generic BaseViewModel is this fragment's own model. The model it actually reads and posts to
 * is the activity-scoped MusicPlayViewModel fetched in onCreate, so that state is shared with
 * anything else that gets the model from the same activity.
 */
class LyricsFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_music_lyrics) {
    /**
     * Set true once initLyrics has passed its early returns and reset on each completion path.
     * While it is true, a repeat request for the same discover song clears the text instead of
     * starting a second download.
     */
    private var lyricsLoading: Boolean = false
    /**
     * Becomes true only at the end of initView, after every view is bound. Until then initLyrics
     * returns at once and refreshSong keeps retrying.
     */
    private var viewCreated: Boolean = false
        /**
         * Assigned in onCreate and null before that; each use goes through ?. so calls made
         * earlier are dropped.
         */
        private var playViewModel: MusicPlayViewModel? = null
        /**
         * Listens for the MY_NOTIFICATION action and makes the listener built in onCreate refresh
         * the view. It is registered with the activity in onCreate and unregistered in onDestroy.
         */
        private var downloadReceiver: MyBroadcastReceiver? = null
        /**
         * This and the other lateinit views are assigned in bindViews; reading any of them before
         * initView has run throws UninitializedPropertyAccessException.
         */
        private lateinit var tvLyrics: EditText
        private lateinit var layoutScroll: ScrollView
        private lateinit var ivCopy: ImageView
        private lateinit var ivCollect: LottieAnimationView
        private lateinit var layoutPreview: LinearLayout
        private lateinit var ivLoading: ImageView
        private lateinit var viewShadow: View
        private lateinit var layoutEdit: RelativeLayout
        private lateinit var tvSongType: TextView
        private lateinit var viewShadowTop: View

        /**
         * Unlikes the queue's current song on the server. Only a 200 response changes local state:
         * the icon, the view model, the queue copy, the favorites list, a like broadcast and then
         * both database writes. Any other code or a thrown error is only logged, so the UI keeps
         * showing the song as liked.
         */
        private fun cancelCollect() {
            //取消喜欢
            val data = PlaybackQueue.currentSongInfo
            trackLikeEvent("cancel_like", data)
            // Discover songs are sent with type 3 and all other songs with 2, the same numbers
            // collectSong stores as collectType.
            val type =
                if (data?.from == "PLAY_FROM_DISCOVER") 3 else 2
            // The id is sent as the decimal string of fileId for every source. collectSong
            // converts discover ids with XytManager.ttidLongToHex.
            SongApiRepository.cancelCollectSong(data?.fileId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: BaseResponse ->
                        if (response.code == 200) {
                            // Unliking swaps the icon straight away with no Lottie animation, and
                            // posts false to the view model itself.
                            updateCollectIcon(false)
                            playViewModel?.postCollected(false)
                            data?.collected = false
                            PlaybackQueue.syncSongInfo(data)
                            val infos = ArrayList<SongInfo>()
                            infos.add(data!!)
                            PlaybackQueue.removeFavorite(data.fileId.toString())
                            sendLikeBroadcast()
                            // MainScope is not bound to the fragment's lifecycle, so these
                            // database writes run to the end even if the fragment is destroyed
                            // first.
                            MainScope().launch(Dispatchers.IO) {
                                AppDatabases.getSongDatabase().songInfoDao()?.updateSongInfo(data)
                                AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                                    .deleteSong(data.fileId.toString())
                            }
                        } else {
                            Log.e("error", response.message)
                        }
                    },
                    { e: Throwable? -> Log.e("error", e.toString()) }
                )
        }

        /**
         * Likes the queue's current song and returns without a request when nothing is playing.
         * The server call, the queue update and the database writes happen only after a 200
         * response.
         */
        private fun collectSong() {
            //收藏
            val songInfo = PlaybackQueue.currentSongInfo ?: return
            trackLikeEvent("like", songInfo)
            // For a discover song the id sent is fileId converted by XytManager.ttidLongToHex,
            // with type 3. For any other song it is the decimal string with type 2, so fileId 42
            // is sent as "42" with type 2.
            var fileId = songInfo.fileId.toString()
            val type = if (songInfo.from == "PLAY_FROM_DISCOVER") {
                fileId = XytManager.ttidLongToHex(songInfo.fileId)
                3
            } else {
                2
            }
            SongApiRepository.collectSong(fileId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: BaseResponse ->
                        if (response.code == 200) {
                            // The view model gets the collected state from the animation's end
                            // callback, not here. If the animation is cancelled, the view model is
                            // not told.
                            playCollectAnimation(true)
                            songInfo.collected = (true)
                            PlaybackQueue.syncSongInfo(songInfo)
                            val infos =
                                ArrayList<FavoriteSongInfo>()
                            val favoriteSongInfo = FavoriteSongInfo()
                            favoriteSongInfo.save(songInfo)
                            infos.add(favoriteSongInfo)
                            PlaybackQueue.addFavorites(infos, true)
                            sendLikeBroadcast()
                            // The stored favorite depends on the source. A discover song stores
                            // the template record cached under its hex id; any other song stores a
                            // copy of its own fields.
                            MainScope().launch(Dispatchers.IO) {
                                AppDatabases.getSongDatabase().songInfoDao()?.updateSongInfo(songInfo)
                                if (songInfo.from == "PLAY_FROM_DISCOVER") {
                                    fileId = XytManager.ttidLongToHex(songInfo.fileId)
                                    // 新添加的 cache 到数据库
                                    val infoItem = AppDatabases.getTemplateDatabase()
                                        .templateInfoDao()
                                        .getTemplate(fileId)
                                    // When no template is cached for that id, no favorite row is
                                    // written for the discover song, even though the server, the
                                    // queue and the icon already treat it as liked.
                                    if (infoItem != null) {
                                        val favoriteSong = FavoriteSongInfo()
                                        favoriteSong.fileId = songInfo.fileId
                                        favoriteSong.collected = true
                                        favoriteSong.collectType = 3
                                        favoriteSong.templateResponse = infoItem
                                        AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                                            .insertFavoriteSong(favoriteSong)
                                    }
                                } else {
                                    val favoriteSong = FavoriteSongInfo()
                                    favoriteSong.save(songInfo)
                                    favoriteSong.collectType = 2
                                    favoriteSong.collected = true
                                    AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                                        .insertFavoriteSong(favoriteSong)
                                }
                            }
                        } else {
                            Log.e("error", response.message)
                        }
                    },
                    { e: Throwable? -> Log.e("error", e.toString()) }
                )
        }

        /**
         * Puts the text on the system clipboard as a plain-text clip, replacing what was there,
         * then confirms with a toast. The label string only describes the clip.
         */
        private fun copyToClipboard(text: String) {
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            ToastUtil.show(requireContext().getString(com.valmenix.module_edit.R.string.rythmix_toast_copy_success))
        }

        /**
         * Records the download in DownloadCacheManager under its target path before starting it,
         * so a later fetchLyricsFile for the same path finds it as a pending task. The entry is
         * removed on both completion and error, and the listener is then called on the main
         * thread.
         */
        private fun downloadLyrics(
            finallyPath: String,
            downReq: DownloadRequest,
            downloadListener: MusicPlayActivity.DownloadListener? = null
            ) {
                DownloadCacheManager.getInstance().addTask(finallyPath, downReq)
                DordeNoHttpCore.getDownloader().download(
                    downReq,
                    object : DownloadListener {
                        override fun onComplete() {
                            DownloadCacheManager.getInstance().removeTask(finallyPath)
                            // lifecycleScope is cancelled when the fragment is destroyed. A
                            // coroutine launched after that never runs its body, so a late result
                            // never reaches the listener.
                            lifecycleScope.launch(Dispatchers.Main) {
                                downloadListener?.onSuccess(finallyPath)
                            }
                        }

                        override fun onError(downloadError: DownloadError?) {
                            DownloadCacheManager.getInstance().removeTask(finallyPath)
                            lifecycleScope.launch(Dispatchers.Main) {
                                downloadListener?.onFailed()
                            }
                        }

                        // Progress is ignored; the view shows nothing until the file is complete.
                        override fun onProgress(current: Long, total: Long) {
                        }
                    }
                )
        }

        /**
         * Turns a lyrics URL into a local file path for the listener. A null URL fails at once. A
         * file that exists with no registered task succeeds without network access. Otherwise the
         * file is downloaded, and any registered task is cancelled first.
         */
        private fun fetchLyricsFile(
            url: String?,
            downloadListener: MusicPlayActivity.DownloadListener? = null
        ) {
            if (url == null) {
                downloadListener?.onFailed()
                return
            }
            // The local path is built only from the URL's file name and extension. A file
            // downloaded earlier for a URL with the same name is therefore found again here.
            val (name, suffix) = DownloadNameHelper.splitNameAndExt(url)
            val path = ProjectFileHelper.getStickerThumbPath(name, suffix)
            // The file is downloaded to the path that is read back.
            val ext = File(path).name
            val dirPath: String = File(path).parent
            val task = DownloadCacheManager.getInstance().getTask(path)
            if (task == null) {
                // An existing file counts as finished only when no task is registered.
                // downloadLyrics removes its task only after the downloader reports completion or
                // error.
                if (File(path).exists()) {
                    downloadListener?.onSuccess(path)
                } else {
                    downloadLyrics(path, DownloadRequest(url, dirPath, ext), downloadListener)
                }
            } else {
                // a stale task is dropped and the download started again
                if (DordeNoHttpCore.getDownloader().isDownloading(task)) {
                    DordeNoHttpCore.getDownloader().cancel(task)
                }
                downloadLyrics(path, DownloadRequest(url, dirPath, ext), downloadListener)
            }
        }

        private fun setupClicks() {
            ivCopy.setOnClickListener { v: View? ->
                copyToClipboard(tvLyrics.text.toString())

                trackLikeEvent("copy", PlaybackQueue.currentSongInfo)
            }
            // The action reads the current song's collected flag when the tap happens. A liked
            // song is unliked; anything else, including no song at all, goes to collectSong, which
            // returns early on null.
            val like = RxViewUtil.RxClickAction<View> {
                if (PlaybackQueue.currentSongInfo?.collected == true) {
                    cancelCollect()
                } else {
                    collectSong()
                }
            }

            RxViewUtil.throttleDefaultClicks(like, ivCollect)
            // The top shadow shows once the lyrics have scrolled more than 10 pixels. For example,
            // scrollY 11 shows it, while 10 or 0 hides it.
            layoutScroll.viewTreeObserver.addOnScrollChangedListener {
                if (layoutScroll.scrollY > 10) {
                    viewShadowTop.visibility = View.VISIBLE
                } else {
                    viewShadowTop.visibility = View.GONE

                }
            }
        }

        /**
         * Reads the file on the IO dispatcher line by line, adding a newline after each line, and
         * passes the result to the main thread. A missing file yields an empty string. In
         * plain-text mode that string is shown, and it also overwrites the song's cached lyrics.
         */
        fun readLyricsFile(
            filePath: String,
            song: SongInfo?,
        isJson: Boolean
        ) {
            lifecycleScope.launch(Dispatchers.IO) {
                val content = StringBuilder()
                val file = File(filePath)
                if (file.exists()) {
                    file.bufferedReader().useLines { lines ->
                        lines.forEach { line ->
                            content.append(line).append("\n")
                        }
                    }
                }
                // In JSON mode the "text" values of the "lyrics" array are joined with no
                // separator. For example, {"lyrics":[{"text":"a\n"},{"text":"b"}]} gives "a\nb".
                // An object without a "lyrics" key produces an empty string, which still goes
                // through loadLyricsText.
                val text = content.toString()
                if (!isJson) {
                    withContext(Dispatchers.Main) {
                        loadLyricsText(text, song)
                    }
                } else {
                    // Empty or malformed content fails to parse, which includes a missing file.
                    // The catch then clears the text but leaves the song's lyrics field untouched.
                    try {
                        val jsonObject = JSONObject(text)
                        var result = ""
                        if (jsonObject.has("lyrics")) {
                            val lyricsArray = jsonObject.getJSONArray("lyrics")
                            for (i in 0 until lyricsArray.length()) {
                                val lyricsObject = lyricsArray.getJSONObject(i)
                                if (lyricsObject.has("text")) {
                                    result += lyricsObject.getString("text")
                                }
                            }
                        }
                        withContext(Dispatchers.Main) {
                            loadLyricsText(result, song)
                        }
                    } catch (e: Exception) {
                        println(e.toString())
                        withContext(Dispatchers.Main) {
                            tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                        }
                    }
                }
            }
        }

        /**
         * Shows the text and stores it on both the given song and the queue's current song. A
         * later initLyrics for that song object then finds non-empty lyrics and skips the
         * download.
         */
        private fun loadLyricsText(content: String, song: SongInfo?) {
            tvLyrics.setText(Editable.Factory.getInstance().newEditable(content))
            song?.lyrics = content
            PlaybackQueue.currentSongInfo?.lyrics = content
            // For custom PrireTro tasks the lyrics also serve as the description shown elsewhere
            // through the view model.
            if (song?.mode == "generate_music_custom" && song.taskMode == "PrireTro") {
                song.description = content
                playViewModel?.postDescription(content)
            }
        }

        /**
         * Logs an AudioPlayPage_Click event whose name is the action string. The type is "mine"
         * when PlaybackQueue.lastIndexOfSong finds the song's fileId and "recommend" when it
         * returns -1.
         */
        private fun trackLikeEvent(value: String, musicEntity: SongInfo?) {
            val properties = HashMap<String, String>()
            properties["name"] = value
            val index: Int = PlaybackQueue.lastIndexOfSong(
                musicEntity?.fileId?.toString()
            )
            if (index == -1) {
                properties["type"] = "recommend"
            } else {
                properties["type"] = "mine"
            }
            UserBehaviorLog.onKVEvent("AudioPlayPage_Click", properties)
        }

        /**
         * A null song leaves every view as it was. A stream song shows only the preview layout.
         * Any other song shows the scroll and edit layouts, with an "[Instrument]" tag when
         * makeInstrumental is set. The like icon is always reset from song.collected without
         * animation.
         */
        private fun updateSongTypeViews(song: SongInfo?) {
            if (song == null) return
            tvSongType.visibility = View.GONE
            if (song.isStream()) {
                layoutPreview.visibility = View.VISIBLE
                layoutScroll.visibility = View.GONE
                layoutEdit.visibility = View.GONE

                tvSongType.visibility = View.GONE
            } else {
                if (song.makeInstrumental) {
                    tvSongType.visibility = View.VISIBLE
                    tvSongType.text = "[Instrument]"
                } else {
                    tvSongType.visibility = View.GONE
                }
                layoutPreview.visibility = View.GONE
                layoutScroll.visibility = View.VISIBLE
                layoutEdit.visibility = View.VISIBLE
            }
            // This check runs after both branches, so an AI cover song shows its tag even when it
            // is a stream and the stream branch hid the tag.
            if (song.taskMode == "AIMusicCover") {
                tvSongType.visibility = View.VISIBLE
                tvSongType.text = "[AI Cover]"
            }
            updateCollectIcon(song.collected)
        }

        /**
         * Sent through the application context as an implicit broadcast. Its action is not the
         * MY_NOTIFICATION action registered in onCreate, so this fragment's own receiver does not
         * get it.
         */
        private fun sendLikeBroadcast() {
            val intent = Intent("com.rythmix.broadcast.MY_NOTIFICATION_LIKE")
            ivCollect.context.applicationContext.sendBroadcast(intent)
        }

        /**
         * Only the true path animates. While the Lottie like animation plays, the icon grows to
         * 44dp with a 10dp end margin. It then returns to the 24dp size and 20dp margin that
         * updateCollectIcon also uses.
         */
        private fun playCollectAnimation(collect: Boolean) {
            if (collect) {
                ivCollect.repeatCount = 0
                ivCollect.setAnimation(com.valmenix.module_edit.R.raw.data)
                ivCollect.playAnimation()
                // Listeners from an earlier like are removed before the new one is added, so each
                // like posts its state only once.
                ivCollect.removeAllAnimatorListeners()
                ivCollect.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        val layoutParams =
                            ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.width = DensityUtils.dp(44)
                        layoutParams.height = DensityUtils.dp(44)
                        layoutParams.marginEnd = DensityUtils.dp(10)
                        ivCollect.layoutParams = layoutParams
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        ivCollect.setImageResource(com.valmenix.module_edit.R.drawable.edit_ico_song_collected)
                        val layoutParams =
                            ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.width = DensityUtils.dp(24)
                        layoutParams.height = DensityUtils.dp(24)
                        layoutParams.marginEnd = DensityUtils.dp(20)
                        ivCollect.layoutParams = layoutParams
                        // The collected state is posted only when the animation ends. A cancelled
                        // animation restores the icon without posting.
                        playViewModel?.postCollected(collect)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        ivCollect.setImageResource(com.valmenix.module_edit.R.drawable.edit_ico_song_collected)
                        val layoutParams =
                            ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.width = DensityUtils.dp(24)
                        layoutParams.height = DensityUtils.dp(24)
                        layoutParams.marginEnd = DensityUtils.dp(20)
                        ivCollect.layoutParams = layoutParams
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            } else {
                // The false path changes the icon and posts to the view model at once.
                // cancelCollect does not go through here.
                ivCollect.setImageResource(com.valmenix.module_edit.R.drawable.edit_ico_song_uncollect)
                playViewModel?.postCollected(collect)
            }
        }

        /**
         * Sets the icon back to 24dp with a 20dp end margin before choosing the drawable. This
         * undoes any enlargement left by an animation that was interrupted.
         */
        private fun updateCollectIcon(isCollect: Boolean) {
            val layoutParams = ivCollect.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = DensityUtils.dp(24)
            layoutParams.height = DensityUtils.dp(24)
            layoutParams.marginEnd = DensityUtils.dp(20)
            ivCollect.layoutParams = layoutParams
            if (isCollect) {
                ivCollect.setImageResource(com.valmenix.module_edit.R.drawable.edit_ico_song_collected)
            } else {
                ivCollect.setImageResource(com.valmenix.module_edit.R.drawable.edit_ico_song_uncollect)
            }
        }

        /**
         * Shows the song's cached lyrics, or an empty text for a null song or null lyrics. It
         * never downloads anything and does not change lyricsLoading.
         */
        fun setupLyricsData(currentSong: SongInfo?) {
            val lyricsText = currentSong?.lyrics?:""
            tvLyrics.setText(Editable.Factory.getInstance().newEditable(lyricsText))
        }

        /**
         * Does nothing until the views exist. The checks run in order: a discover song whose load
         * is already in flight; instrumental or AI cover songs, which never get lyrics; a null
         * song; and then the source, which depends on where the song came from.
         */
        private fun initLyrics(songInfo: SongInfo?) {
            if (!viewCreated) {
                return
            }
            // A repeat request for the discover song that is already loading only clears the text.
            // The pending download's callback fills it in later.
            if (lyricsLoading && songInfo?.fileId == PlaybackQueue.currentSongInfo?.fileId && songInfo?.from == "PLAY_FROM_DISCOVER") {
                tvLyrics.setText("")
                return
            }
            if (songInfo?.makeInstrumental == true || songInfo?.taskMode == "AIMusicCover") {
                tvLyrics.setText("")
                return
            }
            if (songInfo == null) return
            lyricsLoading = true
            // Songs from PLAY_FROM_SONG_SELF use only lyricUrl and always parse the downloaded
            // file as JSON. For these songs the in-flight flag is cleared as soon as this branch
            // is entered.
            if (songInfo.from.equals("PLAY_FROM_SONG_SELF")) {
                lyricsLoading = false
                if (!songInfo.lyrics.isNullOrEmpty()) {
                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(songInfo.lyrics ?: ""))
                    lyricsLoading = false
                    return
                }
                val url = songInfo.lyricUrl
                // Only URLs starting with "http" are fetched, which includes https. A URL that is
                // null, empty or relative clears the text instead.
                if (url?.startsWith("http") == true) {
                    fetchLyricsFile(songInfo.lyricUrl, object : MusicPlayActivity.DownloadListener {
                        override fun onSuccess(filePath: String) {
                            readLyricsFile(filePath, songInfo, true)
                            lyricsLoading = false
                        }

                        override fun onFailed() {
                            tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                            lyricsLoading = false
                        }
                    })
                } else {
                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                    lyricsLoading = false
                }
            } else {
                if (!songInfo.lyrics.isNullOrEmpty()) {
                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(songInfo.lyrics ?: ""))
                    lyricsLoading = false
                    return
                }
                // Other songs prefer the timeline file, which is parsed as JSON, and fall back to
                // lyricUrl, which is read as plain text. If both URLs are null or empty, the text
                // is cleared.
                val url = songInfo.lyrTimelineFileUrl
                if (url.isNullOrEmpty() && songInfo.lyricUrl.isNullOrEmpty()) {
                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                    lyricsLoading = false
                    return
                }
                // The check passes when either URL starts with http. For example, an empty
                // timeline URL with an https lyricUrl falls through to the plain-text fetch below.
                if (url?.startsWith("http") == true || songInfo.lyricUrl?.startsWith("http") == true) {
                    if (url?.isEmpty() == false) {
                        fetchLyricsFile(
                            url,
                            object : MusicPlayActivity.DownloadListener {
                                override fun onSuccess(filePath: String) {
                                    readLyricsFile(filePath, songInfo, true)
                                    lyricsLoading = false
                                }

                                override fun onFailed() {
                                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                                    lyricsLoading = false
                                }
                            })

                    } else {
                        // In this branch lyricUrl is read as plain text, not JSON, so its file
                        // content is shown as it is.
                        if (!songInfo.lyricUrl.isNullOrEmpty()) {
                            fetchLyricsFile(
                                songInfo.lyricUrl,
                                object : MusicPlayActivity.DownloadListener {
                                    override fun onSuccess(filePath: String) {
                                        readLyricsFile(filePath, songInfo, false)
                                        lyricsLoading = false
                                    }

                                    override fun onFailed() {
                                        tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                                        lyricsLoading = false
                                    }
                                })
                        } else {
                            tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                            lyricsLoading = false
                        }
                    }
                } else {
                    tvLyrics.setText(Editable.Factory.getInstance().newEditable(""))
                    lyricsLoading = false
                }
            }
        }

        /**
         * Every view comes from mContentView, which the !! requires the base class to have set
         * before initView runs. Glide also starts loading the loading spinner drawable into
         * ivLoading.
         */
        private fun bindViews() {
            tvLyrics = mContentView!!.findViewById(com.valmenix.module_edit.R.id.tvLyrics)
            layoutScroll = mContentView!!.findViewById(com.valmenix.module_edit.R.id.layoutScroll)
            ivCopy = mContentView!!.findViewById(com.valmenix.module_edit.R.id.ivCopy)
            ivCollect = mContentView!!.findViewById(com.valmenix.module_edit.R.id.ivCollect)
            tvSongType = mContentView!!.findViewById(com.valmenix.module_edit.R.id.tvSongType)
            layoutPreview = mContentView!!.findViewById(com.valmenix.module_edit.R.id.layoutPreview)
            ivLoading = mContentView!!.findViewById(com.valmenix.module_edit.R.id.ivLoading)
            viewShadow = mContentView!!.findViewById(com.valmenix.module_edit.R.id.viewShadow)
            layoutEdit = mContentView!!.findViewById(com.valmenix.module_edit.R.id.layoutEdit)
            viewShadowTop = mContentView!!.findViewById(com.valmenix.module_edit.R.id.viewShadowTop)
            val requestBuilder =
                Glide.with(requireContext()).load(com.valmenix.module_base.R.drawable.icon_loading)
            requestBuilder.into(ivLoading)
        }

        /**
         * Each current MediaItem is mapped back to a SongInfo by its mediaId through
         * PlaybackQueue.resolveSong on the IO dispatcher, and refreshSong then runs on the main
         * thread. Null items, empty ids and ids that do not resolve are ignored.
         */
        private fun observeViewModel() {
            val playerController = playViewModel?.playerController
            playerController?.currentSongLiveData()?.observe(viewLifecycleOwner) { item: MediaItem? ->
                val activity = activity
                // Events after the activity is destroyed or the fragment is detached are
                // dropped here.
                if ((activity != null && activity.isDestroyed) || isDetached) {
                    return@observe
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        item ?: return@launch
                        if (item.mediaId.isNullOrEmpty()) {
                            return@launch
                        }
                        // This lookup runs off the main thread, and its result is handed back on
                        // the main thread before any view is touched.
                        val song = PlaybackQueue.resolveSong(item.mediaId) ?: return@launch
                        withContext(Dispatchers.Main) {
                            refreshSong(song)
                        }
                    } catch (e: Exception) {
                        // a song that cannot be resolved is skipped
                    }
                }
            }
            // Changes to the liked value redraw the static icon without any animation.
            playViewModel?.liked?.observe(viewLifecycleOwner) { liked ->
                updateCollectIcon(liked!!)
            }
        }

        /**
         * When the views are ready and the fragment is attached, this updates the layout first and
         * then the lyrics. Otherwise it sleeps 100 ms on the IO dispatcher and calls itself again
         * on the main thread. It repeats until the check passes or lifecycleScope is cancelled.
         */
        fun refreshSong(song: SongInfo?) {
            if (viewCreated && !isDetached && context != null) {
                updateSongTypeViews(song)
                initLyrics(song)
                return
            }
            // views not ready yet: retry shortly on the main thread
            lifecycleScope.launch(Dispatchers.IO) {
                Thread.sleep(100)
                withContext(Dispatchers.Main) {
                    refreshSong(song)
                }
            }
        }

        /**
         * The order matters. Views are bound before the observers and click handlers use them, and
         * viewCreated is set last. Any song event that arrives earlier keeps retrying in
         * refreshSong instead of touching views that are only half bound.
         */
        override fun initView() {
            super.initView()
            bindViews()
            observeViewModel()
            setupClicks()
            viewCreated = true
        }

        /**
         * Gets the activity-scoped MusicPlayViewModel and registers a receiver for MY_NOTIFICATION
         * on the activity. Each such broadcast refreshes the view with the queue's current song.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            playViewModel = ViewModelProvider(requireActivity())
                .get(MusicPlayViewModel::class.java)
            val listener: MusicPlayActivity.ReceiverListener =
                object : MusicPlayActivity.ReceiverListener {
                    override fun onReceive(intent: Intent) {
                        // Broadcasts that arrive after the activity has been destroyed are
                        // ignored.
                        if (requireActivity().isDestroyed) {
                            return
                        }
                        refreshSong(PlaybackQueue.currentSongInfo)
                    }
                }

            downloadReceiver = MyBroadcastReceiver(listener)

            val filter = IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION")
            // On API 26 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requireActivity().registerReceiver(
                    downloadReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                requireActivity().registerReceiver(downloadReceiver, filter)
            }
        }

        /**
         * Unregisters from the same activity that onCreate registered with, so the two lifecycle
         * callbacks stay paired.
         */
        override fun onDestroy() {
            super.onDestroy()
            requireActivity().unregisterReceiver(downloadReceiver)
        }
}
