/*
 * Shows the user's liked songs and templates as a paged list: once device user info is ready it
 * requests 50 items per page, keeps them in PlaybackQueue's favorites and in the local song and
 * template databases, and switches between the list, empty and network-error views. Taps start
 * playback through the activity-scoped MusicPlayViewModel in the "mode_like" tab and may open the
 * player screen. A play-state flow, LiveData observers and a broadcast redraw rows and visibility,
 * and the list can scroll to the current song. The shared page counter is advanced by load-more
 * and stepped back by failed responses above page 1.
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

import app.database.AppDatabases
import app.loadmore.LoadMoreLoadingView
import app.player.PlayState
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import app.song.api.SongApiRepository

import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.mysong.MySongLikeAdapter
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.model.FavoriteSongInfo
import com.valmenix.zoo.base.template.db.QETemplateInfo
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.dordeno.mobile.component.utils.NetworkUtils
import com.dordeno.jallarix.common.UserBehaviorLog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.jallarix.support.ktx.DensityUtils

import session.UserSession

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses BaseViewModel as its own model type, but drives playback through viewModel, a
 * MusicPlayViewModel taken from the activity in onCreate.
 */
class MySongLikeFragment : BaseFragment<BaseViewModel>(R.layout.fragment_my_song_like) {
    /**
     * Registered on the activity in onCreate and unregistered in onDestroy; isRegistered stops
     * unregister from running twice or before registration.
     */
    var receiver: MyBroadcastReceiver? = null
    private var isRegistered = false
    /**
     * Lets initView start the first-page load only once per fragment instance, even if initView
     * runs again.
     */
    private var initialized = false

    // View bindings (initialized in onViewBound)
    private var recyclerView: RecyclerView? = null
    private var adapter: MySongLikeAdapter? = null
    private var viewModel: MusicPlayViewModel? = null
    private var layoutNoData: LinearLayout? = null
    private var tvCreate: TextView? = null
    private var llNetError: ConstraintLayout? = null
    private var tvRetry: TextView? = null
    /**
     * Set in onCreate and cleared after the first successful page with items reports the favorite
     * count through trackEnter.
     */
    private var firstLoad = false
    /**
     * 1-based page sent with each request; load-more increments it before fetching, and failed
     * responses on pages above 1 decrement it again.
     */
    var page: Int = 1

    /** 控制空态/网络错误页与列表的显隐 */
    fun updateListVisibility() {
        // Null and empty favorites both show the empty view; the error view is hidden in both
        // branches, so a later refresh clears an earlier network error.
        if (PlaybackQueue.favoriteSongs.isNullOrEmpty()) {
            layoutNoData?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            llNetError?.visibility = View.GONE
        } else {
            layoutNoData?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            llNetError?.visibility = View.GONE
            adapter?.setNewData(PlaybackQueue.favoriteSongs)
        }
    }

    /** 滚动到当前播放歌曲位置 */
    fun scrollToPlayingItem() {
        if (PlaybackQueue.currentSongInfo == null) return
        // Returns unless the player's state reports isPaused as true; a null controller or state
        // also returns.
        if (viewModel?.playerController?.playStateFlow()?.value?.isPaused != true) return

        val items = adapter?.data ?: return
        var targetIndex = -1
        for (item in items) {
            if (PlaybackQueue.currentSongInfo?.fileId.toString() == item.fileId.toString()) {
                // The first row whose fileId string matches the current song's is taken.
                targetIndex = items.indexOf(item)
                break
            }
        }
        // A current song that is not among the loaded rows leaves the scroll untouched.
        if (targetIndex < 0) return

        val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
        val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
        val visibleCount = lastCompletelyVisible - firstCompletelyVisible

        // Example: with rows 3 to 8 fully visible (visibleCount 5), target 12 passes 12 >= 8 and
        // target 3 passes 3 < 4, so both scroll, while target 5 does not; for 12 the smooth scroll
        // heads for 12 - 2 = 10, then row 12 is placed 150 px below the top.
        if (targetIndex < firstCompletelyVisible + 1 || targetIndex >= lastCompletelyVisible) {
            val scrollTo = targetIndex - visibleCount / 2
            // Any exception from either scroll call is swallowed.
            try {
                layoutManager.smoothScrollToPosition(recyclerView, RecyclerView.State(), scrollTo)
                layoutManager.scrollToPositionWithOffset(targetIndex, 150)
            } catch (e: Exception) {
            }
        }
    }

