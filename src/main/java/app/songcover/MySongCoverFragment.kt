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
import app.loadmore.LoadMoreLoadingView
import app.player.PlayState
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import session.UserSession
import app.song.api.SongApiRepository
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.jallarix.support.ktx.DensityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * Fragment listing the user's cover songs ("My Covers").
 */
class MySongCoverFragment : BaseFragment<BaseViewModel>(R.layout.fragment_my_song_cover) {
    // Receiver for the song notification broadcast; refreshes the list display when it arrives.
    private var receiver: MyBroadcastReceiver? = null
    private var receiverRegistered = false
    private var hasFetched = false
    private var recyclerView: RecyclerView? = null
    private var adapter: MySongAdapter? = null
    // Activity-scoped ViewModel for player state.
    private var viewModel: MusicPlayViewModel? = null
    // Empty state: "no covers yet" message with "Create Now" shortcut.
    private var emptyLayout: LinearLayout? = null
    private var createNowButton: TextView? = null
    // Error state: network failure with Retry. Mutually exclusive with emptyLayout.
    private var netErrorLayout: ConstraintLayout? = null
    private var retryButton: TextView? = null
    // True on first onCreate; guards a one-time analytics enter event (cleared after the first loaded items).
    private var firstCreate = false
    // Pagination: incremented by the load-more listener; reset to 1 before the initial fetch.
    private var page = 1
    override fun initView() {
        super.initView()
        initViews()
        // hasFetched stops a repeated onInit from refetching. page is reset to 1 so the first
        // response replaces the cover section instead of appending to it.
        if (!hasFetched) {
            this.page = 1
            waitForDeviceAndFetch()
            hasFetched = true
        }
    }


    private fun scrollToPlayingSong() {
        if (PlaybackQueue.currentSongInfo == null) return
        val value = viewModel?.playerController?.playStateFlow()?.value
        if (value != null && value.isPaused) {
            val list = adapter?.data ?: return
            // Comparing string forms lets the two fileId values match even when their types
            // differ.
            val position = list.indexOfFirst { it.fileId.toString() == PlaybackQueue.currentSongInfo?.fileId.toString() }
            if (position >= 0) {
                val layoutManager = recyclerView!!.getLayoutManager() as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                // Scroll only when the playing item is outside the visible range.
                if (position < first + 1 || position >= last) {
                    // Integer division picks a target above the item. For example, with position
                    // 20, first 5 and last 10, innerPos is 20 - 5 / 2 = 18.
                    val innerPos = maxOf(0, position - (last - first) / 2)
                    // Any exception from either scroll call is ignored, so a failed scroll never
                    // stops the source-mode observer.
                    try {
                        layoutManager.smoothScrollToPosition(recyclerView, RecyclerView.State(), innerPos)
                        layoutManager.scrollToPositionWithOffset(position, 150)
                    } catch (ignored: Exception) { }
                }
            }
        }
    }

