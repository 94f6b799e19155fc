/*
 * Hosts a three-page pager (description, lyrics, image) with a row of tab labels that mirror the
 * selected page. initView binds the views, installs the adapter and then wires the listeners, so
 * the pager exists before any listener is added. An activity-scoped MusicPlayViewModel is shared:
 * its LiveData can switch pages, and its postRateDone is called on every page change. A pending
 * deep-link code from MediaSourceProxy can force the image page; it is checked shortly after view
 * creation and whenever permissionTipLive emits. The selected page index is saved with the
 * instance state and restored shortly after the view is recreated.
 */
package app.edit

import analytics2.EventHelper
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.priretro.ailab.creation.child.DesFragment
import com.priretro.ailab.creation.child.ImageFragment
import com.priretro.ailab.creation.child.LyricFragment
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.mediasource.MediaSourceProxy
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.player3.MusicPlayViewModel

class CreateSongFragment : BaseFragment<BaseViewModel>(R.layout.fragment_create2) {

    private lateinit var switchLayout: LinearLayout
    private lateinit var descriptionTab: TextView
    private lateinit var imageTab: TextView
    private lateinit var lyricsTab: TextView
    private var viewPager: ViewPager? = null
    private lateinit var motionLayout: ConstraintLayout

    private var playViewModel: MusicPlayViewModel? = null

    /**
     * Pages are created once per adapter and indexed 0 description, 1 lyrics, 2 image; the tab
     * click handlers, updateTabStyles and the event logging all rely on this order.
     */
    private class TabPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        private val fragments = listOf(
            DesFragment(),
            LyricFragment(),
            ImageFragment()
        )

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    private fun bindListeners() {
        motionLayout.setOnClickListener {
            hideKeyboard()
        }
        // Fires for swipes and for programmatic setCurrentItem calls alike, so styling, keyboard
        // hiding and logging here cover both paths.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            override fun onPageSelected(position: Int) {
                updateTabStyles(position)
                playViewModel?.postRateDone()
                hideKeyboard()
                // Any position other than 0 or 1 is logged as the image module, which with three
                // pages means position 2.
                when (position) {
                    0 -> EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "PrireTro_Description"))
                    1 -> EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "PrireTro_Lyrics"))
                    else -> EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "PrireTro_Image"))
                }
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })

        // A tab click sets the page with animation and restyles at once, and onPageSelected then
        // applies the same style again. On-screen tab order differs from page index: the image tab
        // maps to 2 and the lyrics tab to 1.
        descriptionTab.setOnClickListener {
            viewPager?.setCurrentItem(0, true)
            updateTabStyles(0)
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "song_describe"))
        }

        imageTab.setOnClickListener {
            viewPager?.setCurrentItem(2, true)
            updateTabStyles(2)
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "image"))
        }

        lyricsTab.setOnClickListener {
            viewPager?.setCurrentItem(1, true)
            updateTabStyles(1)
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "lyrics_mode"))
        }
    }

    private fun bindViews() {
        // bindListeners and updateTabStyles need these lateinit fields, which are assigned only
        // when mContentView is non-null.
        mContentView?.run {
            switchLayout = findViewById(R.id.layoutSwitch)
            descriptionTab = findViewById(R.id.tvDescription)
            imageTab = findViewById(R.id.tvImage)
            lyricsTab = findViewById(R.id.tvLyrics)
            viewPager = findViewById(R.id.viewPager2)
            motionLayout = findViewById(R.id.motionLayout)
        }
    }

    private fun setupPager() {
        viewPager?.adapter = TabPagerAdapter(childFragmentManager)
        // A limit of 4 exceeds the three pages, so every page stays attached once created and
        // keeps its state while swiping.
        viewPager?.offscreenPageLimit = 4
    }

    /**
     * Exactly one tab gets the highlight drawable and white text; the other two get a transparent
     * background and rm_color_w40 text. A position outside 0..2 changes nothing. mActivity must be
     * non-null here.
     */
    private fun updateTabStyles(selectedPosition: Int) {
        when (selectedPosition) {
            0 -> {
                descriptionTab.setBackgroundResource(R.drawable.shape_tab_choose_create_song)
                imageTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                lyricsTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                descriptionTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
                imageTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                lyricsTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
            }

            1 -> {
                descriptionTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                imageTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                lyricsTab.setBackgroundResource(R.drawable.shape_tab_choose_create_song)
                descriptionTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                imageTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                lyricsTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
            }

            2 -> {
                descriptionTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                imageTab.setBackgroundResource(R.drawable.shape_tab_choose_create_song)
                lyricsTab.setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.transparent))
                descriptionTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
                imageTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_white))
                lyricsTab.setTextColor(ContextCompat.getColor(mActivity!!, R.color.rm_color_w40))
            }
        }
    }

    override fun initView() {
        super.initView()
        bindViews()
        setupPager()
        bindListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares the instance with other fragments of the
        // same activity.
        playViewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)
        // These observers use the fragment itself as owner, so they can fire while no pager
        // exists; enterImageModule then returns and leaves the code pending.
        playViewModel?.permissionTipLive?.observe(this) {
            enterImageModule()
        }
        playViewModel?.queueIndexLive?.observe(this) {
            // The emitted value is taken directly as a page index, e.g. 2 opens the image page.
            viewPager?.setCurrentItem(it!!)
        }
    }

    override fun onResume() {
        super.onResume()
        viewPager?.adapter?.notifyDataSetChanged()
    }

    /**
     * Acts only when the deep-link code equals "11002". The event is logged on every such call,
     * including calls that return early, and the code is cleared only after the pager has moved to
     * page 2.
     */
    private fun enterImageModule() {
        val notifyType = MediaSourceProxy.deepLinkCode
        if (!notifyType.isNullOrEmpty()) {
            if ("11002" == MediaSourceProxy.deepLinkCode) {
                EventHelper.logEvent("HomePage_Module_Enter", hashMapOf("module" to "PrireTro_Image", "todoCode" to "11002"))
                // The pending code is kept until the pager exists
                if (viewPager == null) return
                viewPager?.setCurrentItem(2)
                MediaSourceProxy.clearDeepLink()
            }
        }
    }

    private fun hideKeyboard() {
        // Hides the soft keyboard for the window of the fragment's root view; used for background
        // taps and page changes.
        val imm = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores 0 (the description page) when no pager exists.
        outState.putInt(LAST_SELECTED_POS_KEY, viewPager?.currentItem ?: 0)
    }

    companion object {
        const val LAST_SELECTED_POS_KEY = "save_ext_last_selected_pos"
    }

    private var lastSelectedPos = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits 200 ms off the main thread, then repeats the deep-link check on the main thread,
        // so a code set before the view existed can still open the image page.
        lifecycleScope.launch(Dispatchers.IO) {
            Thread.sleep(200)
            withContext(Dispatchers.Main) {
                enterImageModule()
            }
        }
        // Without saved state, as on first creation, this is 0, the description page.
        lastSelectedPos = savedInstanceState?.getInt(LAST_SELECTED_POS_KEY, 0) ?: 0
        // Restore the page that was selected before the state was saved
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so it is cancelled if the view is destroyed. The
            // jump is unanimated and skipped when the pager is already on that page. Because this
            // 120 ms wait normally ends before the 200 ms deep-link check, a pending "11002" code
            // overrides the restored page.
            delay(120)
            viewPager?.apply {
                if (currentItem != lastSelectedPos) {
                    setCurrentItem(lastSelectedPos, false)
                }
            }
        }

    }
}
