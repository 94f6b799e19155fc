/*
 * Shows the user's song library as a four-page ViewPager (all, liked, ai song, ai cover) under a
 * tab strip, and keeps that strip, the empty layout and the network-error layout in step with
 * shared playback data. onCreate takes the activity-scoped MusicPlayViewModel, attaches its
 * LiveData observers and registers a broadcast receiver. initView binds the views, installs the
 * pager adapter and listeners, and applies the offline state. Tab clicks and page swipes both end
 * in updateTabSelection, while the play-mode observer decides which single tab shows the
 * now-playing icon. State is shared through PlaybackQueue's lists and playTab string and through
 * the view model, and analytics go to UserBehaviorLog on the first resume that has a network and
 * on clicks.
 */
package songlibrary

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.receiver.MyBroadcastReceiver
import com.google.android.material.appbar.AppBarLayout
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.FrostedGlassImageView
import com.dordeno.mobile.component.utils.NetworkUtils
import com.dordeno.jallarix.common.UserBehaviorLog
import com.jallarix.support.ktx.isViewVisible
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import app.songcover.MySongAllFragment
import app.songcover.MySongCoverFragment
import app.songcover.MySongFragment
import app.songcover.MySongLikeFragment

/**
 * Views are held in nullable fields that bindViews fills, and every use goes through ?. or a null
 * check, so callbacks that arrive before binding change nothing.
 */
class SongLibraryFragment : BaseFragment<BaseViewModel>(R.layout.fragment_my_song2) {

    private var allIcon: ImageView? = null
    private var likedIcon: ImageView? = null
    private var coverIcon: ImageView? = null
    private var songIcon: ImageView? = null
    private var switchLayout: ConstraintLayout? = null

    /**
     * Tab switcher container; it is hidden together with the pager whenever the empty layout is
     * shown.
     */
    private var scrollSwitch: HorizontalScrollView? = null
    private var appBar: AppBarLayout? = null

    private var titleText: TextView? = null
    private var titleCenterText: TextView? = null

    /**
     * Page indexes 0..3 map to all, liked, song and cover in the adapter's list order, and the tab
     * handlers and the play-mode observer rely on that same mapping.
     */
    var viewPager: ViewPager? = null

    var viewModel: MusicPlayViewModel? = null

    var layoutAll: LinearLayout? = null
    var layoutLiked: LinearLayout? = null
    var layoutSong: LinearLayout? = null
    var layoutCover: LinearLayout? = null
    var layoutEmpty: LinearLayout? = null
    /**
     * Made visible only by updateNetworkState; the needRefreshLive observer hides it, and the
     * receiver and the retry click leave it as it is.
     */
    var netErrorLayout: ConstraintLayout? = null
    var tvAll: TextView? = null
    var tvLiked: TextView? = null
    var tvSong: TextView? = null
    var tvCover: TextView? = null
    /**
     * Set in onCreate and cleared by the first resume that has a network connection, so
     * reportEnter fires once per fragment creation rather than on every resume.
     */
    private var created: Boolean =false
    /**
     * True from onCreate until onResume gets past its network check.
     */
    var waitingResume: Boolean = false

    override fun initView() {
        super.initView()
        Log.d("eeeee","song onInit")
        // bindViews must run first, because setupPager and bindListeners read the viewPager,
        // appBar and tab layouts it fills and would do nothing while those are null.
        bindViews()
        setupPager()
        bindListeners()
        updateNetworkState()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        created = true
        // Scoped to the activity, so this is the same view model instance that other fragments of
        // the activity get, and it outlives this fragment.
        viewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)
        // The observers are tied to this fragment's lifecycle and are removed when it is destroyed.
        // A value that is already set is delivered once the fragment is started. Every view access
        // in them goes through ?. and does nothing while a view field is null.
        observeViewModel()