    /**
     * Loads the current page of cover songs from the server and stores them in the cover
     * section of [PlaybackQueue].
     */
    private fun fetchData() {
        // When offline, the error layout replaces both the list and the empty state. A page above
        // 1 is stepped back, and Retry starts again from the first page.
        if (!NetworkUtils.isNetworkAvailable(false)) {
            if (page > 1) page -= 1
            netErrorLayout?.setVisibility(View.VISIBLE)
            emptyLayout?.setVisibility(View.GONE)
            recyclerView?.setVisibility(View.GONE)
            return
        }
        
        // Show loading dialog only for the first page (initial load); subsequent pages use infinite scroll.
        if (page == 1) {
            showWaitDialog()
        }

        SongApiRepository.querySongList(
            2,
            200,
            page,
            taskMode = "AIMusicCover",
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                hideWaitDialog()
                adapter?.loadMoreComplete()
                if (it.code == 200) {
                    val list = it.items
                    if (it.items != null) {
                        // The queue is written on IO, and the views are refreshed back on Main.
                        // reportEnter runs on IO after that refresh.
                        lifecycleScope.launch(Dispatchers.IO) {
                            if (page == 1) {
                                PlaybackQueue.replaceSongsForMode("mode_cover", it.items!!)
                            } else {
                                PlaybackQueue.addSongsByMode("mode_cover", it.items!!)
                            }
                            withContext(Dispatchers.Main) {
                                updateListVisibility()
                                // Ended after the list is shown, since setNewData resets load-more.
                                if (!it.hasMore) {
                                    adapter?.loadMoreEnd()
                                }
                            }
                            if (firstCreate) {
                                // The count is the total of cover songs held after this page is
                                // stored, not the size of this page.
                                reportEnter(PlaybackQueue.coverSongs.size.toString())
                                firstCreate = false
                            }
                        }
                    } else {
                        // A null item list still refreshes visibility, so the empty layout appears
                        // when the queue has no covers.
                        updateListVisibility()
                        // A last page with no items still ends load-more.
                        if (!it.hasMore) {
                            adapter?.loadMoreEnd()
                        }
                    }
                } else {
                    // Non-200 responses are logged and a page above 1 is stepped back. The dialog
                    // and the load-more state were already reset above.
                    if (page > 1) page -= 1
                    Log.e("error", it.message)
                }
            }, {
                try {
                    adapter?.loadMoreComplete()
                    hideWaitDialog()
                } catch (ignored: Exception) {
                }

                if (page > 1) page -= 1
                Log.e("error", it.toString())
            })
    }

    private fun openPlayer(mediaId: String) {
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing player instance instead
        // of stacking a new one.
        ARouter.getInstance().build("/editor/player")
            .withString(PlaybackQueue.mediaKey, mediaId)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(requireActivity(), 24598)
    }

    private fun setupAdapter() {
        // The adapter, its listeners and the spacing decoration are set up only once per fragment
        // instance, so the decoration is never added twice.
        if (adapter != null) {
            return
        }
        adapter = MySongAdapter("mode_cover")
        val loadMoreView = LoadMoreLoadingView()
        adapter!!.setLoadMoreView(loadMoreView)
        recyclerView?.setLayoutManager(
            LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        recyclerView?.setAdapter(adapter)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            playSong(position,true)
        }
        adapter!!.listener = object : MySongAdapter.Listener {
            override fun onSongSelected(position: Int) {
                playSong(position,false)
            }
        }
        adapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                Log.d("ssssssssss", "page:" + page)
                // page is advanced before the request, and any page above 1 appends to the cover
                // section.
                page += 1
                fetchData()
            }
        }, recyclerView)
        recyclerView?.addItemDecoration(SpacingDecoration())
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // When parent.getChildAdapterPosition(view) is 0, the item gets no top offset. Every other item gets 7 dp
            // top and 7 dp bottom, so adjacent items end up 14 dp apart.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = DensityUtils.dpToPx(0)
                outRect.bottom = DensityUtils.dpToPx(7)
            } else {
                outRect.top = DensityUtils.dpToPx(7)
                outRect.bottom = DensityUtils.dpToPx(7)
            }
        }
    }

    private fun initViews() {
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        emptyLayout = rootView?.findViewById(R.id.layoutEmptyCover)
        createNowButton = rootView?.findViewById(R.id.tvCreateNewCover)
        netErrorLayout = rootView?.findViewById(R.id.netError)
        retryButton = rootView?.findViewById(R.id.tvRetry)
        setupAdapter()
        createNowButton?.setOnClickListener { v ->
            viewModel?.currentIndex?.postValue(1)
            reportClick("create_now")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        retryButton?.setOnClickListener { v ->
            page = 1
            fetchData()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstCreate = true
        // Scoped to the activity, so this fragment shares player state with every other user of
        // that activity's MusicPlayViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)
        observeViewModel()
        receiver = MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
            override fun onReceive(intent: Intent) {
                // A null activity passes this check. Only an activity that reports itself
                // destroyed skips the refresh.
                if (activity?.isDestroyed != true) {
                    updateListVisibility()
                }
            }
        })
        val filter = IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION")
        // The flags overload of registerReceiver exists only from API 26, so older devices use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(receiver, filter)
        }
        receiverRegistered = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        if (receiverRegistered) {
            activity?.unregisterReceiver(receiver)
            receiverRegistered = false
        }
        super.onDestroy()
    }


    /**
     * Observes the player state, the current media item and the play source to keep the
     * cover list's playing and pending flags in sync.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            // collectLatest cancels handling of the previous state when a new one arrives. Every
            // state ends in a full adapter refresh.
            viewModel?.playerController?.playStateFlow()?.collectLatest {
                if (!it.isPaused) {
                    if (!it.isStopped) {
                    }
                } else {
                    val currentSong = PlaybackQueue.currentSongInfo
                    if (currentSong != null) {
                        currentSong.isPlaying = true
                        val data = adapter?.data
                        if (data != null) {
                            for (song in data) {
                                // Only list items with the current song's fileId have their
                                // pending flag cleared.
                                if (song.fileId == currentSong.fileId) {
                                    song.isPending = false
                                }
                            }
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
        // These observers are tied to the fragment's lifecycle and are removed when it is
        // destroyed.
        viewModel?.playerController?.currentSongLiveData()?.observe(this, { playPosition ->
            val playState = viewModel?.playerController?.playStateFlow()?.value
            if (playState == PlayState.Paused) {
                if (PlaybackQueue.currentSongInfo != null) {
                    PlaybackQueue.currentSongInfo!!.isPlaying = true
                }
            }
            adapter?.notifyDataSetChanged()
        })
        viewModel?.sourceModeLive?.observe(this) { it: String? ->
            if (it == "mode_cover") {
                scrollToPlayingSong()
            }
        }
    }

    /** Plays the cover at [index] after switching the play tab to covers, then opens the player. */
    private fun playAtPosition(index: Int) {
        resetPlaybackMode()
        val tapped = PlaybackQueue.coverSongs[index]
        val current = PlaybackQueue.currentSongInfo
        // Tapping the song that is already playing only opens the player and does not restart
        // playback.
        if (current != null && current.fileId == tapped.fileId && current.isPlaying) {
            openPlayer(tapped.fileId.toString())
            return
        }
        Log.d("sssssss","click4")
        // The pending flag is shown immediately, and the playState collector clears it later.
        tapped.isPending = true
        adapter?.notifyItemChanged(index)
        viewModel?.playMediaAndRefreshList(tapped.fileId.toString(), false, true, "PLAY_FROM_SONG_SELF", playMode = "mode_cover")
        openPlayer(tapped.fileId.toString())
    }

    /**
     * Handle user tap on a cover song.
     *
     *  1. If covers are already the active tab AND the song is currently playing → just open
     *     the player.
     *  2. If covers are the active tab otherwise → mark the song pending and start playback.
     *  3. Else → switch the tab to covers, start playback and open the player when [needGo] is set.
     */
    private fun playSong(position: Int,needGo: Boolean) {
        // The position comes from the adapter but indexes PlaybackQueue.coverSongs. This only
        // works because updateListVisibility feeds the adapter from coverSongs, and an
        // out-of-range index throws.
        val song = PlaybackQueue.coverSongs.get(position)
        if (PlaybackQueue.playTab == "mode_cover") {
            val currentSong = PlaybackQueue.currentSongInfo
            if (currentSong != null) {
                if (currentSong.fileId == song.fileId && currentSong.isPlaying) {
                    //点击当前播放的音乐
                    openPlayer(song.fileId.toString())
                    return
                }
            }
            song.isPending = true
            adapter?.notifyItemChanged(position)
            viewModel?.playMediaAndRefreshList(song.fileId.toString(), false, true, "PLAY_FROM_SONG_SELF", playMode = "mode_cover")
        } else {
            resetPlaybackMode()
            song.isPending = true
            adapter?.notifyItemChanged(position)
            viewModel?.playMediaAndRefreshList(song.fileId.toString(), false, true, "PLAY_FROM_SONG_SELF", playMode = "mode_cover")
            // needGo is only checked when the tab was not already covers. On the covers tab, both
            // click paths play without opening the player.
            if(needGo){
                openPlayer(song.fileId.toString())
            }
        }
    }

    /**
     * Switches both the queue's play tab and the ViewModel's play mode to covers.
     */
    private fun resetPlaybackMode() {
        PlaybackQueue.setPlayTab("mode_cover")
        viewModel?.setPlayMode("mode_cover")
    }

    /** Reports the library page enter event with the number of loaded cover songs. */
    fun reportEnter(value: String) {
        val map = HashMap<String, String>()
        map["num"] = value
        UserBehaviorLog.onKVEvent("LibraryPage_Enter", map)
    }

    /** Reports a click on the library page. */
    fun reportClick(value: String) {
        val map = HashMap<String, String>()
        map["name"] = value
        UserBehaviorLog.onKVEvent("LibraryPage_Click", map)
    }

    /** Toggle between list / empty / error layouts based on cover data availability. */
    private fun updateListVisibility() {
        val songs = PlaybackQueue.coverSongs
        // The error layout is hidden in both branches, so a successful response always clears a
        // previous network error.
        if (songs.isNullOrEmpty()) {
            emptyLayout?.setVisibility(View.VISIBLE)
            recyclerView?.setVisibility(View.GONE)
            netErrorLayout?.setVisibility(View.GONE)
        } else {
            emptyLayout?.setVisibility(View.GONE)
            recyclerView?.setVisibility(View.VISIBLE)
            netErrorLayout?.setVisibility(View.GONE)
            adapter?.setNewData(PlaybackQueue.coverSongs)
        }
    }

    /** Waits for the device identity to be available before initiating the network call. */
    private fun waitForDeviceAndFetch() {
        // Polls every 200 ms with a blocking sleep on an IO thread, and each retry launches a new
        // coroutine. There is no retry limit. It stops once a session with a non-empty deviceId
        // exists, or once lifecycleScope is cancelled, because a launch on a cancelled scope never
        // runs its body.
        lifecycleScope.launch(Dispatchers.IO) {
            val session = UserSession.getDeviceUserInfo()
            if (session == null) {
                Thread.sleep(200)
                waitForDeviceAndFetch()
                return@launch
            }
            val deviceId = session.deviceId
            if (deviceId.isNullOrEmpty()) {
                Thread.sleep(200)
                waitForDeviceAndFetch()
                return@launch
            }
            // fetchData touches views and the wait dialog, so it must run on the main thread.
            withContext(Dispatchers.Main) {
                fetchData()
            }
        }
    }
}
