/*
 * Drives a mood and genre picking step: eleven mood tags in a flex box, a free-text box for a
 * custom mood, and a horizontal genre list, each of which writes its choice into the
 * activity-scoped CreationViewModel. The view model's song info LiveData flows back in through
 * loadSongMood, which parses the song's stored JSON off the main thread and then selects the
 * matching tag and genre on the main thread. selectTag is the single point that changes the mood
 * selection, and selectedIndex decides whether typing in the text box counts as the mood. A global
 * layout listener, added in onAttach and removed in onDetach, measures the soft keyboard and pads
 * the scroll content so the text box stays reachable.
 */
package app.edit.mood

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEachIndexed
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import analytics2.EventHelper
import app.edit.EditCatalog
import app.media2.showViewKeyboard
import com.priretro.ailab.creation.adapter.GenreAdapter
import app.genre.GenreBean
import com.priretro.ailab.view.TagView
import com.google.android.flexbox.FlexboxLayout
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.CustomScrollView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.jallarix.support.ktx.DensityUtils
import com.dordeno.mobile.component.utils.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import viewmodel.CreationViewModel

class MoodStepFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_step3) {

    /**
     * Kept so onDetach can remove the same listener instance that registerKeyboardListener added.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Edge flag set by KeyboardLayoutListener, so the scroll-to-text-box runs once per keyboard
     * appearance rather than on every layout pass.
     */
    var isKeyboardShown = false

    private lateinit var flexBox: FlexboxLayout
    private var creationViewModel: CreationViewModel? = null

    private var genreAdapter: GenreAdapter? = null
    var isInitialized = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerKeyboardListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so this step shares mood and genre state with the other steps of
        // the same activity.
        creationViewModel = ViewModelProvider(requireActivity()).get(CreationViewModel::class.java)
        // Reset for each new fragment instance so that initView builds its views once for it.
        isInitialized = false

