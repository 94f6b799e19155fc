/*
 * Shows the user's songs from a paged remote query, mirrors them into PlaybackQueue under
 * "mode_song" and starts playback through the activity-scoped MusicPlayViewModel. onCreate gets
 * the view model, starts the player observers and registers a broadcast receiver. initView binds
 * the views and builds the adapter, and on its first run it waits for a device id before fetching
 * page 1. Each successful response replaces page 1 or appends later pages into PlaybackQueue on an
 * IO coroutine, and updateEmptyState then hands PlaybackQueue.songList to the adapter on the main
 * thread. Because adapter rows are that same list, a tapped position indexes
 * PlaybackQueue.songList directly.
 */
package app.songcover

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.player.PlayState
import app.playback.PlaybackQueue
import app.player3.MusicPlayViewModel
import session.UserSession
import app.song.api.SongApiRepository
import app.loadmore.LoadMoreLoadingView
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.mysong.MySongAdapter
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.component.utils.NetworkUtils
import com.dordeno.jallarix.common.UserBehaviorLog
import com.jallarix.support.ktx.dp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MySongFragment : BaseFragment<BaseViewModel>(R.layout.fragment_my_song_song) {

    /**
     * Stops initView from requesting the first page again; nothing shown resets it.
     */
    private var dataLoaded = false

    private var recyclerView: RecyclerView? = null
    private var adapter: MySongAdapter? = null
    private var emptyLayout: LinearLayout? = null
    private var createSongButton: TextView? = null
    private var netErrorLayout: ConstraintLayout? = null
    private var retryButton: TextView? = null

    /**
     * Set in onCreate and cleared after the first response that carries items, so the enter event
     * is logged once per fragment creation.
     */
    private var initialLoad = false
    /**
     * 1-based page number: load-more increments it before fetching, failed responses step it back,
     * and the first load resets it to 1.
     */
    private var page = 1

    private var receiver: MyBroadcastReceiver? = null
    /**
     * Keeps onDestroy from unregistering a receiver that was never registered or was already
     * removed.
     */
    private var receiverRegistered = false

    private var playerViewModel: MusicPlayViewModel? = null

    /**
     * Finds the first adapter row whose fileId string equals the current song's, then scrolls it
     * into view. It only runs when a current song exists and the play state reports isPaused.
     */
    private fun scrollToPlayingSong() {
        if (PlaybackQueue.currentSongInfo == null) {
            return
        }
        playerViewModel?.let {
            val controller = it.playerController
            val playStateFlow = controller?.playStateFlow()
            if (playStateFlow?.value?.isPaused == true) {
                var index = -1
                adapter?.data?.let { data ->
                    for (itt in data) {
                        if (PlaybackQueue.currentSongInfo?.fileId.toString() == itt.fileId.toString()) {
                            index = data.indexOf(itt)
                            break
                        }
                    }
                    if (index < 0) {
                        return
                    }
                    // The non-null assertion throws if the list view has not been bound yet.
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val last = layoutManager.findLastCompletelyVisibleItemPosition()

                    // Already on screen, no need to scroll
                    if (first + 1 <= index && index < last) {
                        return
                    }
                    val visibleItemCount = last - first
                    // Aims half a screen above the target. For index 20, first=3 and last=9:
                    // visibleItemCount=6 and offset=20-3=17, floored at 0 for items near the top.
                    val offset = maxOf(0, index - visibleItemCount / 2)
                    try {
                        layoutManager.smoothScrollToPosition(recyclerView, RecyclerView.State(), offset)
                        // Runs right after the smooth scroll and places the target row 150 px (not
                        // dp) below the top. Any exception from either scroll is discarded.
                        layoutManager.scrollToPositionWithOffset(index, 150)
                    } catch (e: Exception) {}
                }
            }
        }
    }




    /**
     * The first row gets no top gap and every row gets a 7dp bottom gap, so neighbouring rows sit
     * 14dp apart. A view with no adapter position (-1) falls into the else branch.
     */
    class SongItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = 0.dp
                outRect.bottom = 7.dp
            } else {
                outRect.top = 7.dp
                outRect.bottom = 7.dp
            }
        }
    }


    /**
     * When offline, it shows the network error layout and returns without requesting anything or
     * changing page.
     */
    private fun fetchSongPage() {
        if (!NetworkUtils.isNetworkConnected(false)) {
            this.netErrorLayout?.visibility = View.VISIBLE
            this.emptyLayout?.visibility = View.GONE
            this.recyclerView?.visibility = View.GONE
            return
        }

        if (this.page == 1) {
            // Only the first page shows the blocking wait dialog; later pages rely on the
            // load-more footer.
            showWaitDialog()
        }

        // The request runs on the RxJava IO scheduler and both callbacks run on the main thread.
        SongApiRepository.querySongList(2, 200, this.page, taskMode = "PrireTro")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideWaitDialog()
                // Clears the footer's loading state on every response before the code is checked.
                this.adapter?.loadMoreComplete()
                if (response.code == 200) {
                    val items = response.items
                    if (items != null) {
                        // Queue changes happen on IO and the UI update on Main. page is read when
                        // the coroutine runs, not when the request was sent.
                        lifecycleScope.launch(Dispatchers.IO) {
                            if (page == 1) {
                                PlaybackQueue.replaceSongsForMode("mode_song", response.items!!)
                            } else {
                                PlaybackQueue.addSongsByMode("mode_song", response.items!!)
                            }
                            withContext(Dispatchers.Main) {
                                updateEmptyState()
                                // Ended after the list is shown, since setNewData resets load-more.
                                if (!response.hasMore) {
                                    this@MySongFragment.adapter?.loadMoreEnd()
                                }
                            }
                            // This runs back on the IO dispatcher after the main-thread block and
                            // logs the queue size after this page was merged.
                            if (this@MySongFragment.initialLoad) {
                                logEnterEvent(PlaybackQueue.songList.size.toString())
                                this@MySongFragment.initialLoad = false
                            }

                        }
                    } else {
                        updateEmptyState()
                        // loadMoreEnd stops further load-more requests. A non-200 code logs and
                        // steps the page back, leaving paging open for another try.
                        if (!response.hasMore) {
                            this.adapter?.loadMoreEnd()
                        }
                    }
                } else {
                    // A non-200 code leaves the queue untouched; stepping page back makes the next
                    // load-more ask for the same page, and page 1 stays 1.
                    Log.e("error", response.message)
                    if (this.page > 1) this.page--
                }
            }, { error ->
                try {
                    this.adapter?.loadMoreComplete()
                    hideWaitDialog()
                } catch (e: Exception) {
                }
                if (this.page > 1) this.page--
                Log.e("error", error.toString())
            })
    }



    /**
     * Everything is built only while adapter is null: layout manager, adapter binding, listeners,
     * load-more footer and decoration.
     */
    private fun setupAdapter() {
        if (this.adapter == null) {
            val songAdapter = MySongAdapter("mode_song")
            this.adapter = songAdapter
            val footer = LoadMoreLoadingView()
            this.adapter?.setLoadMoreView(footer)
            val myLinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView?.layoutManager = myLinearLayoutManager
            recyclerView?.adapter = this.adapter
            // A row tap plays the song and may open the player (needGo=true); the adapter's
            // onSongSelected callback plays with needGo=false.
            this.adapter?.setOnItemClickListener { adapter, view, position ->
                this.playSong(position, true)
            }
            this.adapter?.listener = object : MySongAdapter.Listener {
                override fun onSongSelected(position: Int) {
                    this@MySongFragment.playSong(position, false)
                }
            }
            // Load-more bumps page first, so fetchSongPage requests the next page, and failures
            // undo the bump.
            this.adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    Log.d("ssssssssss", "page:" + this@MySongFragment.page)
                    this@MySongFragment.page++
                    this@MySongFragment.fetchSongPage()
                }
            }, this.recyclerView)
            recyclerView?.addItemDecoration(SongItemDecoration())
        }
    }

    private fun initViews() {
        this.recyclerView = rootView?.findViewById(R.id.recyclerView)
        this.emptyLayout = this.rootView?.findViewById(R.id.layoutEmptySong)
        this.createSongButton = this.rootView?.findViewById(R.id.tvCreateNewSong)
        this.netErrorLayout = this.rootView?.findViewById(R.id.netError)
        this.retryButton = this.rootView?.findViewById(R.id.tvRetry)
        setupAdapter()
        this.createSongButton?.setOnClickListener { v ->
            this.playerViewModel?.currentIndex?.postValue(0)
            this.logClickEvent("create_now")
        }
        this.retryButton?.setOnClickListener { v ->
            this.fetchSongPage()
        }
    }

    /**
     * Registers three observers on the shared player. The play-state collector runs in the
     * fragment's lifecycleScope, and collectLatest cancels an unfinished block when a newer state
     * arrives. A paused state marks the current song isPlaying and clears isPending on matching
     * rows. Every state redraws the whole list.
     */
    private fun observePlayerState() {
        lifecycleScope.launch {
            playerViewModel?.let {
                it.playerController?.playStateFlow()?.collectLatest { ee ->
                    if (ee.isPaused) {
                        val current = PlaybackQueue.currentSongInfo
                        current?.isPlaying = true
                        adapter?.data?.forEach { song ->
                            if (current != null && song.fileId == current.fileId) {
                                song.isPending = false
                            }
                        }
                    } else if (ee.isStopped) {

                    }
                    adapter?.notifyDataSetChanged()


                }
            }
        }
        playerViewModel?.let {
            // On each current-song change, the current song is marked isPlaying only if the play
            // state is Paused, and the list is redrawn.
            it.playerController?.currentSongLiveData()?.observe(this@MySongFragment) {
                val value = this@MySongFragment.playerViewModel?.playerController?.playStateFlow()?.value
                if (value == PlayState.Paused) {
                    val current = PlaybackQueue.currentSongInfo
                    current?.isPlaying = true
                }
                adapter?.notifyDataSetChanged()

            }
        }
        playerViewModel?.let {
            // Scrolls to the playing row whenever the source mode switches to "mode_song".
            it.sourceModeLive.observe(this@MySongFragment) { mode ->
                if (mode == "mode_song") {
                    scrollToPlayingSong()
                }
            }
        }
    }

    /**
     * Forces "mode_song", then reads the song from PlaybackQueue.songList by position. If that
     * song is already current and playing, it only opens the player. Otherwise it marks the row
     * pending, redraws it, asks the view model to play and opens the player.
     */
    private fun playSongAt(position: Int) {
        resetPlaybackMode()
        val song = PlaybackQueue.songList[position]
        if (PlaybackQueue.extraParams.containsKey(song.fileId.toString())) {
        }
        val currentSong = PlaybackQueue.currentSongInfo
        if (currentSong?.fileId == song.fileId && PlaybackQueue.currentSongInfo?.isPlaying == true) {
            openPlayer(song.fileId.toString())
            return
        }
        Log.d("sssssss","click4")
        song.isPending = true
        this.adapter?.notifyItemChanged(position)
        playerViewModel?.playMediaAndRefreshList(song.fileId.toString(), false, true,
            "PLAY_FROM_SONG_SELF", playMode = "mode_song")
        openPlayer(song.fileId.toString())
    }

    /**
     * When the tab is already "mode_song", tapping the song that is current and playing opens the
     * player whatever needGo is, while any other song plays without navigating. From another tab,
     * the mode is switched first and the player opens only when needGo is true.
     */
    private fun playSong(position: Int, needGo: Boolean) {
        val song = PlaybackQueue.songList[position]

        if (PlaybackQueue.playTab == "mode_song") {
            val currentSong = PlaybackQueue.currentSongInfo
            if (currentSong?.fileId == song.fileId && PlaybackQueue.currentSongInfo?.isPlaying == true) {
                openPlayer(song.fileId.toString())
                return
            }
            // isPending stays set until the play-state collector sees a paused state for this
            // fileId.
            song.isPending = true
            this.adapter?.notifyItemChanged(position)
            playerViewModel?.playMediaAndRefreshList(song.fileId.toString(), false, true,
                "PLAY_FROM_SONG_SELF", playMode = "mode_song")
        } else {
            resetPlaybackMode()
            song.isPending = true
            this.adapter?.notifyItemChanged(position)
            playerViewModel?.playMediaAndRefreshList(song.fileId.toString(), false, true,
                "PLAY_FROM_SONG_SELF", playMode = "mode_song")
            if (needGo) {
                openPlayer(song.fileId.toString())
            }
        }
    }

    /**
     * Sets the tab in PlaybackQueue and the mode in the view model together so both agree on
     * "mode_song".
     */
    private fun resetPlaybackMode() {
        PlaybackQueue.setPlayTab("mode_song")
        playerViewModel?.setPlayMode("mode_song")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Routes to the player screen with the media id under PlaybackQueue.mediaKey. CLEAR_TOP reuses
     * an existing player instance, and the request code sends the result to the host activity.
     */
    private fun openPlayer(mediaId: String) {
        ARouter.getInstance().build("/editor/player")
            .withString(PlaybackQueue.mediaKey, mediaId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(requireActivity(), 24598)
    }

    /**
     * Runs on each view creation and rebinds views; the first-page load is gated separately.
     */
    override fun initView() {
        super.initView()
        initViews()
        // First page is only requested once
        if (!this.dataLoaded) {
            this.page = 1
            this.waitForDeviceId()
            this.dataLoaded = true
        }
    }

    fun logEnterEvent(value: String) {
        val map = HashMap<String, String>()
        map["num"] = value
        UserBehaviorLog.onKVEvent("LibraryPage_Enter", map)
    }

    fun logClickEvent(value: String) {
        val map = HashMap<String, String>()
        map["name"] = value
        UserBehaviorLog.onKVEvent("LibraryPage_Click", map)
    }

    /**
     * With no songs, only the empty layout shows and the adapter keeps its previous data.
     * Otherwise the list is shown and given PlaybackQueue.songList itself, which also resets
     * load-more state.
     */
    private fun updateEmptyState() {
        if (PlaybackQueue.songList.isNullOrEmpty()) {
            emptyLayout?.apply {
                visibility = View.VISIBLE
            }
            recyclerView?.apply {
                visibility = View.GONE
            }
            netErrorLayout?.apply {
                visibility = View.GONE
            }

        } else {
            emptyLayout?.apply {
                visibility = View.GONE
            }
            recyclerView?.apply {
                visibility = View.VISIBLE
            }
            netErrorLayout?.apply {
                visibility = View.GONE
            }
            adapter?.setNewData(PlaybackQueue.songList)
        }
    }

    /**
     * The view model comes from the activity, so this fragment shares player state with the
     * activity and its other fragments. Observers start here, before any view exists, which is why
     * every adapter and view access is null-safe.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialLoad = true
        this.playerViewModel = ViewModelProvider(requireActivity())[MusicPlayViewModel::class.java]
        this.observePlayerState()
        val myBroadcastReceiver = MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
            override fun onReceive(intent: Intent) {
                // Ignores broadcasts once the host activity is destroyed; with no activity
                // attached it still calls updateEmptyState.
                if (this@MySongFragment.getActivity() != null && this@MySongFragment.getActivity()!!.isDestroyed) {
                    return
                }
                updateEmptyState()
            }
        })
        this.receiver = myBroadcastReceiver
        val filter = IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION")
        // From API 26 the registerReceiver overload that takes a flags argument is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getActivity()?.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            this.getActivity()?.registerReceiver(this.receiver, filter)
        }
        this.receiverRegistered = true
    }

    /**
     * The receiver is registered on the activity, so it is removed here before super.onDestroy to
     * avoid outliving the fragment.
     */
    override fun onDestroy() {
        if (this.receiverRegistered) {
            this.getActivity()?.unregisterReceiver(this.receiver)
            this.receiverRegistered = false
        }
        super.onDestroy()
    }

    // Polls every 200 ms until the session has a device id, then loads the first page
    private fun waitForDeviceId() {
        // Each retry blocks an IO thread for 200 ms and launches a fresh coroutine, with no retry
        // limit. It re-checks both a missing user info and an empty deviceId, and only then
        // fetches on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (UserSession.getDeviceUserInfo() == null) {
                Thread.sleep(200)
                waitForDeviceId()
                return@launch
            }
            if (UserSession.getDeviceUserInfo().deviceId.isNullOrEmpty()) {
                Thread.sleep(200)
                waitForDeviceId()
                return@launch
            }
            withContext(Dispatchers.Main) {
                this@MySongFragment.fetchSongPage()
            }
        }
    }
}
