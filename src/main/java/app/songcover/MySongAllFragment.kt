/*
 * Pages the user's songs from SongApiRepository into PlaybackQueue, but always draws the list from
 * PlaybackQueue.allSongs, so a page load and a broadcast refresh show the same data. The page
 * field is the shared cursor: initView and retry set it to 1, load-more raises it, and every
 * failed fetch lowers it again. Page 1 replaces the queue's MODE_ALL list and later pages append
 * to it. The receiver lives from onCreate to onDestroy, longer than the view. The adapter and its
 * listeners are created only while adapter is null.
 */
package app.songcover

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.loadmore.LoadMoreLoadingView
import app.playback.PlaybackQueue
import app.player3.MusicPlayViewModel
import app.song.api.SongApiRepository
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dordeno.mobile.component.utils.NetworkUtils
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.mysong.MySongAdapter
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The library's "all" tab: every song of the user (songs and covers), paged from the server into
 * PlaybackQueue's "mode_all" list. A tap plays the song in that list and opens the player; the
 * play button plays it in place.
 */
class MySongAllFragment : BaseFragment<BaseViewModel>(R.layout.fragment_my_song_all) {

    private var recyclerView: RecyclerView? = null
    private var adapter: MySongAdapter? = null
    private var emptyLayout: LinearLayout? = null
    private var netErrorLayout: ConstraintLayout? = null
    private var playerViewModel: MusicPlayViewModel? = null
    /**
     * Last page asked for, starting at 1. Each failure path steps it back but never below 1, so
     * the next load-more asks for the same page again.
     */
    private var page = 1
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private var receiver: MyBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // As the songs and covers tabs: a song deleted, saved or liked elsewhere is announced by
        // this broadcast, and the list is shown again from PlaybackQueue's all songs.
        val receiver = MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
            override fun onReceive(intent: Intent) {
                // A null activity counts as not destroyed here, so showSongs still runs and its
                // null-safe view fields decide what gets updated.
                if (activity?.isDestroyed != true) showSongs()
            }
        })
        // Registered on the activity, so onDestroy also unregisters it there. RECEIVER_EXPORTED
        // lets senders outside the app reach it too.
        ContextCompat.registerReceiver(requireActivity(), receiver,
            IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION"), ContextCompat.RECEIVER_EXPORTED)
        this.receiver = receiver
    }

    override fun onDestroy() {
        // If the activity is already gone, the unregister is skipped and only the reference is
        // dropped.
        receiver?.let { activity?.unregisterReceiver(it) }
        receiver = null
        super.onDestroy()
    }

    override fun initView() {
        super.initView()
        // Activity-scoped, so this instance is shared with the other fragments of the same
        // activity.
        playerViewModel = ViewModelProvider(requireActivity())[MusicPlayViewModel::class.java]
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        emptyLayout = rootView?.findViewById(R.id.layoutEmptyAll)
        netErrorLayout = rootView?.findViewById(R.id.netError)
        // Retry starts over at page 1, which replaces the queue's list instead of appending to it.
        rootView?.findViewById<TextView>(R.id.tvRetry)?.setOnClickListener { page = 1; fetchSongPage() }
        // initView can run again for a new view while the fragment lives. The adapter is built
        // only the first time.
        if (adapter == null) {
            adapter = MySongAdapter(PlaybackQueue.MODE_ALL).apply {
                setLoadMoreView(LoadMoreLoadingView())
                // A row tap plays the song and opens the player. The adapter's select callback
                // only plays it.
                setOnItemClickListener { _, _, position -> playSong(position, true) }
                listener = object : MySongAdapter.Listener {
                    override fun onSongSelected(position: Int) = playSong(position, false)
                }
            }
            recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView?.adapter = adapter
            // Load-more raises page before fetching, and a failed fetch lowers it back.
            adapter?.setOnLoadMoreListener({ page++; fetchSongPage() }, recyclerView)
        }
        page = 1
        fetchSongPage()
    }

    private fun fetchSongPage() {
        // Offline: the error view shows and the queue is left untouched. For example, a failed
        // page 3 becomes 2, so the next scroll asks for page 3 again.
        if (!NetworkUtils.isNetworkConnected(false)) {
            netErrorLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            if (page > 1) page--
            adapter?.loadMoreComplete()
            return
        }
        netErrorLayout?.visibility = View.GONE
        // The result is observed on the main thread because the callbacks touch views and the
        // adapter. The disposable goes into the base class's disposables.
        val disposable = SongApiRepository.querySongList(2, 200, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                adapter?.loadMoreComplete()
                // For a non-200 code the footer is already reset, the page steps back and the
                // shown list stays as it is.
                if (response.code != 200) {
                    if (page > 1) page--
                    return@subscribe
                }
                // A null item list counts as empty, so page 1 then clears the queue's list and the
                // empty layout shows.
                val items = response.items.orEmpty()
                if (page == 1) {
                    PlaybackQueue.replaceSongsForMode(PlaybackQueue.MODE_ALL, items)
                } else {
                    PlaybackQueue.addSongsByMode(PlaybackQueue.MODE_ALL, items)
                }
                showSongs()
                // Without this the footer would offer another load-more, because loadMoreComplete
                // alone leaves paging open.
                if (!response.hasMore) adapter?.loadMoreEnd()
            }, {
                // An error gets the same step-back as a bad code, and the list is also redrawn
                // from the queue.
                if (page > 1) page--
                adapter?.loadMoreComplete()
                showSongs()
            })
        disposables.add(disposable)
    }

    private fun showSongs() {
        // toMutableList hands the adapter a new list, so the adapter doesn't hold the queue's own
        // list.
        adapter?.setNewData(PlaybackQueue.allSongs.toMutableList())
        val empty = PlaybackQueue.allSongs.isEmpty()
        emptyLayout?.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun playSong(position: Int, openPlayer: Boolean) {
        // If getItem finds no item at that position, the call ends without playing.
        val song = adapter?.getItem(position) ?: return
        val mediaId = song.fileId.toString()
        // The queue's tab and the view model's mode are both set to MODE_ALL before the play call,
        // which also passes MODE_ALL as playMode.
        PlaybackQueue.setPlayTab(PlaybackQueue.MODE_ALL)
        playerViewModel?.setPlayMode(PlaybackQueue.MODE_ALL)
        // The song is flagged isPending and only its row is redrawn.
        song.isPending = true
        adapter?.notifyItemChanged(position)
        playerViewModel?.playMediaAndRefreshList(mediaId, false, true, "PLAY_FROM_SONG_SELF", playMode = PlaybackQueue.MODE_ALL)
        // Opens the player through the router with the media id and CLEAR_TOP, as a request for a
        // result with code 24598.
        if (openPlayer) {
            ARouter.getInstance().build("/editor/player")
                .withString(PlaybackQueue.mediaKey, mediaId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(requireActivity(), 24598)
        }
    }
}
