/*
 * Shows the song that is currently playing on a player screen: its title, description, cover, a
 * rotating disc with a tilting arm line, and a like toggle. Song changes come in two ways, the
 * player controller's current-song LiveData and an in-app broadcast. Both lead to handleMediaItem,
 * which resolves the media id through PlaybackQueue on IO and then updates the views on the main
 * thread. An activity-scoped MusicPlayViewModel supplies the playing, liked and description state,
 * and liking posts back to it. Like and unlike call SongApiRepository, then update the in-memory
 * song and PlaybackQueue, write the local databases on IO, and send a like broadcast.
 */
package app.lyrics

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem

import com.airbnb.lottie.LottieAnimationView
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.template.db.SongInfoDao
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.engine.component.template.XytManager
import com.dordeno.jallarix.common.UserBehaviorLog
import com.jallarix.support.ktx.DensityUtils

import app.database.AppDatabases
import app.song.api.SongApiRepository
import dialog.SongEditDialog
import app.media2.fromSongInfo
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The generic BaseViewModel is not used for playback state. All player state comes from the
 * separately obtained playViewModel.
 */
class MusicPlayFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_music_play) {

    /**
     * Set in onCreate with the activity as owner, so it is the same instance any other component
     * gets from that activity's ViewModelProvider. It is null before onCreate, which is why every
     * access uses a safe call.
     */
    private var playViewModel: MusicPlayViewModel? = null

    // ✅ 标记 Fragment View 是否已经初始化
    private var viewReady = false

    /**
     * findViews must come first because the observers and click handlers touch the lateinit views.
     * viewReady is set only at the end, so handleMediaItem and updateSongView keep waiting or
     * returning until every view has been assigned.
     */
    override fun initView() {
        super.initView()
        findViews()
        observeViewModel()
        bindClickListeners()
        viewReady = true
    }


    /**
     * Created and registered in onCreate and unregistered in onDestroy. Its lifetime follows the
     * fragment instance, not its view, so a broadcast can arrive while the view is gone;
     * handleMediaItem covers that case.
     */
    private var broadcastReceiver: MyBroadcastReceiver? = null
    private var attached = false
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is the owner here, not the fragment, so playing and liked state outlive
        // this fragment's view and are shared with the hosting activity.
        playViewModel = ViewModelProvider(requireActivity()).get(
            MusicPlayViewModel::class.java
        )
        val receiverListener = object : MusicPlayActivity.ReceiverListener{
            override fun onReceive(intent: Intent) {

                // Stops the update when the activity is tearing down, before any view or context
                // is touched.
                if (activity?.isDestroyed == true) return

                // The intent content is not read. The song shown always comes from
                // PlaybackQueue.currentSongInfo.
                handleMediaItem(PlaybackQueue.currentSongInfo?.fromSongInfo())
            }

        }
        broadcastReceiver = MyBroadcastReceiver(receiverListener)
        // Listens for the notification action only. sendLikeBroadcast uses a different action, so
        // this fragment's own likes do not loop back into handleMediaItem.
        val intentFilter = IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION")