        // Observed with the fragment as lifecycle owner, so updates stop after onDestroy; each
        // emission re-applies the stored mood and genre.
        creationViewModel?.songInfoLiveData()?.observe(this, ::loadSongMood)
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with registerKeyboardListener in onAttach, using the same content root view.
        requireActivity().findViewById<View>(android.R.id.content)
            .viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
    }

    override fun initView() {
        super.initView()
        // Guards against a second call adding the eleven tags to flexBox again and stacking
        // another decoration and listeners.
        if (isInitialized) return

        findViews()
        addTagViews()
        setupGenreList()
        bindListeners()

        isInitialized = true
    }

    // UI Components
    private lateinit var layoutDescribe: ConstraintLayout
    private lateinit var tvStyleTitle: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var edit1: EditText
    private lateinit var ivClear1: ImageView
    private lateinit var layoutScroll: LinearLayout
    private lateinit var scrollView: CustomScrollView
    private lateinit var tvHint: TextView
    private lateinit var tvDes: TextView

    private fun findViews() {
        flexBox = mContentView!!.findViewById(R.id.flexBox)
        layoutDescribe = mContentView!!.findViewById(R.id.layoutDescribe)
        tvStyleTitle = mContentView!!.findViewById(R.id.tvStyleTitle)
        recyclerView = mContentView!!.findViewById(R.id.recyclerView)
        edit1 = mContentView!!.findViewById(R.id.edit1)
        ivClear1 = mContentView!!.findViewById(R.id.ivClear1)
        layoutScroll = mContentView!!.findViewById(R.id.layoutScroll)
        scrollView = mContentView!!.findViewById(R.id.scrollView)
        tvHint = mContentView!!.findViewById(R.id.tvHint)
        tvDes = mContentView!!.findViewById(R.id.tvDes)
    }

    /**
     * -1 means nothing chosen, 0 to 9 are the preset moods in tag order, and 10 is the custom
     * "other" tag whose text comes from edit1.
     */
    private var selectedIndex: Int = -1

    private fun addTagViews() {
        // Each call appends one child, so a tag's child position in flexBox equals the index
        // selectTag receives.
        fun addTag(drawableRes: Int, textRes: Int, clickListener: View.OnClickListener) {
            val tagView = TagView(requireContext()).apply {
                setSrc(drawableRes, getString(textRes))
                setOnClickListener(clickListener)
            }
            flexBox.addView(tagView)
        }

        // The order of these calls must match moodList in selectTag: the fifth tag, index 4, maps
        // to "Sad".
        addTag(R.drawable.edit_icon_love, R.string.rythmix_str_template_tag_love, ::onLoveClick)
        addTag(R.drawable.edit_icon_happy, R.string.rythmix_str_template_tag_happy, ::onHappyClick)
        addTag(R.drawable.edit_icon_band, R.string.rythmix_str_template_tag_heartbreak, ::onHeartbreakClick)
        addTag(R.drawable.edit_icon_encourage, R.string.rythmix_str_template_tag_encourage, ::onEncourageClick)
        addTag(R.drawable.edit_icon_sad, R.string.rythmix_str_template_tag_sad, ::onSadClick)
        addTag(R.drawable.edit_icon_angry, R.string.rythmix_str_template_tag_angry, ::onAngryClick)
        addTag(R.drawable.edit_icon_funny, R.string.rythmix_str_template_tag_funny, ::onFunnyClick)
        addTag(R.drawable.edit_icon_fire, R.string.rythmix_str_template_tag_passion, ::onPassionClick)
        addTag(R.drawable.edit_icon_nemaste, R.string.rythmix_str_template_tag_respect, ::onRespectClick)
        addTag(R.drawable.edit_icon_smiling, R.string.rythmix_str_template_tag_bittersweet, ::onBittersweetClick)
        addTag(R.drawable.edit_icon_puzzle, R.string.rythmix_str_template_tag_other, ::onOtherClick)
    }

    private fun bindListeners() {
        tvDes.setOnClickListener { onDescriptionClick(it) }
        layoutScroll.setOnClickListener { onScrollLayoutClick(it) }

        edit1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text only counts as the mood while the custom tag is selected, which lets
                // selectTag clear edit1 for preset tags without overwriting the preset mood.
                if (selectedIndex != 10) return
                creationViewModel?.setMood(s.toString())
                tvDes.text = s.toString()
                // Empty text hides the clear button and shows the hint instead; any text does the
                // reverse.
                if (s.toString().isNotEmpty()) {
                    ivClear1.visibility = View.VISIBLE
                    tvHint.visibility = View.GONE
                } else {
                    ivClear1.visibility = View.GONE
                    tvHint.visibility = View.VISIBLE
                }
            }
        })

        // Swaps between the tvDes label and the editable field as focus moves.
        edit1.setOnFocusChangeListener { v, hasFocus -> onEditFocusChanged(v, hasFocus) }
        ivClear1.setOnClickListener { onClearClick(it) }
    }

    private fun selectTag(index: Int, mood: String = "") {
        // Clears focus before the selection changes, so the focus listener restores tvDes and the
        // keyboard closes.
        hideKeyboard()
        // Set before edit1.setText below, so the text watcher sees the new index: with 10 it
        // pushes the mood again and copies it to tvDes, otherwise it returns early.
        selectedIndex = index

        // Highlights only the child at index and resets every other tag's background; -1 would
        // leave all unselected.
        flexBox.forEachIndexed { i, _ ->
            val layout = flexBox.getChildAt(i)?.findViewById<LinearLayout>(R.id.mainView)
            layout?.setBackgroundResource(
                if (i == index) R.drawable.shape_bg_tag_view_choose
                else R.drawable.shape_bg_tag_view_unchoose
            )
        }

        val moodList = listOf("Love", "Happy", "Heartbreak", "Encourage", "Sad", "Angry", "Funny", "Passion", "Respect", "Bittersweet")

        // Example: index 7 sets "Passion"; index 10 sets the caller's text, which is empty when
        // the tag itself is clicked.
        if (index in 0..9) {
            creationViewModel?.setMood(moodList[index])
        } else if (index == 10) {
            creationViewModel?.setMood(mood)
        }

        // The custom tag reveals the description block and widens the gap above the style title
        // from 12dp to 24dp.
        if (index == 10) {
            layoutDescribe.visibility = View.VISIBLE
            (tvStyleTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = DensityUtils.dp(24)
            }.also { tvStyleTitle.layoutParams = it }
            edit1.setText(mood)
        } else {
            layoutDescribe.visibility = View.GONE
            // Clearing here reaches the watcher, but the early return there keeps the preset mood
            // just set.
            edit1.setText("")
            (tvStyleTitle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = DensityUtils.dp(12)
            }.also { tvStyleTitle.layoutParams = it }
        }
    }

    private fun setupGenreList() {
        if (genreAdapter == null) {
            genreAdapter = GenreAdapter()
            // Shows every catalog genre except the last one.
            genreAdapter?.setNewData(EditCatalog.genres.subList(0, EditCatalog.genres.size - 1))

            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val index = parent.getChildAdapterPosition(view)
                    // Adds 16dp outside the first and last items only, so the row has edge padding
                    // without gaps between items.
                    if (index == 0) outRect.left = DensityUtils.dp(16)
                    if (index == genreAdapter!!.data.size - 1) outRect.right = DensityUtils.dp(16)
                }
            })

            recyclerView.adapter = genreAdapter
            // Marks only the clicked genre as selected and redraws the whole list, logs the
            // choice, then stores the genre name in the view model.
            genreAdapter?.setOnItemClickListener { adapter, view, position ->
                genreAdapter?.data?.forEachIndexed { index, genre ->
                    genre.isSelect = index == position
                }
                genreAdapter?.notifyDataSetChanged()

                // Falls back to "Random" for the logged name only when the item or its typeName is
                // missing.
                val genreIndex = genreAdapter?.data?.get(position)?.typeName ?: "Random"
                EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "genre", "genre" to genreIndex))
                creationViewModel?.setGenre((adapter.data[position] as GenreBean).typeName)
            }
        }
    }

    private fun hideKeyboard() {
        edit1.clearFocus()
        // Hides the keyboard for the fragment's root view after edit1 loses focus.
        KeyboardUtils.hideKeyboard(requireView())
    }

    private fun registerKeyboardListener() {
        // Measures the activity's content root, not this fragment's view, since the keyboard
        // resizes the whole window; this runs in onAttach, before the fragment's views exist.
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        keyboardListener = KeyboardLayoutListener(rootView, this)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    private fun loadSongMood(song: SongInfo?) {
        // JSON parsing runs on the IO dispatcher; all view and adapter changes below switch back
        // to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            // Only the first prepare whose type is "13" is read; without one, the song's
            // extendInfo is used instead.
            val assets = song?.prepares?.filter { it.type == "13" }
            if (assets.isNullOrEmpty()) {
                loadSongExtend(song)
                return@launch
            }
            val asset = assets[0]
            // Unparseable asset info ends the load silently and leaves the current selection
            // unchanged.
            val jsonObject = try { JSONObject(asset.assetInfo) } catch (e: Exception) { return@launch }
            var mood = ""
            var tagStr = ""

            if (jsonObject.has("metaMood")) mood = jsonObject.getString("metaMood")
            if (jsonObject.has("tags")) tagStr = jsonObject.getString("tags")

            withContext(Dispatchers.Main) {
                // Known names map to their tag index, an empty mood leaves the tags untouched, and
                // any other text becomes a custom mood, e.g. "Calm" gives selectTag(10, "Calm").
                when (mood) {
                    "Love" -> selectTag(0)
                    "Happy" -> selectTag(1)
                    "Heartbreak" -> selectTag(2)
                    "Encourage" -> selectTag(3)
                    "Sad" -> selectTag(4)
                    "Angry" -> selectTag(5)
                    "Funny" -> selectTag(6)
                    "Passion" -> selectTag(7)
                    "Respect" -> selectTag(8)
                    "Bittersweet" -> selectTag(9)
                    "" -> {}
                    else -> selectTag(10, mood)
                }

                // Only the first comma-separated tag is matched, so "Pop,Rock" looks for a genre
                // named "Pop". split always returns at least one element, so an empty tags string
                // gives one empty tag and this block always runs.
                val tags = tagStr.split(",")
                if (tags.isNotEmpty()) {
                    var find = 0
                    genreAdapter?.data?.forEach { genre ->
                        if (tags[0] == genre.typeName) {
                            genre.isSelect = true
                            find++
                        } else {
                            genre.isSelect = false
                        }
                    }
                    // No genre named like the tag: the first list item is marked selected and the
                    // genre is stored as "Random". Several genres with the same name would all be
                    // marked.
                    if (find == 0) {
                        genreAdapter?.data?.getOrNull(0)?.isSelect = true
                        creationViewModel?.setGenre("Random")
                    } else {
                        creationViewModel?.setGenre(tags[0])
                    }
                    genreAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadSongExtend(song: SongInfo?) {
        // Reached from loadSongMood, already on IO, and starts its own coroutine.
        if (song == null) return
        lifecycleScope.launch(Dispatchers.IO) {
            val extendInfo = song.extendInfo
            if (extendInfo.isNullOrEmpty()) return@launch

            // Unlike loadSongMood, a parse failure here is not caught inside this coroutine.
            val jsonObject = JSONObject(extendInfo)
            var mood = ""
            var tagStr = ""

            if (jsonObject.has("modeContext")) {
                // modeContext holds a JSON document stored as a string, so it is parsed a second
                // time to read metaMood and tags.
                val modeJson = JSONObject(jsonObject.getString("modeContext"))

                if (modeJson.has("metaMood")) mood = modeJson.getString("metaMood")
                if (modeJson.has("tags")) tagStr = modeJson.getString("tags")

                withContext(Dispatchers.Main) {
                    // Same mood-to-tag mapping as in loadSongMood.
                    when (mood) {
                        "Love" -> selectTag(0)
                        "Happy" -> selectTag(1)
                        "Heartbreak" -> selectTag(2)
                        "Encourage" -> selectTag(3)
                        "Sad" -> selectTag(4)
                        "Angry" -> selectTag(5)
                        "Funny" -> selectTag(6)
                        "Passion" -> selectTag(7)
                        "Respect" -> selectTag(8)
                        "Bittersweet" -> selectTag(9)
                        "" -> {}
                        else -> selectTag(10, mood)
                    }

                    // Same genre matching as in loadSongMood: only the first tag counts, with
                    // "Random" and the first item when nothing matches.
                    val tags = tagStr.split(",")
                    if (tags.isNotEmpty()) {
                        var find = 0
                        genreAdapter?.data?.forEach { genre ->
                            if (tags[0] == genre.typeName) {
                                genre.isSelect = true
                                find++
                            } else {
                                genre.isSelect = false
                            }
                        }
                        if (find == 0) {
                            genreAdapter?.data?.getOrNull(0)?.isSelect = true
                            creationViewModel?.setGenre("Random")
                        } else {
                            creationViewModel?.setGenre(tags[0])
                        }
                        genreAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private class KeyboardLayoutListener(
        private val view: View,
        private val fragment: MoodStepFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            try {
                val rect = Rect()
                view.getWindowVisibleDisplayFrame(rect)
                // Keyboard height is the root view height minus the bottom of the visible window
                // frame. Example: root 2000px, frame bottom 1200px gives 800px, above the 300px
                // threshold (15%), so the keyboard counts as shown.
                val screenHeight = view.rootView.height
                val keyboardHeight = screenHeight - rect.bottom
                // The 15% threshold keeps small gaps, such as a navigation bar, from counting as a
                // keyboard.
                if (keyboardHeight > screenHeight * 0.15) {
                    // Pads the bottom of the scroll content by the keyboard height so the text box
                    // can scroll above it.
                    fragment.layoutScroll.setPadding(
                        fragment.layoutScroll.paddingLeft,
                        fragment.layoutScroll.paddingTop,
                        fragment.layoutScroll.paddingRight,
                        keyboardHeight
                    )
                    if (!fragment.isKeyboardShown) {
                        fragment.isKeyboardShown = true
                        fragment.scrollView.post { checkFocusAndScroll(fragment) }
                    }
                } else {
                    // With the keyboard gone, the bottom padding returns to a fixed 80dp.
                    fragment.isKeyboardShown = false
                    fragment.layoutScroll.setPadding(
                        fragment.layoutScroll.paddingLeft,
                        fragment.layoutScroll.paddingTop,
                        fragment.layoutScroll.paddingRight,
                        DensityUtils.dp(80)
                    )
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Acts only when edit1 owns focus: scrolls to the bottom, then after 500ms makes edit1
         * visible and focuses it again.
         */
        private fun checkFocusAndScroll(fragment: MoodStepFragment) {
            val editText = fragment.edit1
            if (editText.hasFocus()) {
                fragment.scrollView.fullScroll(View.FOCUS_DOWN)
                fragment.tvDes.postDelayed({ showEditDelayed(fragment) }, 500L)
            }
        }

        private fun showEditDelayed(fragment: MoodStepFragment) {
            fragment.edit1.visibility = View.VISIBLE
            fragment.edit1.requestFocus()
        }
    }

    @SensorsDataInstrumented
    private fun onOtherClick(v: View) {
        // Passes no text, so the custom mood starts empty and the text box is cleared.
        selectTag(10)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onBittersweetClick(v: View) {
        selectTag(9)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onRespectClick(v: View) {
        selectTag(8)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onPassionClick(v: View) {
        selectTag(7)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onFunnyClick(v: View) {
        selectTag(6)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onAngryClick(v: View) {
        selectTag(5)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onSadClick(v: View) {
        selectTag(4)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onEncourageClick(v: View) {
        selectTag(3)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onHeartbreakClick(v: View) {
        selectTag(2)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onHappyClick(v: View) {
        selectTag(1)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onLoveClick(v: View) {
        selectTag(0)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onDescriptionClick(v: View) {
        edit1.visibility = View.VISIBLE
        edit1.requestFocus()
        // Puts the cursor after the existing text before opening the keyboard.
        edit1.setSelection(edit1.length())
        edit1.showViewKeyboard()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onScrollLayoutClick(v: View) {
        // A tap on the scroll content outside the text box ends editing.
        hideKeyboard()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onEditFocusChanged(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            tvDes.visibility = View.GONE
            edit1.visibility = View.VISIBLE
        } else {
            tvDes.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the text box's space in the layout while tvDes is
            // shown.
            edit1.visibility = View.INVISIBLE
        }
    }

    @SensorsDataInstrumented
    private fun onClearClick(v: View?) {
        // Goes through the text watcher, which with the custom tag selected stores an empty mood;
        // tvDes is then cleared for every tag.
        edit1.setText("")
        tvDes.text = ""
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