    /** 加载喜欢的歌曲列表 */
    fun fetchData() {
        // Offline, only the error view is shown; the wait dialog, page and load-more state are
        // left as they are, and tvRetry calls back in here.
        if (!NetworkUtils.isNetworkConnected(false)) {
            llNetError?.visibility = View.VISIBLE
            layoutNoData?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            return
        }

        // Only the first page shows the blocking dialog; later pages rely on the adapter's
        // load-more footer.
        if (page == 1) showWaitDialog()

        // The request runs on the IO scheduler and both callbacks run on the main thread, so view
        // calls inside them need no thread switch.
        SongApiRepository.getCollectedSongListAsync(50, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            run {
                hideWaitDialog()
                adapter?.loadMoreComplete()
                // A non-200 code logs and steps a page above 1 back, so the next load-more asks for
                // it again; the views are unchanged.
                if (response.code != 200) {
                    Log.e("error", response.message)
                    if (page > 1) page--
                } else {
                    if (response.items != null) {
                        // Splitting, queue update and database writes run in a coroutine on IO;
                        // views are touched only inside the Main block below.
                        lifecycleScope.launch(Dispatchers.IO) {
                            // 分离 Song 和 Template 数据
                            val songList: MutableList<SongInfo?> = mutableListOf()
                            val templateList: MutableList<QETemplateInfo?> = mutableListOf()
                            val items = response.items
                            if (items != null) {
                                for (item in items) {
                                    // Example: items [song A, template T, song B] give songList
                                    // [A, B] and templateList [T].
                                    if (item.templateResponse == null) {
                                        songList.add(item.getSongInfo())
                                    } else {
                                        templateList.add(item.templateResponse!!)
                                    }
                                }
                            }

                            // 首次加载覆盖队列，后续加载追加
                            if (page == 1) {
                                // The queue receives every response item, songs and templates
                                // alike; only the database writes use the split lists.
                                PlaybackQueue.replaceFavorites(response.items!!)
                            } else {
                                PlaybackQueue.addFavorites(response.items!!, true)
                            }

                            // Both lists are written even when one of them is empty.
                            AppDatabases.getSongDatabase().songInfoDao().insertSongList(songList)
                            AppDatabases.getTemplateDatabase().templateInfoDao()
                                .insertTemplateList(templateList)

                            withContext(
                                Dispatchers.Main
                            ) {
                                updateListVisibility()
                                // Ended after the list is shown, since setNewData resets load-more.
                                if (response.hasMore == false) {
                                    adapter?.loadMoreEnd()
                                }
                            }

                            // Runs on the IO thread after the Main block finishes, so the count
                            // includes the page just merged.
                            if (firstLoad) {
                                trackEnter(PlaybackQueue.favoriteSongs.size.toString())
                                firstLoad = false
                            }
                        }
                    } else {
                        // A 200 response with null items still refreshes visibility from the
                        // existing queue.
                        updateListVisibility()
                        if (response.hasMore == false) {
                            adapter?.loadMoreEnd()
                        }
                    }
                }
            }
        }, { throwable: Throwable? ->
            run {
                // The cleanup is wrapped so a failure in finishing load-more or hiding the dialog
                // cannot skip the page rollback below.
                try {
                    adapter?.loadMoreComplete()
                    hideWaitDialog()
                } catch (_: Exception) {
                }
                if (page > 1) page--
                Log.e("error", throwable.toString())
            }
        })
    }

    /** 获取歌曲的唯一标识（fileId 或 templateCode） */
    fun songKey(info: FavoriteSongInfo): String =
        if (info.templateResponse == null) info.fileId.toString() else info.templateResponse?.templateCode ?: ""

    /** 跳转到播放页 */
    fun navigateToPlayer(info: FavoriteSongInfo) {
        // Sends the song's fileId under PlaybackQueue.mediaKey and sets from_discover only when
        // info.from is "PLAY_FROM_DISCOVER"; CLEAR_TOP closes activities above an existing player
        // instance in the task.
        ARouter.getInstance().build("/editor/player")
            .withString(PlaybackQueue.mediaKey, info.fileId.toString())
            .withBoolean("from_discover", info.from == "PLAY_FROM_DISCOVER")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(requireActivity(), 24598)
    }

    /**
     * Builds the adapter, layout manager, listeners and spacing only while adapter is null; later
     * calls from bindViews do nothing.
     */
    fun setupAdapter() {
        if (adapter == null) {
            adapter = MySongLikeAdapter("mode_like")
            val loadMoreView = LoadMoreLoadingView()
            adapter?.setLoadMoreView(loadMoreView)
            val layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
            recyclerView?.setLayoutManager(layoutManager)
            recyclerView?.setAdapter(adapter)

            // 点击 item → 播放
            adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
                playSongAt(position, true)
            }

            // 点击歌曲内容 → 播放
            adapter?.listener = object : MySongLikeAdapter.Listener {
                // Passes needGo false, unlike the whole-row click handler above, so a tab switch
                // from here plays without opening the player.
                override fun onSongSelected(position: Int) {
                    playSongAt(position, false)
                }
            }

            // 加载更多
            adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The page is advanced before fetchData; its failure paths step it back.
                    page++
                    fetchData()
                }
            }, recyclerView)

            // 间距 decoration
            recyclerView?.addItemDecoration(SongSpacingDecoration())
        }
    }

    /** 播放指定位置的歌曲 */
    fun playSongAt(position: Int, needGo: Boolean) {
        // position indexes PlaybackQueue.favoriteSongs directly, which lines up with the rows
        // because updateListVisibility feeds the adapter from that list.
        val info = PlaybackQueue.favoriteSongs[position]
        // In the like tab, the player opens only when the tapped song is the current one and its
        // isPlaying is true; otherwise the row is marked pending, redrawn and played by key, and
        // observePlayer clears isPending later.
        if (PlaybackQueue.playTab == "mode_like") {
            // 已在喜欢列表：点击当前页 → 直接跳转播放页
            if (PlaybackQueue.currentSongInfo == null || PlaybackQueue.currentSongInfo?.fileId != info.fileId
                    || PlaybackQueue.currentSongInfo?.isPlaying != true) {
                info.isPending = true
                adapter?.notifyItemChanged(position)
                viewModel?.playMediaAndRefreshList(songKey(info), false, true, "PLAY_FROM_SONG_SELF", playMode = "mode_like")
            } else {
                navigateToPlayer(info)
            }
        } else {
            // 不在喜欢列表：切换到喜欢模式并播放
            switchToLikeMode()
            // Both PlaybackQueue and the view model are moved to "mode_like" before the play
            // request.
            info.isPending = true
            adapter?.notifyItemChanged(position)
            viewModel?.playMediaAndRefreshList(songKey(info), false, true, "PLAY_FROM_SONG_SELF", playMode = "mode_like")
            // Opens the player right after the play request without waiting for playback, and only
            // for whole-row taps.
            if (needGo) navigateToPlayer(info)
        }
    }

    /** 切换播放模式到喜欢列表 */
    fun switchToLikeMode() {
        // Keeps the queue's tab and the view model's mode in step.
        PlaybackQueue.setPlayTab("mode_like")
        viewModel?.setPlayMode("mode_like")
    }

    /** 绑定 View 并初始化 */
    fun bindViews() {
        // Views come from mContentView; a missing id leaves its field null, and
        // scrollToPlayingItem needs recyclerView to be set.
        recyclerView = mContentView?.findViewById(R.id.recyclerView)
        layoutNoData = mContentView?.findViewById(R.id.layoutEmptyLike)
        tvCreate = mContentView?.findViewById(R.id.tvCreateNewLike)
        llNetError = mContentView?.findViewById(R.id.netError)
        tvRetry = mContentView?.findViewById(R.id.tvRetry)

        setupAdapter()

        // Posts progress 0 to the shared view model and logs the "find_songs" click.
        tvCreate?.setOnClickListener { v: View? ->
            viewModel?.postProgress(0)
            trackClick("find_songs")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        // Retry reuses the current page value.
        tvRetry?.setOnClickListener { v: View? ->
            fetchData()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /** 监听播放器状态变化，更新列表 */
    fun observePlayer() {
        // Collection is tied to lifecycleScope and starts from onCreate, before the views exist,
        // so adapter may still be null on early emissions.
        lifecycleScope.launch {
            viewModel?.playerController?.playStateFlow()
                ?.collect { state: PlayState ->
                    val current = PlaybackQueue.currentSongInfo
                    // When isPaused is true, the current song is flagged isPlaying and rows with
                    // its fileId lose isPending; every emission redraws the whole list.
                    if (state.isPaused) {
                        current?.isPlaying = true
                        adapter?.data?.forEach { item ->
                            if (current != null && item.fileId == current.fileId) {
                                item.isPending = false
                            }
                        }
                    } else if (state.isStopped) {
                    }
                    adapter?.notifyDataSetChanged()
                }
        }

        // These LiveData observers are tied to this fragment and removed when it is destroyed.
        viewModel?.playerController?.currentSongLiveData()?.observe(this) { _ ->
            if (viewModel?.playerController?.playStateFlow()?.value == PlayState.Paused) {
                // A song change while the flow holds PlayState.Paused marks the new current song
                // isPlaying.
                PlaybackQueue.currentSongInfo?.isPlaying = true
            }
            adapter?.notifyDataSetChanged()
        }

        viewModel?.playModeLive?.observe(this) { tab: String? ->
            if (tab == "mode_like") {
                // Only a switch to "mode_like" scrolls; other tabs are ignored.
                scrollToPlayingItem()
            }
        }
    }

    /**
     * Reports the favorite count, as a string, under the "num" key.
     */
    fun trackEnter(num: String) {
        val data = HashMap<String, String>()
        data["num"] = num
        UserBehaviorLog.onKVEvent("LibraryPage_Enter", data)
    }

    /**
     * Reports the clicked element under the "name" key.
     */
    fun trackClick(name: String) {
        val data = HashMap<String, String>()
        data["name"] = name
        UserBehaviorLog.onKVEvent("LibraryPage_Click", data)
    }

    /** 等待用户设备信息就绪后再加载喜欢列表 */
    fun loadUserLikes() {
        // Waits on IO first for device user info, then for a non-empty deviceId, sleeping 200 ms
        // and starting a fresh call each time; once both are present, fetchData runs on Main for
        // the current page.
        lifecycleScope.launch(Dispatchers.IO) {
            while (UserSession.getDeviceUserInfo() == null) {
                Thread.sleep(200)
                loadUserLikes()
                return@launch
            }
            val deviceId = UserSession.getDeviceUserInfo().deviceId
            while (deviceId == null || deviceId.length == 0) {
                Thread.sleep(200)
                loadUserLikes()
                return@launch
            }
            withContext(
                Dispatchers.Main
            ) {
                fetchData()
            }
        }
    }

    override fun initView() {
        super.initView()
        // bindViews runs on every initView, while the page reset and first load run only once.
        bindViews()
        if (!initialized) {
            page = 1
            loadUserLikes()
            initialized = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstLoad = true
        // Activity scope shares this model, and its playback state, with any other user of
        // MusicPlayViewModel in the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(
            MusicPlayViewModel::class.java
        )
        // Observers are attached here, once per instance, rather than with the views.
        observePlayer()

        receiver = MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
            override fun onReceive(intent: Intent) {
                // Skips the refresh when the host activity is already destroyed; with no activity
                // attached it still refreshes.
                if (activity != null && activity!!.isDestroyed()) return
                updateListVisibility()
            }
        })
        val filter = IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION_LIKE")
        // API 26 and above use the overload that takes RECEIVER_EXPORTED; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(receiver, filter)
        }
        isRegistered = true
    }

    override fun onDestroy() {
        // The flag guards against a second unregister, which would throw IllegalArgumentException.
        if (isRegistered) {
            activity?.unregisterReceiver(receiver)
            isRegistered = false
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /** 统一 item 间距 */
    internal class SongSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Example: row 0 gets 0 top and 7 dp bottom, and every later row 7 dp on both sides,
            // so adjacent rows sit 14 dp apart and the first row is flush with the top; a view
            // without a position (-1) takes the else branch.
            val pos = parent.getChildAdapterPosition(view)
            if (pos == 0) {
                outRect.top = DensityUtils.dpToPx(0)
                outRect.bottom = DensityUtils.dpToPx(7)
            } else {
                outRect.top = DensityUtils.dpToPx(7)
                outRect.bottom = DensityUtils.dpToPx(7)
            }
        }
    }
}