        // On API 26 and above the flag overload marks the receiver as not exported, so broadcasts
        // from other apps are not delivered to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            requireContext().registerReceiver(
                broadcastReceiver,
                intentFilter,Context.RECEIVER_NOT_EXPORTED// API level 26 及以上的调用方式
            )
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        requireContext().unregisterReceiver(broadcastReceiver)
    }


    override fun onDetach() {
        super.onDetach()
    }


    /**
     * Created on the first play in setRotating and reused after that. Later calls pause and resume
     * it instead of building a new one, so the disc keeps its angle across pauses.
     */
    var rotateAnimator: ObjectAnimator? = null

    // Views
    private lateinit var ivCircle: ImageView
    private lateinit var tvSongTitle: TextView
    private lateinit var tvSongDes: TextView
    private lateinit var layoutDes: ConstraintLayout
    private lateinit var ivCover: ImageView
    private lateinit var layoutCircle: RelativeLayout
    private lateinit var tvCoverTag: TextView
    private lateinit var ivCollect: LottieAnimationView
    private lateinit var ivLine: ImageView
    private lateinit var ivMore: ImageView
    private lateinit var layoutPreview: LinearLayout
    private lateinit var ivLoading: ImageView
    private lateinit var layoutSongView: RelativeLayout
    private lateinit var layoutEdit: LinearLayout

    // --------------------
    // Initialization
    // --------------------
    private fun findViews() {
        // mContentView comes from BaseFragment. The !! means findViews may run only after the
        // content view is inflated, which initView guarantees.
        ivCircle = mContentView!!.findViewById(R.id.ivCircle)
        tvSongTitle = mContentView!!.findViewById(R.id.tvTitle)
        tvSongDes = mContentView!!.findViewById(R.id.tvDes)
        layoutDes = mContentView!!.findViewById(R.id.layoutDes)
        ivCover = mContentView!!.findViewById(R.id.ivCover)
        layoutCircle = mContentView!!.findViewById(R.id.layoutCircle)
        tvCoverTag = mContentView!!.findViewById(R.id.tvCoverTag)
        ivCollect = mContentView!!.findViewById(R.id.ivCollect)
        ivLine = mContentView!!.findViewById(R.id.ivLine)
        ivMore = mContentView!!.findViewById(R.id.ivMore)
        layoutPreview = mContentView!!.findViewById(R.id.layoutPreview)
        ivLoading = mContentView!!.findViewById(R.id.ivLoading)
        layoutSongView = mContentView!!.findViewById(R.id.layoutSongView)
        layoutEdit = mContentView!!.findViewById(R.id.layoutEdit)


        // The loading drawable is loaded through Glide rather than set directly, and then bound to
        // ivLoading.
        val options = Glide.with(requireContext())
            .load(com.valmenix.module_base.R.drawable.icon_loading)

        options.into(ivLoading)
    }

    // --------------------
    // ViewModel Observers
    // --------------------
    private fun observeViewModel() {
        // A null value counts as not playing. The first true creates the rotation animator.
        playViewModel?.playingLive?.observe(viewLifecycleOwner) { playing ->
            if (playing == true) setRotating(true) else setRotating(false)
        }

        // If playerController is null, no current-song observer is registered, and only the
        // broadcast path reaches handleMediaItem.
        playViewModel?.playerController?.let { pc ->
            pc.currentSongLiveData()?.observe(viewLifecycleOwner) {mediaItem->

                handleMediaItem(mediaItem)

            }
        }

        // The !! throws if likedLive ever holds null. Posts come from postCollected with a
        // boolean, as in cancelCollect and playCollectAnimation.
        playViewModel?.likedLive?.observe(viewLifecycleOwner) {
            setCollectIcon(it!!)
        }

        // Description updates are shown only for PrireTro songs. Other modes keep the text set from
        // the song itself.
        playViewModel?.descriptionLive?.observe(viewLifecycleOwner) { description ->
            val songInfo = PlaybackQueue.currentSongInfo

            if (songInfo?.taskMode == "PrireTro") {
                tvSongDes.text = description
            }
        }
    }

    // --------------------
    // Event Handlers
    // --------------------
    private fun bindClickListeners() {
        // The tap is logged as "detail" after the dialog is shown.
        layoutDes.setOnClickListener {
            showSongEditDialog()
            trackClick("detail", PlaybackQueue.currentSongInfo)
        }
        // collect() is wired through RxViewUtil's default click throttling instead of a plain
        // click listener.
        RxViewUtil.throttleDefaultClicks(
            RxViewUtil.RxClickAction<View> { collect() },
            ivCollect
        )
    }

    /**
     * Logs the event with name = value and a type. The type is "recommend" when lastIndexOfSong
     * returns -1 for the song's file id, otherwise "mine". For example, a like on a song found in
     * the queue logs {name=like, type=mine}.
     */
    private fun trackClick(value: String, songInfo: SongInfo?) {
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["name"] = value
        if (PlaybackQueue.lastIndexOfSong(songInfo?.fileId?.toString()) == -1) { //推荐歌单
            hashMap["type"] = "recommend"
        } else {
            hashMap["type"] = "mine"
        }
        UserBehaviorLog.onKVEvent("AudioPlayPage_Click", hashMap)
    }

    /**
     * Streamed songs show only the preview layout. Other songs show the song view, the edit row
     * and the like icon. The AIMusicCover mode then disables the description tap and hides the
     * description and the more button. Because ivMore is made visible first, every other mode
     * leaves it visible.
     */
    fun updateSongView(songInfo: SongInfo?) {
        if (songInfo == null) return

        // ✅ 双重保护：确保 view 已初始化
        if (!viewReady) return

        ivMore.visibility = View.VISIBLE
        if (songInfo.isStream()) {
            layoutPreview.visibility = View.VISIBLE
            layoutSongView.visibility = View.GONE
            layoutEdit.visibility = View.GONE
        } else {
            layoutPreview.visibility = View.GONE
            layoutSongView.visibility = View.VISIBLE
            layoutEdit.visibility = View.VISIBLE
            if (PlaybackQueue.lastIndexOfSong(songInfo.fileId.toString()) == -1) {
                ivCollect.visibility = View.VISIBLE
            } else {
                ivCollect.visibility = View.VISIBLE
            }
        }
        if ("AIMusicCover".equals(songInfo.taskMode)) {
            layoutDes.setEnabled(false)
            tvCoverTag.visibility = View.VISIBLE
            tvSongDes.visibility = View.GONE
            ivMore.visibility = View.GONE
        } else {
            tvCoverTag.visibility = View.GONE
            layoutDes.setEnabled(true)
            tvSongDes.visibility = View.VISIBLE
        }
    }


    /**
     * The toggle reads the collected flag of PlaybackQueue.currentSongInfo, not the icon. A null
     * song or a flag other than true goes to collectSong, which returns at once for a null song.
     */
    private fun collect() {
        if (PlaybackQueue.currentSongInfo?.collected == true) {
            cancelCollect()
        } else {
            collectSong()
        }
    }

    /**
     * Only a response code of 200 counts as success. Any other code and any thrown error are just
     * logged, and no state changes.
     */
    private fun cancelCollect() {

        val song = PlaybackQueue.currentSongInfo
        trackClick("cancel_like", song)

        // Discover songs use source 3 and all others use 2. collectSong uses the same mapping for
        // its source and collectType.
        val value = if (song?.from =="PLAY_FROM_DISCOVER") 3 else 2

        SongApiRepository.cancelCollectSong(
            song?.fileId,
            value
        )

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                if (response.code == 200) {
                    // In-memory state (icon, collected flag, song flag, queue, favorites) and the
                    // broadcast are updated before the database writes start on IO.
                    setCollectIcon(false)
                    // Posting false also triggers the likedLive observer, which calls
                    // setCollectIcon(false) again. That call has the same effect, so the icon
                    // stays consistent.
                    playViewModel?.postCollected(false)
                    song?.collected= false
                    PlaybackQueue.syncSongInfo(song)
                    val songInfoList: MutableList<SongInfo> = ArrayList()
                    songInfoList.add(song!!)
                    // The favorite is removed from the queue by the file id string, the same key
                    // the database delete uses below.
                    PlaybackQueue.removeFavorite(song?.fileId.toString())
                    sendLikeBroadcast()

                    // ✅ 后台耗时操作
                    MainScope().launch(Dispatchers.IO) {
                        // The song row is updated only when the DAO is present. The favorite row
                        // is deleted whether or not it is.
                        val songInfoDao: SongInfoDao? = AppDatabases.getSongDatabase().songInfoDao()
                        if (songInfoDao != null) {
                            songInfoDao.updateSongInfo(song)
                        }
                        AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                            .deleteSong(song?.fileId.toString())
                    }




                } else {
                    Log.e("error", response.message)
                }
            }, Consumer { throwable ->
                Log.e("error", throwable.toString())
            })
    }


    @SuppressLint("CheckResult")
    private fun collectSong() {
        // A null current song makes the method return before any logging or network call.
        val song = PlaybackQueue.currentSongInfo ?: return // 直接在顶部判断空，简洁清晰

        // Discover songs send the id from XytManager.ttidLongToHex(fileId) with source "3". All
        // others send the decimal fileId string with source "2". source is kept as a string and
        // turned into an int, so "3" is sent as 3.
        var source = "2"
        var id = song.fileId.toString()

        if ("PLAY_FROM_DISCOVER" == song.from) {
            id = XytManager.ttidLongToHex(song.fileId)
            source = "3"
        }

        trackClick("like", song)

        SongApiRepository.collectSong(id, source.toInt())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                if (response.code == 200) {
                    // UI 立即更新
                    playCollectAnimation(true)

                    song.collected = true
                    PlaybackQueue.syncSongInfo(song)

                    // The list holds this same object. Fields set on it later on IO are therefore
                    // already in place when addFavorites reads the list on the main thread.
                    val favoriteSongInfo = FavoriteSongInfo()
                    favoriteSongInfo.save(song)

                    var favoriteInfoList = arrayListOf(favoriteSongInfo)

                    MainScope().launch(Dispatchers.IO) {

                        val songInfoDao: SongInfoDao? = AppDatabases.getSongDatabase().songInfoDao()

                        if (songInfoDao != null) {
                            //更新源数据
                            songInfoDao.updateSongInfo(song)
                        }

                        // For discover songs a favorite row is inserted only when the template
                        // lookup finds a match. If it does not, no row is written, but the queue
                        // still gets the favorite and the broadcast is still sent.
                        if ("PLAY_FROM_DISCOVER" == song.from) {
                            val ttid = XytManager.ttidLongToHex(song.fileId)
                            val qeTemplateInfo =
                                AppDatabases.getTemplateDatabase().templateInfoDao()
                                    .getTemplate(ttid)
                            if (qeTemplateInfo != null) {
                                favoriteSongInfo.fileId = song.fileId
                                favoriteSongInfo.collected = true
                                favoriteSongInfo.collectType = 3
                                favoriteSongInfo.templateResponse = qeTemplateInfo
                                AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                                    .insertFavoriteSong(favoriteSongInfo)
                            }
                        } else {
                            // Other songs are saved again from the song, then marked as
                            // collectType 2 and collected before the insert.
                            favoriteSongInfo.save(song)
                            favoriteSongInfo.collectType = 2
                            favoriteSongInfo.collected = true
                            AppDatabases.getFavoriteDatabase().favoriteInfoDao()
                                .insertFavoriteSong(favoriteSongInfo)
                        }

                        // Here the queue update and the broadcast wait until the database writes
                        // finish, unlike cancelCollect, which broadcasts before its writes start.
                        withContext(Dispatchers.Main) {
                            PlaybackQueue.addFavorites(favoriteInfoList, true)
                            sendLikeBroadcast()
                        }
                    }
                } else {
                    Log.e("error", response.message)
                }
            }, Consumer { throwable ->
                Log.e("error", throwable.toString())
            })
    }
    // --------------------
    // Utilities
    // --------------------
    private fun sendLikeBroadcast() {
        // Sent through the application context, so the broadcast does not depend on this
        // fragment's context still being attached.
        val intent = Intent("com.rythmix.broadcast.MY_NOTIFICATION_LIKE")
        ivCollect.context.applicationContext.sendBroadcast(intent)
    }


    // --------------------
    // Dialog
    // --------------------
    private fun showSongEditDialog() {
        // The dialog is shown before initData is called on it.
        SongEditDialog(
            requireContext(),
            PlaybackQueue.currentSongInfo?.clone()
        ).apply {
            show()
            initData()
        }
    }

    /**
     * First play: the animator is created at 0 to 360 degrees, one linear turn every 20000 ms,
     * repeating forever, and the line tilts. Pause: the animator pauses and the line returns to 0.
     * Play again: it resumes only if it is paused. A false call before any play does nothing,
     * because no animator exists yet.
     */
    fun setRotating(play: Boolean) {
        if (rotateAnimator == null && play) {
            rotateAnimator = ObjectAnimator.ofFloat(layoutCircle, "rotation", 0f, 360f).apply {
                duration = 20000
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
                start()
                startLineTilt() // 开始旋转时倾斜线
            }
        } else if (rotateAnimator != null) {
            if (play) {
                if (rotateAnimator?.isPaused == true) {
                    rotateAnimator?.resume()
                    startLineTilt() // 恢复旋转时重新倾斜
                }
            } else {
                rotateAnimator?.pause()
                resetLineTilt()     // 暂停旋转时恢复线条初始角度
            }
        }
    }

    /** 倾斜线条到 17 度 */
    private fun startLineTilt() {
        // 设置旋转中心：x 轴中心，y 为 0
        ivLine.pivotX = ivLine.width / 2f
        // The pivot is the top centre, so the line swings around its top end. If the view has not
        // been laid out yet, its width is 0 and the pivot falls on its left edge.
        ivLine.pivotY = 0f  // 以线条顶部为旋转中心

        // With one target value, the animation starts from the line's current rotation. A tilt
        // that begins halfway through a reset still ends at 17 degrees after 1000 ms.
        val tiltAnim = ObjectAnimator.ofFloat(ivLine, "rotation", 17f).apply {
            duration = 1000L
        }
        tiltAnim.start()
    }

    /** 恢复线条到初始角度 */
    private fun resetLineTilt() {
        ivLine.pivotX = ivLine.width / 2f
        ivLine.pivotY = 0f

        // Same pivot as the tilt, animating from the current angle back to 0 over 1000 ms.
        val resetAnim = ObjectAnimator.ofFloat(ivLine, "rotation", 0f).apply {
            duration = 1000L
        }
        resetAnim.start()
    }

    /**
     * For a like, the Lottie animation plays once while the icon is enlarged to 44dp with a 10dp
     * end margin. At the end it becomes the static collected icon at 24dp with a 20dp margin, and
     * the liked state is posted. A cancel restores the icon and size but posts nothing. The unlike
     * branch sets the uncollected icon and posts at once.
     */
    private fun playCollectAnimation(isLike: Boolean) {
        if (isLike) {
            ivCollect.repeatCount = 0  // 播放一次
            ivCollect.setAnimation(R.raw.data)
            ivCollect.playAnimation()
            // Clearing the listeners before adding one stops listeners from earlier likes piling
            // up and running their resize or post again.
            ivCollect.removeAllAnimatorListeners()
            ivCollect.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // 动画开始时设置宽高
                    val lp = ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = DensityUtils.dpToPx(44)
                    lp.height = DensityUtils.dpToPx(44)
                    lp.marginEnd = DensityUtils.dpToPx(10)
                    ivCollect.layoutParams = lp
                }

                override fun onAnimationEnd(animation: Animator) {
                    ivCollect.setImageResource(R.drawable.edit_ico_song_collected)

                    // 把宽高恢复为24dp
                    val lp = ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = DensityUtils.dpToPx(24)
                    lp.height = DensityUtils.dpToPx(24)
                    lp.marginEnd = DensityUtils.dpToPx(20)
                    ivCollect.layoutParams = lp

                    playViewModel?.postCollected(isLike)
                }

                override fun onAnimationCancel(animation: Animator) {
                    ivCollect.setImageResource(R.drawable.edit_ico_song_collected)
                    val lp = ivCollect.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = DensityUtils.dpToPx(24)
                    lp.height = DensityUtils.dpToPx(24)
                    lp.marginEnd = DensityUtils.dpToPx(20)
                    ivCollect.layoutParams = lp
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            // No animation and no resize here. The icon keeps whatever size it already has.
            ivCollect.setImageResource(R.drawable.edit_ico_song_uncollect)
            playViewModel?.postCollected(isLike)
        }
    }
    /**
     * The size and margin are reset every time, so an icon left at 44dp by an interrupted like
     * animation goes back to 24dp with a 20dp end margin.
     */
    private fun setCollectIcon(like: Boolean) {

        // 把宽高恢复为24dp
        val lp = ivCollect.layoutParams as ViewGroup.MarginLayoutParams
        lp.width = DensityUtils.dpToPx(24)
        lp.height = DensityUtils.dpToPx(24)
        lp.marginEnd = DensityUtils.dpToPx(20)
        ivCollect.layoutParams = lp

        if (like) {
            ivCollect.setImageResource(R.drawable.edit_ico_song_collected)
        } else {
            ivCollect.setImageResource(R.drawable.edit_ico_song_uncollect)
        }
    }
    /**
     * The large cover is used when it is present. When coverLarge is null or empty, the plain
     * cover is loaded, centre-cropped, into ivCover.
     */
    fun bindSongInfo(songInfo: SongInfo?) {
        tvSongTitle.text = songInfo?.title
        tvSongDes.text = songInfo?.description
        val isCoverMode = songInfo?.taskMode == "AIMusicCover"
        if (isCoverMode) {
            tvCoverTag.visibility = View.VISIBLE
            tvSongDes.visibility = View.GONE
        } else {
            tvCoverTag.visibility = View.GONE
            tvSongDes.visibility = View.VISIBLE
        }

        if(songInfo?.coverLarge.isNullOrEmpty()) {
            Glide.with(requireContext())
                .load(songInfo?.cover).centerCrop()
                .into(ivCover)
        }else {
            Glide.with(requireContext())
                .load(songInfo?.coverLarge).centerCrop()
                .into(ivCover)
        }
    }
    /**
     * If the view is not ready or the fragment has no context, the call retries itself every 100
     * ms until it is ready. The wait is a sleep on an IO thread, and lifecycleScope cancels the
     * retries when the fragment is destroyed. A null media item is dropped only once the view is
     * ready.
     */
    fun handleMediaItem(mediaItem: MediaItem?) {

        if (!viewReady || isDetached || context == null) {
            // 页面未就绪，稍后重试
            lifecycleScope.launch(Dispatchers.IO) {
                Thread.sleep(100)
                withContext(Dispatchers.Main) {
                    handleMediaItem(mediaItem)
                }
            }
            return
        }

        if (activity?.isDestroyed == true) return

        if (mediaItem == null) return

        lifecycleScope.launch(Dispatchers.IO) {
            // The media id is resolved through PlaybackQueue on IO. A null result ends the
            // coroutine without touching any view.
            val songInfo = PlaybackQueue.resolveSong(mediaItem.mediaId) ?: return@launch

            withContext(Dispatchers.Main) {
                // The like icon and the layout visibility are set before the texts and the cover.
                // The cover choice follows the same coverLarge-then-cover rule as bindSongInfo.
                setCollectIcon(songInfo.collected)
                updateSongView(songInfo)

                tvSongTitle.text = songInfo.title
                tvSongDes.text = songInfo.description

                val isCoverMode = songInfo.taskMode == "AIMusicCover"

                if (isCoverMode) {
                    tvCoverTag.visibility = View.VISIBLE
                    tvSongDes.visibility = View.GONE
                } else {
                    tvCoverTag.visibility = View.GONE
                    tvSongDes.visibility = View.VISIBLE
                }

                if(songInfo?.coverLarge.isNullOrEmpty()) {
                    Glide.with(requireContext())
                        .load(songInfo.cover).centerCrop()
                        .into(ivCover)
                }else {
                    Glide.with(requireContext())
                        .load(songInfo.coverLarge).centerCrop()
                        .into(ivCover)
                }
            }
        }
    }
}