        // On each matching broadcast, shows the pager and tab switcher when PlaybackQueue.allSongs
        // has entries and the empty layout otherwise, then drops a play tab whose list has
        // emptied; the error layout is not touched.
        networkReceiver = MyBroadcastReceiver(object : MusicPlayActivity.ReceiverListener {
            override fun onReceive(intent: Intent) {
                // A broadcast that arrives after the activity is destroyed is ignored.
                if (activity?.isDestroyed == true) {
                    return
                }
                if (PlaybackQueue.allSongs.isNotEmpty()) {
                    layoutEmpty?.visibility = View.GONE
                    viewPager?.visibility = View.VISIBLE
                    scrollSwitch?.visibility = View.VISIBLE
                } else {
                    layoutEmpty?.visibility = View.VISIBLE
                    viewPager?.visibility = View.GONE
                    scrollSwitch?.visibility = View.GONE
                }
                clearInvalidSelection()

            }
        })
        // Only broadcasts carrying this single action reach the receiver.
        val filter =
            IntentFilter("com.rythmix.broadcast.MY_NOTIFICATION")

        // From API 26 the overload that takes an export flag is used; older devices use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            activity?.registerReceiver(
                networkReceiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        }else{
            activity?.registerReceiver(
                networkReceiver,
                filter
            )
        }
        waitingResume = true
    }

    override fun onResume() {
        super.onResume()
        // When NetworkUtils.isNetworkConnected(false) returns false, resume stops here. waitingResume then stays
        // true, and neither the liked flag nor the pager is refreshed.
        if (!NetworkUtils.isNetworkConnected(false)) {
            return
        }
        waitingResume = false
        // Example: onCreate sets created, the first resume happens offline and returns early, and
        // the enter event is sent on the next resume with a network, carrying the song count at
        // that moment.
        if (created){
            created = false
            reportEnter(PlaybackQueue.allSongs.size.toString())
        }

        // Posts false while the centred collapsed title is visible and true otherwise, including
        // when titleCenterText is null; the app bar listener also posts this flag, switching at
        // any scroll offset rather than at the 0.8 threshold.
        if (titleCenterText?.isViewVisible() == true) {
            viewModel?.postLiked(false)
        } else {
            viewModel?.postLiked(true)
        }
        // SongPagerAdapter keeps PagerAdapter's default getItemPosition, so this redraws the pager
        // without replacing the four page fragments.
        viewPager?.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy and undoes the registration made on the same activity in
        // onCreate.
        networkReceiver?.let { activity?.unregisterReceiver(it) }
        super.onDestroy()
    }

    private fun setupPager() {

        // childFragmentManager ties the page fragments to this fragment instead of to the
        // activity.
        viewPager?.adapter = SongPagerAdapter(childFragmentManager)
    }

    /**
     * Fixed four-page adapter. The page fragments are created once in init, and their list order
     * gives the indexes 0..3 used by the tab handlers and the play-mode observer.
     */
    class SongPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        private val fragments: List<BaseFragment<BaseViewModel>>
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already
         * attached; an index outside 0..3 throws.
         */
        override fun getItem(index: Int): Fragment {
            return fragments[index]
        }

        init {
            fragments = listOf(
                MySongAllFragment(),
                MySongLikeFragment(),
                MySongFragment(),
                MySongCoverFragment()
            )
        }
    }

    /**
     * Looks every view up from rootView. A missing id or a null rootView leaves the field null,
     * which later code absorbs, and the create and retry texts get their click handlers here.
     */
    private fun bindViews() {

        layoutAll = rootView?.findViewById(R.id.layoutAll)
        layoutLiked = rootView?.findViewById(R.id.layoutLiked)
        layoutSong = rootView?.findViewById(R.id.layoutSong)
        layoutCover = rootView?.findViewById(R.id.layoutCover)
        layoutEmpty = rootView?.findViewById(R.id.layoutEmpty)
        createNowText = rootView?.findViewById(R.id.tvCreateNew)
        netErrorLayout = rootView?.findViewById(R.id.netError)
        retryText = rootView?.findViewById(R.id.tvRetry)

        tvAll = rootView?.findViewById(R.id.tvAll)
        tvLiked = rootView?.findViewById(R.id.tvLiked)
        tvSong = rootView?.findViewById(R.id.tvSong)
        tvCover = rootView?.findViewById(R.id.tvCover)

        viewPager = rootView?.findViewById(R.id.viewPagerChild)

        allIcon = rootView?.findViewById(R.id.ivAll)
        likedIcon = rootView?.findViewById(R.id.ivLiked)
        coverIcon = rootView?.findViewById(R.id.ivCover)
        songIcon = rootView?.findViewById(R.id.ivSong)
        switchLayout = rootView?.findViewById(R.id.layoutSwitch)
        likeBlur = rootView?.findViewById(R.id.ivLikeBlur)
        allBlur = rootView?.findViewById(R.id.ivAllBlur)
        scrollSwitch = rootView?.findViewById(R.id.layoutScrollSwitch)
        appBar = rootView?.findViewById(R.id.appBar)
        titleText = rootView?.findViewById(R.id.tvTitle)
        titleCenterText = rootView?.findViewById(R.id.tvTitleCenter)
        createNowText?.setOnClickListener { onCreateNowClick(it) }
        retryText?.setOnClickListener {onRetryClick(it)  }
    }

    /**
     * Registers three observers on the activity-scoped view model, with this fragment as the
     * lifecycle owner.
     */
    private fun observeViewModel() {
        // Seeds the view model's play mode from PlaybackQueue.playTab before the observers attach.
        viewModel?.setPlayMode(PlaybackQueue.playTab)
        // Moves the pager with smooth scrolling to progressLive's current value, or to page 0 when
        // that value is null.
        viewModel?.progressLive?.observe(this) { page ->
            if (viewPager != null) {
                viewPager!!.setCurrentItem(viewModel?.progressLive?.value ?: 0, true)
            }
        }
        // true shows the empty layout and hides the pager and tab switcher; false shows the pager
        // and switcher. Either way the error layout is hidden.
        viewModel?.needRefreshLive?.observe(this) {
                refresh ->
            if (refresh) {
                layoutEmpty?.visibility = View.VISIBLE
                viewPager?.visibility = View.GONE
                scrollSwitch?.visibility = View.GONE
                netErrorLayout?.visibility = View.GONE
            } else {
                layoutEmpty?.visibility = View.GONE
                viewPager?.visibility = View.VISIBLE
                scrollSwitch?.visibility = View.VISIBLE
                netErrorLayout?.visibility = View.GONE
            }
        }
        // Each known mode shows only its own icon, playing when the pager is on that mode's page
        // and gray otherwise, and return@observe then skips the hiding at the end. Example:
        // mode_like while currentItem is 0 shows likedIcon in gray and hides the other three.
        viewModel?.playModeLive?.observe(this) { mode ->
            mode?.let {
                when (mode) {
                    "mode_all" -> {
                        allIcon?.visibility = View.VISIBLE
                        likedIcon?.visibility = View.GONE
                        coverIcon?.visibility = View.GONE
                        songIcon?.visibility = View.GONE
                        if (viewPager != null && viewPager?.currentItem == 0) {
                            allIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                        }else{
                            allIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                        }
                        return@observe
                    }

                    "mode_like" -> {
                        allIcon?.visibility = View.GONE
                        likedIcon?.visibility = View.VISIBLE
                        coverIcon?.visibility = View.GONE
                        songIcon?.visibility = View.GONE
                        if (viewPager != null && viewPager?.currentItem == 1) {
                            likedIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                        }else{
                            likedIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                        }
                        return@observe
                    }

                    "mode_song" -> {
                        allIcon?.visibility = View.GONE
                        likedIcon?.visibility = View.GONE
                        coverIcon?.visibility = View.GONE
                        songIcon?.visibility = View.VISIBLE
                        if (viewPager != null && viewPager?.currentItem == 2) {
                            songIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                        }else{
                            songIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                        }
                        return@observe
                    }

                    "mode_cover" -> {
                        allIcon?.visibility = View.GONE
                        likedIcon?.visibility = View.GONE
                        coverIcon?.visibility = View.VISIBLE
                        songIcon?.visibility = View.GONE
                        if (viewPager != null && viewPager?.currentItem == 3) {
                            coverIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                        }else{
                            coverIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                        }
                        return@observe
                    }

                    else -> {}
                }
            }
            // Reached for a null mode or any value other than the four mode strings, so all four
            // icons are hidden.
            allIcon?.visibility = View.GONE
            likedIcon?.visibility = View.GONE
            coverIcon?.visibility = View.GONE
            songIcon?.visibility = View.GONE
        }
    }

    /**
     * Wires the app bar collapse, page changes and the four tab clicks; it reads fields that
     * bindViews must already have filled.
     */
    private fun bindListeners() {

        appBar?.addOnOffsetChangedListener({ appBarLayout: AppBarLayout?, verticalOffset: Int ->
            val scrollRange = appBarLayout!!.totalScrollRange
            // Fraction of the collapse, from 0 when expanded to 1 when fully collapsed. Example:
            // totalScrollRange 200 and verticalOffset -160 give 0.8, which hides the top title and
            // shows the centred one. With a range of 0 the float division yields NaN, both tests
            // fail and the expanded state is applied.
            val scrollProgress = Math.abs(verticalOffset).toFloat() / scrollRange

// 根据滑动进度计算透明度
            if (scrollProgress > 0) {
                viewModel?.postLiked(false)
                titleText?.alpha = 0.0f
            } else {
                viewModel?.postLiked(true)
                titleText?.alpha = 1.0f
            }
            if (scrollProgress >= 0.8) {
                titleCenterText?.visibility = View.VISIBLE
            } else {
                titleCenterText?.visibility = View.GONE
            }

        })

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Swipes and programmatic setCurrentItem calls both arrive here, so the tab highlight
            // follows the page however it changed.
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }
        })

        layoutAll?.setOnClickListener { onAllTabClick(it) }
        layoutLiked?.setOnClickListener { onLikedTabClick(it) }
        layoutSong?.setOnClickListener { onSongTabClick(it) }
        layoutCover?.setOnClickListener { onCoverTabClick(it) }
    }

    /**
     * Tapping the tab that is already shown posts its mode string to the view model instead of
     * paging and sends no click report. Otherwise it smooth-scrolls to page 0, highlights the tab
     * and reports the click. The other three tab handlers follow the same pattern for pages 1 to
     * 3.
     */
    fun onAllTabClick(view: View?) {
        if (viewPager != null && viewPager!!.currentItem == 0) {
            viewModel?.postSourceMode("mode_all")
            return
        }
        viewPager?.setCurrentItem(0, true)
        // onPageSelected also calls updateTabSelection when the page actually changes, and this
        // direct call applies the same state for the same position.
        updateTabSelection(0)
        reportClick("all")
    }

    fun onLikedTabClick(view: View?) {
        if (viewPager != null && viewPager!!.currentItem == 1) {
            viewModel?.postSourceMode("mode_like")
            return
        }
        viewPager?.setCurrentItem(1, true)
        updateTabSelection(1)
        reportClick("liked")
    }

    fun onSongTabClick(view: View?) {
        if (viewPager != null && viewPager!!.currentItem == 2) {
            viewModel?.postSourceMode("mode_song")
            return
        }
        viewPager?.setCurrentItem(2, true)
        updateTabSelection(2)
        reportClick("ai song")
    }

    fun onCoverTabClick(view: View?) {
        if (viewPager != null && viewPager!!.currentItem == 3) {
            viewModel?.postSourceMode("mode_cover")
            return
        }
        viewPager?.setCurrentItem(3, true)
        updateTabSelection(3)
        reportClick("ai cover")
    }

    /**
     * Highlights the background and text of the selected tab. Only the icon of the current play
     * tab is swapped: playing when it is the selected tab, gray otherwise. Icon visibility is left
     * to the play-mode observer. Positions outside 0..3 change nothing, and a null mActivity
     * throws.
     */
    private fun updateTabSelection(selectedPosition: Int) {
        when (selectedPosition) {
            0 -> {
                layoutAll?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_choose)
                layoutLiked?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutSong?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutCover?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                if (PlaybackQueue.playTab == "mode_all") {
                    allIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                }else if(PlaybackQueue.playTab == "mode_like"){
                    likedIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                } else if(PlaybackQueue.playTab == "mode_cover"){
                    coverIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if(PlaybackQueue.playTab == "mode_song"){
                    songIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }
                // Text colours follow the same split as the backgrounds: white for the selected
                // tab, w40 for the other three.
                tvAll?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
                tvLiked?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvSong?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvCover?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
            }

            1 -> {
                layoutAll?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutLiked?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_choose)
                layoutSong?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutCover?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                if (PlaybackQueue.playTab == "mode_all") {
                    allIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if (PlaybackQueue.playTab == "mode_like") {
                    likedIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                }else if(PlaybackQueue.playTab == "mode_cover"){
                    coverIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if(PlaybackQueue.playTab == "mode_song"){
                    songIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }
                tvAll?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvLiked?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
                tvSong?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvCover?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
            }

            2 -> {
                layoutAll?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutLiked?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutSong?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_choose)
                layoutCover?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                if (PlaybackQueue.playTab == "mode_all") {
                    allIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if (PlaybackQueue.playTab == "mode_like") {
                    likedIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if(PlaybackQueue.playTab == "mode_song"){
                    songIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                }else if(PlaybackQueue.playTab == "mode_cover"){
                    coverIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }
                tvAll?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvLiked?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvSong?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
                tvCover?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
            }

            3 -> {
                layoutAll?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutLiked?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutSong?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_unchoose)
                layoutCover?.setBackgroundResource(R.drawable.edit_shape_song_indicator_bg_choose)
                if (PlaybackQueue.playTab == "mode_all") {
                    allIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if (PlaybackQueue.playTab == "mode_like") {
                    likedIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if (PlaybackQueue.playTab == "mode_song") {
                    songIcon?.setImageResource(R.drawable.edit_ico_current_play_gray)
                }else if (PlaybackQueue.playTab == "mode_cover") {
                    coverIcon?.setImageResource(R.drawable.edit_ico_song_tab_playing)
                }

                tvAll?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvLiked?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvSong?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                tvCover?.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
            }

            else -> {}
        }
    }

    // Resets the play tab when the list it points to has become empty
    private fun clearInvalidSelection() {
        // A playTab outside the four modes resets nothing. isNullOrEmpty treats a null list like
        // an empty one, and the queue's tab and the view model's mode are cleared together.
        when (PlaybackQueue.playTab) {
            "mode_all" -> {
                if (PlaybackQueue.allSongs.isNullOrEmpty()) {
                    PlaybackQueue.setPlayTab("")
                    viewModel?.setPlayMode("")
                }
            }

            "mode_like" -> {
                if (PlaybackQueue.favoriteSongs.isNullOrEmpty()) {
                    PlaybackQueue.setPlayTab("")
                    viewModel?.setPlayMode("")
                }
            }

            "mode_song" -> {
                if (PlaybackQueue.songList.isNullOrEmpty()) {
                    PlaybackQueue.setPlayTab("")
                    viewModel?.setPlayMode("")
                }
            }

            "mode_cover" -> {
                if (PlaybackQueue.coverSongs.isNullOrEmpty()) {
                    PlaybackQueue.setPlayTab("")
                    viewModel?.setPlayMode("")
                }
            }
        }
    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private var networkReceiver: MyBroadcastReceiver? = null
    private var likeBlur: FrostedGlassImageView? = null
    private var allBlur: FrostedGlassImageView? = null
    var createNowText: TextView? = null
    var retryText: TextView? = null

    /**
     * Posts 0 to the view model's currentIndex and records a create_now click.
     */
    fun onCreateNowClick(view: View?) {
        viewModel?.currentIndex?.postValue(0)
        reportClick("create_now")
    }

    /**
     * Does nothing while offline. When connected only the pager is made visible; the error
     * layout's visibility is not changed here.
     */
    fun onRetryClick(view: View?) {
        if (!NetworkUtils.isNetworkConnected(false)) {
            return
        }
        viewPager?.visibility = View.VISIBLE
    }

    /**
     * Only the offline case changes anything: the error layout is shown and the empty layout and
     * pager are hidden. When connected, visibility is left to the observers and the receiver.
     */
    private fun updateNetworkState() {
        if (!NetworkUtils.isNetworkConnected(false)) {
            netErrorLayout?.visibility = View.VISIBLE
            layoutEmpty?.visibility = View.GONE
            viewPager?.visibility = View.GONE
        }
    }

    /**
     * Sends a LibraryPage_Enter event whose num value is the song count as text, for example "12"
     * when allSongs holds twelve songs.
     */
    fun reportEnter(num: String) {
        val map = HashMap<String, String>()
        map["num"] = num
        UserBehaviorLog.onKVEvent("LibraryPage_Enter", map)
    }

    /**
     * Sends LibraryPage_Click with the given name, such as all, liked, ai song, ai cover or
     * create_now.
     */
    fun reportClick(name: String) {
        val map = HashMap<String, String>()
        map["name"] = name
        UserBehaviorLog.onKVEvent("LibraryPage_Click", map)
    }
}
