/*
 * Runs a song-creation form: lyrics, a style field filled by typing or by tapping genre and mood
 * chips, a title, and vocal options, submitted through SongApiRepository.submitSongFromPrompt and
 * then chained into a credit query. It shares MusicPlayViewModel with the host activity: a value
 * in pageTitleLive keeps viewMask up and blocks new submits, lastSongLive refills the form, and
 * showEmptyLive refreshes the credit count. A second path sends the lyrics to
 * DeepSeekTextViewModel and types the returned text into the lyrics field with a ValueAnimator.
 * initView binds the lateinit views before any list, listener or observer touches them.
 * KeyboardLayoutListener, added in onAttach and removed in onDetach, reads focusedInput and
 * typingFlag from the fragment to scroll the focused field into view.
 */
package com.priretro.ailab.creation.child

import analytics2.EventHelper
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.song.api.SongApiRepository
import app.billing.BillingManager
import billingapi.BillingErrorTransformer
import app.edit.EditCatalog
import com.airbnb.lottie.LottieAnimationView
import com.priretro.ailab.MusicPlayActivity
import com.priretro.ailab.creation.adapter.GenreAdapterFroLyric
import com.priretro.ailab.creation.adapter.MoodAdapter
import com.priretro.ailab.creation.view.DeepSeekTipView
import com.priretro.ailab.module_billing.googlepaylib.activity.BasePaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.activity.BillingPaymentActivity
import com.priretro.ailab.module_billing.googlepaylib.vipPerform.GoodsModelResponse
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.template.db.SongInfo
import com.valmenix.zoo.base.utils.RxViewUtil
import com.valmenix.zoo.base.view.BaseFragment
import com.valmenix.zoo.base.view.BaseViewModel
import com.valmenix.zoo.base.widget.view.CustomScrollView
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore
import com.jallarix.support.ktx.DensityUtils
import com.jallarix.support.ktx.isViewVisible
import download.DownloadRequest
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.kv.AppPrefs
import app.geometry.DownloadNameHelper
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import app.settings.SubscribePreferences
import downloadcache.DownloadCacheManager
import app.media2.ToastUtil
import app.workspace.ProjectFileHelper
import java.io.File
import kotlin.jvm.internal.Ref

class LyricFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_lyric) {

    /**
     * Created lazily in initGenreList; once non-null, later calls skip adapter, decoration and
     * click setup and only add another scroll listener.
     */
    private var genreAdapter: GenreAdapterFroLyric? = null
    private var moodAdapter: MoodAdapter? = null

    /**
     * Built in initView, attached to rootLayout's tree observer in onResume and detached in
     * onPause; it logs keyboard changes and clears input focus when the keyboard closes.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? =null
    /**
     * Used by the create flow to launch the event logger and the credit sync on Dispatchers.IO.
     */
    private var coroutineScope: CoroutineScope = MainScope()

    // 1=editStyle 获得焦点，2=editName 获得焦点，-1=无
    internal var focusedInput = -1

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when the id cannot be
     * resolved; scrollTargetIntoView subtracts it from the scroll target.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private var cachedText: String? = null
    /**
     * Scoped to the host activity through ViewModelProvider(requireActivity()), so any other
     * caller using the same activity provider gets this same instance; set in onCreate, before
     * initView registers its observers.
     */
    internal var creationViewModel: MusicPlayViewModel? = null

    companion object {

        /**
         * Fallback genre value for the click analytics when the tapped item's name is null.
         */
        const val PS1 = "Random"
        /**
         * Request code for the payment screen; onActivityResult matches on it before resubmitting
         * lyric generation.
         */
        const val REQUEST_CODE_PAYMENT = 24602
    }

    private lateinit var rootLayout: View
    private lateinit var rvGenre: RecyclerView
    private lateinit var rvMood:RecyclerView
    private lateinit var tvDescribe: TextView
    private lateinit var viewCreate: View
    internal lateinit var ivCreate: ImageView
    internal lateinit var tvCreditSpend: TextView
    internal lateinit var editStyle: EditText
    private lateinit var editLyrics: EditText
    internal lateinit var editName: EditText
    private lateinit var tvDesLength: TextView
    private lateinit var tvNameLength: TextView
    private lateinit var tvTagNum: TextView
    internal lateinit var viewMask: View

    private lateinit var layoutScroll: ConstraintLayout
    private lateinit var bgAdvance:View
    private lateinit var ivAdvanceArrow: ImageView
    private lateinit var bgVocal:View
    private lateinit var layoutSex: LinearLayout
    private lateinit var layoutRandom: LinearLayout
    private lateinit var layoutMale: LinearLayout
    private lateinit var layoutFemale: LinearLayout
    private lateinit var ivAdvanceSex: ImageView
    private lateinit var ivRandom: ImageView
    private lateinit var ivMale: ImageView
    private lateinit var ivFemale: ImageView
    private lateinit var tvRandom: TextView
    private lateinit var tvMale: TextView
    private lateinit var tvFemale: TextView
    private lateinit var tvVocalTitle:TextView

    /**
     * Internal so KeyboardLayoutListener can post scrolls and call fullScroll on it.
     */
    internal lateinit var scrollView: CustomScrollView
    private var dsTipView: DeepSeekTipView? = null
    private var llDsGenerateHolder: LinearLayout? = null
    private var lottieDsGenerateHolder: LottieAnimationView? = null
    private var ivSwitch: ImageView? = null
    private lateinit var ivShadowGenre: ImageView
    private lateinit var ivShadowMood: ImageView
    /**
     * Chooses the lyric counter limit label (300 when true, 2000 when false) and is passed to
     * submitSongFromPrompt.
     */
    internal var lyricsDescLong: Boolean = false
    /**
     * False means an instrumental request; applySongInfo sets it from makeInstrumental, and
     * getVocalMode, updateGenderSelection and setAdvanceExpanded branch on it.
     */
    private var vocalEnabled = true
    /** 0=Random, 1=Male, 2=Female */
    private var genderType = 0
    /**
     * Kept so applySongInfo can cancel a running typing animation before it loads another song's
     * lyrics.
     */
    var typingAnimator: ValueAnimator? = null
    /**
     * Set by KeyboardLayoutListener on the first layout pass with the keyboard open and cleared
     * when it closes, so the scroll runs once per opening rather than on every layout pass.
     */
    var typingFlag: Boolean = false

    /**
     * Pending highlight resets keyed by adapter position; a second tap within 200 ms removes the
     * earlier reset before posting a new one, and each reset removes its own entry when it runs.
     */
    private val genreTagRunnables = mutableMapOf<Int, Runnable>()
    private val moodTagRunnables = mutableMapOf<Int, Runnable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched here rather than in initView so bindViews and bindListeners can observe its
        // LiveData as soon as the view exists.
        creationViewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the generating animation when the view goes away.
        lottieDsGenerateHolder?.cancelAnimation()
    }

    /**
     * Adds a scroll listener that toggles ivShadowGenre, then on first call sets up the genre
     * adapter, spacing and the tap handler that appends the genre name to editStyle.
     */
    private fun initGenreList(){
        rvGenre.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->updateShadowVisibility(rvGenre, ivShadowGenre)
                    // While dragging or settling the shadow is always shown; only the idle state
                    // asks updateShadowVisibility whether the first item is fully visible.
                    RecyclerView.SCROLL_STATE_DRAGGING,RecyclerView.SCROLL_STATE_SETTLING->{ivShadowGenre.visibility=View.VISIBLE}
                }
            }
        })
        if (genreAdapter == null) {
            genreAdapter = GenreAdapterFroLyric()
            // Shows every genre except the last catalog entry; with 10 genres, indexes 0 to 8 are
            // shown. The catalog needs at least one entry, since toIndex -1 is rejected by
            // subList.
            val showGerner = EditCatalog.genres.subList(0,EditCatalog.genres.size-1)
            genreAdapter!!.setNewData(showGerner)
            rvGenre.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    // Spacing: the first item gets no left gap, each other item 8dp, and only the
                    // last item a 16dp right margin; with three items the left gaps are 0, 8 and
                    // 8dp.
                    outRect.left = if (childAdapterPosition == 0) DensityUtils.dp2px(0) else DensityUtils.dp2px(8)
                    if (childAdapterPosition == genreAdapter!!.data.size - 1) outRect.right = DensityUtils.dp2px(16)
                }
            })
            rvGenre.adapter = genreAdapter
            genreAdapter?.setOnItemClickListener { _, view, position ->

                genreTagRunnables[position]?.let { view.removeCallbacks(it) }

                val mainView: View = view.findViewById(R.id.mainView)
                mainView.setBackgroundResource(R.drawable.shape_bg_tag_view_choose_show)

                // The chosen background lasts 200 ms and then reverts; the runnable drops itself
                // from the map.
                val resetRunnable = Runnable {
                    mainView.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)

                    genreTagRunnables.remove(position)
                }
                genreTagRunnables[position] = resetRunnable
                view.postDelayed(resetRunnable, 200)

                // Empty or whitespace-only style text is replaced by the genre name; otherwise the
                // name is appended after a comma, so "Pop" plus a tap on "Rock" gives "Pop,Rock".
                // setText runs the editStyle watcher, which restores the earlier text if the
                // result passes 100 characters.
                val styleTxt = editStyle.text.toString().trim()
                if (styleTxt.isEmpty())
                    editStyle.setText(genreAdapter?.data?.get(position)?.typeName)
                else editStyle.setText("${editStyle.text},${genreAdapter?.data?.get(position)?.typeName}")
                // Puts the cursor after the appended name.
                editStyle.setSelection(editStyle.length())
                // Unlike the mood handler, a genre tap closes the keyboard and resets focusedInput
                // to -1.
                hideKeyboard()
                // Rebinds every visible genre item after the tap.
                genreAdapter?.notifyDataSetChanged()
                EventHelper.logEvent("HomePage_Click",
                    hashMapOf("name" to "genre", "genre" to "${genreAdapter?.data?.get(position)?.typeName ?: PS1}")
                )
            }
        }
    }

    /**
     * Same pattern as initGenreList for moods, with the whole mood catalog, no keyboard hiding and
     * no adapter refresh after a tap.
     */
    private fun initMoodList(){
        rvMood.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->updateShadowVisibility(rvMood, ivShadowMood)
                    RecyclerView.SCROLL_STATE_DRAGGING,RecyclerView.SCROLL_STATE_SETTLING->{ivShadowMood.visibility=View.VISIBLE}
                }
            }
        })
        if (moodAdapter == null) {
            moodAdapter = MoodAdapter()
            moodAdapter!!.setNewData(EditCatalog.moods)
            rvMood.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    outRect.left = if (childAdapterPosition == 0) DensityUtils.dp2px(0) else DensityUtils.dp2px(8)
                    if (childAdapterPosition == moodAdapter!!.data.size - 1) outRect.right = DensityUtils.dp2px(16)
                }
            })
            rvMood.adapter = moodAdapter
            moodAdapter?.setOnItemClickListener { _, view, position ->
                moodTagRunnables[position]?.let { view.removeCallbacks(it) }
                val mainView: View = view.findViewById(R.id.mainView)
                mainView.setBackgroundResource(R.drawable.shape_bg_tag_view_choose_show)
                val resetRunnable = Runnable {
                    mainView.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    moodTagRunnables.remove(position)
                }
                moodTagRunnables[position] = resetRunnable
                view.postDelayed(resetRunnable, 200)
                // Uses the same replace-or-append rule as the genre handler, so the 100-character
                // limit in the editStyle watcher applies here too.
                val styleTxt = editStyle.text.toString().trim()
                if (styleTxt.isEmpty())
                    editStyle.setText(moodAdapter?.data?.get(position)?.name)
                else editStyle.setText("${editStyle.text},${moodAdapter?.data?.get(position)?.name}")
                editStyle.setSelection(editStyle.length())
                EventHelper.logEvent("HomePage_Click",
                    hashMapOf("name" to "mood", "genre" to "${moodAdapter?.data?.get(position)?.name ?: PS1}")
                )
            }
        }
    }

    /**
     * Looks up every view only when mContentView is set; the two observers at the end are
     * registered on viewLifecycleOwner either way.
     */
    private fun bindViews() {
        if (mContentView != null) {
            rvGenre = mContentView!!.findViewById(R.id.rvGenre)
            rvMood = mContentView!!.findViewById(R.id.rvMood)
            tvDescribe = mContentView!!.findViewById(R.id.tvDescribe)
            viewCreate = mContentView!!.findViewById(R.id.viewCreate)
            tvCreditSpend = mContentView!!.findViewById(R.id.tvCreditSpend)
            ivCreate = mContentView!!.findViewById(R.id.ivCreate)
            viewMask = mContentView!!.findViewById(R.id.viewMask)
            editLyrics = mContentView!!.findViewById(R.id.editLyrics)
            scrollView = mContentView!!.findViewById(R.id.scroll)
            tvDesLength = mContentView!!.findViewById(R.id.tvDesLength)
            // Initial lyric counter text; the editLyrics watcher rewrites it with the same limit
            // on every change.
            tvDesLength.text = if (lyricsDescLong) "0/300" else "0/2000"
            editName = mContentView!!.findViewById(R.id.editName)
            tvNameLength = mContentView!!.findViewById(R.id.tvNameLength)
            rootLayout = mContentView!!.findViewById(R.id.rootView)
            // dsTipView, llDsGenerateHolder, lottieDsGenerateHolder and ivSwitch are held as
            // nullable and every use goes through a safe call.
            dsTipView = mContentView?.findViewById(R.id.dsTipView)
            llDsGenerateHolder = mContentView?.findViewById(R.id.llDsGenerateHolder)
            lottieDsGenerateHolder = mContentView?.findViewById(R.id.lottieDsGenerateHolder)
            editStyle = mContentView!!.findViewById(R.id.editStyle)
            tvTagNum = mContentView!!.findViewById(R.id.tvTagNum)
            bgAdvance = mContentView!!.findViewById(R.id.bgAdvance)
            ivAdvanceArrow = mContentView!!.findViewById(R.id.ivAdvanceArrow)
            bgVocal = mContentView!!.findViewById(R.id.bgVocal)
            tvVocalTitle=mContentView!!.findViewById(R.id.tvVocalTitle)
            layoutSex = mContentView!!.findViewById(R.id.layoutSex)
            layoutRandom = mContentView!!.findViewById(R.id.layoutRandom)
            layoutMale = mContentView!!.findViewById(R.id.layoutMale)
            layoutFemale = mContentView!!.findViewById(R.id.layoutFemale)
            layoutScroll = mContentView!!.findViewById(R.id.layoutScroll)
            ivSwitch = mContentView?.findViewById(R.id.ivSwitch)
            tvRandom = mContentView!!.findViewById(R.id.tvRandom)
            tvMale = mContentView!!.findViewById(R.id.tvMale)
            tvFemale = mContentView!!.findViewById(R.id.tvFemale)
            ivAdvanceSex = mContentView!!.findViewById(R.id.ivAdvanceSex)
            ivRandom = mContentView!!.findViewById(R.id.ivRandom)
            ivMale = mContentView!!.findViewById(R.id.ivMale)
            ivFemale = mContentView!!.findViewById(R.id.ivFemale)
            ivShadowGenre = mContentView!!.findViewById<ImageView>(R.id.ivShadowGenre)
            ivShadowMood=mContentView!!.findViewById<ImageView>(R.id.ivShadowMood)

            scrollView.addEditText(editLyrics)
            scrollView.addEditText(editStyle)
            // Counts with PlaybackQueue.lengthOf on the trimmed title, the same measure the
            // editName watcher uses, so the first label matches later ones.
            tvNameLength.text = "${PlaybackQueue.lengthOf(editName.text.toString().trim())}/30"
        }

        // 监听信用数量的变化
        creationViewModel?.showEmptyLive?.observe(viewLifecycleOwner) { _ ->
            tvCreditSpend.text = BillingManager.getRightCountModel3().toString()
        }
        // A new song on lastSongLive replaces the form contents through applySongInfo.
        creationViewModel?.lastSongLive?.observe(viewLifecycleOwner){
            applySongInfo(it)
        }
    }

    /**
     * Wires the form: field watchers and counters, focus tracking, the throttled create and
     * lyric-generation buttons, the mask observer, and the vocal and advanced controls.
     */
    private fun bindListeners() {
        // 1. 插槽区域：只关闭键盘，不提交
        layoutScroll.setOnClickListener {
            hideKeyboard()
        }

        // Caps the style text at 100 characters by putting back the text from before the change;
        // isFormatting stops the watcher from reacting to its own setText.
        editStyle.addTextChangedListener(object : TextWatcher {

            private var isFormatting = false
            // Snapshot of the last accepted text; it is not refreshed while formatting, so a
            // restore always goes back to text that passed the limit.
            private var before = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!isFormatting) before = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (isFormatting || s==null) return
                isFormatting = true
                try {
                    val length = s.toString().length
                    // With 98 characters, pasting 5 gives 103, so the whole paste is dropped: the
                    // text returns to the 98-character snapshot, the cursor goes to its end, a tip
                    // is shown and the counter reads 98/100.
                    val shownLength = if (length>100) {
                        editStyle.setText(this.before)
                        editStyle.setSelection(this.before.length)
                        ToastUtil.showTip(getString(R.string.rythmix_str_style_text_limit))
                        this.before.length
                    }else length
                    // Only the count digits are colored white; for "42/100" the span covers
                    // indexes 0 to 2.
                    val spannable = SpannableString("$shownLength/100")
                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.mmz_color_white)), 0, "$shownLength".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvTagNum.text = spannable
                } finally {
                    // Cleared in finally so an exception during setText does not leave the watcher
                    // switched off.
                    isFormatting = false
                }
            }
        })

        editName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The over-limit branch does not set the counter itself: setText runs this watcher
                // again, and that pass writes the counter for the shortened title.
                val nameNum = PlaybackQueue.lengthOf(s?.trim().toString())
                if (nameNum>30) {
                    val nameLimit = PlaybackQueue.truncateText(s.toString(), 30)
                    editName.setText(nameLimit)
                    editName.setSelection(nameLimit.length)
                }else tvNameLength.text = "${nameNum}/30"
            }
        })

        // Only gaining focus is recorded; losing it leaves focusedInput as is, and hideKeyboard
        // resets it to -1.
        editName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) focusedInput = 2
        }
        editStyle.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) focusedInput = 1
        }

        // 2. 创建按钮：检查规则并尝试提交
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> {
            // A visible mask means a submit or lyric generation is running, and a non-empty
            // pageTitleLive value means a task is pending; either case ignores the tap.
            if (viewMask.isViewVisible()) return@RxClickAction
            val taskId = creationViewModel?.pageTitleLive?.value
            if (!taskId.isNullOrEmpty()) return@RxClickAction
            val stylePrompt = editStyle.text.toString()
            // defaultName holds the trimmed lyrics; empty lyrics stop the submit with a toast
            // before any UI changes.
            val defaultName = editLyrics.text.toString().trim()
            if (defaultName.isEmpty()) {
                ToastUtil.show(getString(R.string.rythmix_str_lyrics_empty))
                return@RxClickAction
            }

            // Puts the button in its loading state; the error branch below restores it, and
            // loadCreditGoods does the same when it finishes.
            tvCreditSpend.visibility = View.GONE
            viewMask.visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.icon_loading_dark).into(ivCreate)
            // The event logger and the response handler receive these same holder objects, so a
            // value one writes is what the other reads; genre starts as the raw style text.
            val credit = Ref.IntRef()
            val genre = Ref.ObjectRef<String>()
            genre.element = stylePrompt

            // Stored before the request is sent, so it is set whether or not the submit succeeds.
            SubscribePreferences.setBoolean("HAS_CREATE_SONG", true)
            coroutineScope.launch(Dispatchers.IO) {
                CreateSongEventLogger(credit, this@LyricFragment, genre, defaultName).log()
            }
            EventHelper.logEvent("HomePage_Click", hashMapOf("name" to "create_song"))

            // Request version 2 is used when no song commodity is listed, and 4 otherwise.
            val version = if (BillingManager.getCommodityCodeModel3().isNullOrEmpty()) 2 else 4
            // The trimmed title may be empty; it is sent as is.
            val title = editName.text.toString().trim()
            // Runs the submit on the io scheduler, returns to the main thread, then passes the
            // result to CreditQueryResponseHandler.invoke, which yields the next Single; its
            // result is observed on the main thread again.
            SongApiRepository.submitSongFromPrompt(
                version,
                defaultName,
                lyricsDescLong,
                vocalEnabled,
                stylePrompt,
                title,
                BillingManager.isPurchased(),
                genderType
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(CreditQueryResponseHandler(this, genre, credit, defaultName)::invoke)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ billingResponse ->
                    // The stored credits are refreshed from the query that follows a commit; a
                    // failed commit hands on an empty response, which stores nothing.
                    if (billingResponse.success && billingResponse.data.isNotEmpty()) {
                        // Credit sync runs off the main thread in coroutineScope.
                        coroutineScope.launch(Dispatchers.IO) {
                            CreditSyncCoroutine(billingResponse, this@LyricFragment).sync()
                        }
                    }
                }, {
                    // On any failure in the chain the mask follows pageTitleLive again and the
                    // credit icon and count come back.
                    it.printStackTrace()
                    updateMaskVisibility()
                    setCreditSpendVisible(false)
                }).isDisposed
        }, viewCreate)

        // 4. 歌词输入：更新字数，不关闭键盘，不触发规则
        editLyrics.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The count uses the untrimmed text, so trailing spaces and newlines count; 120
                // characters with lyricsDescLong false shows "120/2000".
                val lyricsLength = PlaybackQueue.lengthOf(s?.toString())
                PlaybackQueue.lengthOf(s?.trim().toString())
                tvDesLength.text = "$lyricsLength/" + if (lyricsDescLong) "300" else "2000"
                dsTipView?.getCurStatus()
            }
        })

        // DeepSeek 处理图标：检查歌词，然后尝试提交
        RxViewUtil.throttleDefaultClicks(RxViewUtil.RxClickAction<View> {
            // Lyric generation needs non-empty lyrics to work on.
            if (editLyrics.text.trim().isEmpty()) {
                ToastUtil.showTip(getString(R.string.rythmix_str_deep_empty))
                return@RxClickAction
            }
            // Only a stored use count of exactly 1 sends a non-purchased user to payment; 0 or any
            // value above 1 falls through to submitGenerate.
            if (!BillingManager.isPurchased() && AppPrefs.getInt("MKV_KEY_DEEPSEEK_TEXT_USE_TIMES", 0) == 1) {
                val intent = Intent(requireActivity(), BillingPaymentActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("from", BasePaymentActivity.FROM_LYRICS)
                intent.putExtras(bundle)
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing payment activity in the task to the
                // front and finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The result arrives in onActivityResult, which runs the generation only if the
                // user has purchased by then.
                startActivityForResult(intent, REQUEST_CODE_PAYMENT)
                return@RxClickAction
            }
            submitGenerate()
        }, dsTipView)

        // An empty task id lowers the mask through hideMask, which keeps it up during lyric
        // generation; any task id raises it.
        creationViewModel?.pageTitleLive?.observe(viewLifecycleOwner) {
            if (it.isNullOrEmpty()) {
                hideMask()
            }else viewMask.visibility = View.VISIBLE
        }

        // 人声
        layoutMale.setOnClickListener {
            // Gender taps do not check vocalEnabled, so the choice is kept while vocals are off
            // and shows once they are on again.
            genderType = 1
            updateGenderSelection()
        }
        layoutFemale.setOnClickListener {
            genderType = 2
            updateGenderSelection()
        }
        layoutRandom.setOnClickListener {
            genderType = 0
            updateGenderSelection()
        }
        // 高级
        bgAdvance.setOnClickListener {
            // bgVocal's visibility is the expanded state, so each tap flips the panel.
            val expand = !bgVocal.isViewVisible()
            setAdvanceExpanded(expand)
        }
    }

    /**
     * Hides the shadow only when item 0 is fully within the list's width; a decorated left of -10
     * or a first visible position of 3 both leave it visible. The list must use a
     * LinearLayoutManager for the cast.
     */
    fun updateShadowVisibility(recyclerView: RecyclerView,ivShadow:ImageView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
        layoutManager.findLastVisibleItemPosition()

        if (firstItemPosition == 0) {
            // 第一个Item可见，检查其是否完全可见
            val firstView = layoutManager.findViewByPosition(firstItemPosition)
            if (firstView != null) {
                val isFirstItemFullyVisible = layoutManager.getDecoratedLeft(firstView) >= 0 &&
                        layoutManager.getDecoratedRight(firstView) <= recyclerView.width

                ivShadow.visibility = if (isFirstItemFullyVisible) View.GONE else View.VISIBLE
                return
            }
        }
        // 第一个Item不可见
        ivShadow.visibility = View.VISIBLE
    }

    /**
     * Posting to the target's queue runs the scroll after the current layout pass, when window
     * positions are up to date.
     */
    internal fun scrollToTarget(target: View) {
        // 确保在布局完成后执行
        target.post {
            scrollTargetIntoView(target)
        }
    }

    /**
     * The lower bound is cut by getNavBarHeight, which includes the keyboard; with a scroll bottom
     * of 1800 and a 700 px inset the target must end above 1100 to count as visible.
     */
    private fun isViewVisibleInScroll(target: View): Boolean {
        val targetRect = Rect()
        target.getGlobalVisibleRect(targetRect)

        val scrollRect = Rect()
        scrollView.getGlobalVisibleRect(scrollRect)

        return targetRect.top >= scrollRect.top &&
                targetRect.bottom <= scrollRect.bottom - getNavBarHeight()
    }

    /**
     * Skips when the target is already visible. Otherwise, with the target at window y 1500,
     * scrollView.top 200, a 60 px status bar and 100dp at 300 px, it scrolls to 1500 - 200 - 60 -
     * 300 = 940.
     */
    private fun scrollTargetIntoView(target: View) {
        if (isViewVisibleInScroll(target)) return
        // 获取 target 在窗口中的位置
        val location = IntArray(2)
        target.getLocationInWindow(location)
        val targetTop = location[1]
        val offsetInScroll = targetTop - scrollView.top
        val statusBarHeight = getStatusBarHeight()
        getNavBarHeight()

        // 计算需要滚动的距离
        val scrollY = offsetInScroll - statusBarHeight - DensityUtils.dp2px(100)

        scrollView.smoothScrollTo(0, scrollY)
    }

    /**
     * Vocals off returns "off" regardless of genderType; otherwise 1 and 2 pick the male and
     * female strings and any other value the random one.
     */
    internal fun getVocalMode(): String {
        if (vocalEnabled) {
            return when (genderType) {
                1 -> "on_male"
                2 -> "on_femal"
                else -> "on_random"
            }
        }
        return "off"
    }

    /**
     * Queries the goods list off the main thread; a successful non-empty response is stored in
     * BillingManager and its credit count shown. Both outcomes lower the mask and restore the
     * credit icon.
     */
    internal fun loadCreditGoods() {
        BillingErrorTransformer.queryGoods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GoodsModelResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: GoodsModelResponse) {
                    // Lowers the mask directly instead of through updateMaskVisibility, so a
                    // pending task id does not keep it up here.
                    viewMask.visibility = View.GONE
                    setCreditSpendVisible(false)
                    if (t.success && t.data.size > 0) {
                        BillingManager.setGoodModels(t.data)
                        val creditSpend = BillingManager.getRightCountModel3()
                        tvCreditSpend.text = creditSpend.toString()
                    }
                }

                override fun onError(e: Throwable) {
                    viewMask.visibility = View.GONE
                    setCreditSpendVisible(false)
                }
            })
    }

    /**
     * Keeps the mask while dsTipView reports status 1, the status setGenerateStatus sets during
     * lyric generation.
     */
    private fun hideMask() {
        val curStatus = dsTipView?.getCurStatus()
        if (curStatus == 1) return
        viewMask.visibility = View.GONE
    }

    /**
     * Mask state follows pageTitleLive alone: shown for a non-empty task id, hidden for null or
     * empty.
     */
    private fun updateMaskVisibility() {
        val taskId = creationViewModel?.pageTitleLive?.value
        if (taskId.isNullOrEmpty()) viewMask.visibility = View.GONE else viewMask.visibility = View.VISIBLE
    }

    /**
     * Reads the file on Dispatchers.IO, giving an empty string when the file does not exist, then
     * sets the lyrics on the main thread and copies them into songInfo.
     */
    fun downloadLyricFile(fileUrl: String, songInfo: SongInfo?) {
        lifecycleScope.launch(Dispatchers.Main) {
            val lyrics = withContext(Dispatchers.IO) { File(fileUrl).takeIf { it.exists() }?.readText().orEmpty() }
            editLyrics.setText(lyrics)
            songInfo?.lyrics = lyrics
        }
    }

    /**
     * Stops any lyric generation in progress, then loads the song's lyrics, title, tags and vocal
     * settings into the form and collapses the advanced panel.
     */
    private fun applySongInfo(songInfo: SongInfo) {
        getDeepSeekViewModel().cancelPolling()
        setGenerateStatus(0)
        if (typingAnimator?.isRunning == true) {
            typingAnimator?.cancel()
        }
        if (songInfo.lyrics.isNullOrEmpty()) {
            // Without stored lyrics and without an http lyricUrl, the method clears the lyrics and
            // returns before title, tags and vocal settings are applied.
            if (!songInfo.lyricUrl.startsWith("http")) {
                editLyrics.setText("")
                return
            }
            // When the download finishes, downloadLyricFile writes the text into both the field
            // and songInfo.lyrics.
            downloadLyricsFromUrl(songInfo.lyricUrl,object :MusicPlayActivity.DownloadListener{
                override fun onFailed() {
                    editLyrics.setText("")
                }

                override fun onSuccess(filePath: String) {
                    // 要传到解析歌词的地方
                    downloadLyricFile(filePath, songInfo)
                }

            })
        }else editLyrics.setText(songInfo.lyrics)
        if (!songInfo.title.isNullOrEmpty()) {
            // A copied song gets a "(V2)" suffix, so "Summer" becomes "Summer(V2)"; an empty title
            // leaves editName unchanged.
            editName.setText(songInfo.title + "(V2)")
        }
        editStyle.setText(songInfo.tags ?: "")
        vocalEnabled = !songInfo.makeInstrumental
        genderType = songInfo.genderType
        updateSwitchIcon()
        // Collapsing the panel shows the summary icon for the vocal settings just loaded.
        setAdvanceExpanded(false)
    }
    /**
     * A null URL reports failure at once. With no cached task, an existing file reports success
     * and a missing one starts a download; a cached task that is downloading is cancelled and
     * restarted. A cached task that is not downloading calls neither listener method.
     */
    private fun downloadLyricsFromUrl(lyricsUrl: String?,downloadListener: MusicPlayActivity.DownloadListener? = null) {
        if (lyricsUrl == null) {
            downloadListener?.onFailed()
            return
        }
        val newName = DownloadNameHelper.buildFileName(lyricsUrl)
        val outDir = ProjectFileHelper.getRequiredRootPath()
        val filePath = outDir + newName
        val downReq = DownloadCacheManager.getInstance().getTask(filePath)
        if (downReq==null){
            if (File(filePath).exists()) downloadListener?.onSuccess(filePath)
            else startDownload(
                filePath,
                DownloadRequest(
                    lyricsUrl,
                    outDir,
                    newName),
                downloadListener
            )
        }else {
            val downloader = DordeNoHttpCore.getDownloader()
            if (downloader.isDownloading(downReq)) {
                downloader.cancel(downReq)
                startDownload(filePath,
                    DownloadRequest(
                        lyricsUrl,
                        outDir,
                        newName),
                    downloadListener)
            }
        }

    }

    /**
     * Registers the task under its final path, the key downloadLyricsFromUrl checks, before
     * starting the download with a LyricDownloadListener keyed the same way.
     */
    fun startDownload(
        finallyPath: String,
        downReq: DownloadRequest,
        downloadListener: MusicPlayActivity.DownloadListener? = null
    ) {
        DownloadCacheManager.getInstance().addTask(finallyPath, downReq)
        DordeNoHttpCore.getDownloader().download(
            downReq,
            LyricDownloadListener(
                key = finallyPath,
                fragment = this,
                listener = downloadListener
            )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaches the keyboard listener to the activity content root so it sees every window
        // resize; onDetach removes it.
        registerKeyboardListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; purchase status alone decides whether generation runs after
        // returning from payment.
        if (requestCode == REQUEST_CODE_PAYMENT && BillingManager.isPurchased()) {
            submitGenerate()
        }
    }

    /**
     * For any status other than 1, the final updateMaskVisibility call decides the mask. With
     * status 1 the mask stays up even when no task id is set in the shared view model.
     */
    private fun setGenerateStatus(status: Int) {
        dsTipView?.setStatus(status)
        if (status == 1) {
            llDsGenerateHolder?.visibility = View.VISIBLE
            lottieDsGenerateHolder?.playAnimation()
            viewMask.visibility = View.VISIBLE
            // Closing the keyboard also resets focusedInput, so KeyboardLayoutListener does not
            // scroll during generation.
            hideKeyboard()
        }else {
            llDsGenerateHolder?.visibility = View.GONE
            lottieDsGenerateHolder?.pauseAnimation()
            viewMask.visibility = View.GONE
        }
        if (status != 1) updateMaskVisibility()
    }

    /**
     * Shows the generating state before the request so the mask and animation are up at once; the
     * result returns through the result LiveData observed in observeLyricTyping.
     */
    private fun submitGenerate() {
        setGenerateStatus(1)
        val deepSeekTextViewModel = getDeepSeekViewModel()
        val lyrics = editLyrics.text.toString().trim()
        deepSeekTextViewModel.submitText(lyrics, true)
    }

    /**
     * 注册键盘监听器
     */
    private fun registerKeyboardListener() {
        // 监听 Activity 根布局的 Layout 变化
        val activityRoot = requireActivity().findViewById<View>(android.R.id.content)
        // Kept in a field so onDetach can remove this same instance.
        windowLayoutListener = KeyboardLayoutListener(activityRoot, this)
        activityRoot.viewTreeObserver.addOnGlobalLayoutListener(windowLayoutListener)
    }

    override fun onDetach() {
        super.onDetach()
        requireActivity().findViewById<View>(android.R.id.content).viewTreeObserver
            .removeOnGlobalLayoutListener(windowLayoutListener)
    }

    /**
     * The gender chips depend on vocalEnabled, so the switch icon update always repaints them too.
     */
    private fun updateSwitchIcon() {
        if (vocalEnabled) {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_on)
        } else {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_off)
        }
        updateGenderSelection()
    }

    /**
     * Vocals off dims all three chips and none is chosen; vocals on chooses exactly one, with any
     * genderType other than 1 or 2 choosing Random.
     */
    private fun updateGenderSelection() {
        if (!vocalEnabled) {
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random_off)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male_off)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female_off)
        } else {
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female)
            layoutRandom.setBackgroundResource(if (genderType != 1 && genderType != 2) R.drawable.shape_bg_tag_view_choose else R.drawable.shape_bg_tag_view_unchoose)
            layoutMale.setBackgroundResource(if (genderType == 1) R.drawable.shape_bg_tag_view_choose else R.drawable.shape_bg_tag_view_unchoose)
            layoutFemale.setBackgroundResource(if (genderType == 2) R.drawable.shape_bg_tag_view_choose else R.drawable.shape_bg_tag_view_unchoose)
        }
    }

    /**
     * Clearing the texts runs their watchers, so all three counters update.
     */
    internal fun resetForm() {
        vocalEnabled = true
        genderType = 0
        updateSwitchIcon()
        editLyrics.text.clear()
        editName.text.clear()
        editStyle.text.clear()
        cachedText = null
    }

    /**
     * True shows the loading image and hides the count; false shows the credit logo and the count.
     */
    private fun setCreditSpendVisible(isSpend: Boolean) {
        if (isSpend) {
            Glide.with(this).load(R.drawable.icon_loading_dark).into(ivCreate)
            tvCreditSpend.visibility = View.GONE
        } else {
            Glide.with(this).load(R.drawable.icon_credit_logo).into(ivCreate)
            tvCreditSpend.visibility = View.VISIBLE
        }
    }

    private fun onLyricResult(result: DeepSeekTextViewModel.DeepSeekResult) {
        // LiveData sends its latest value again to a new observer, such as after view recreation;
        // the consumed flag keeps a finished result from being typed twice.
        if (!result.consumed) {
            val viewModel = getDeepSeekViewModel()
            val response = viewModel.result.value
            response?.consumed = true
            setGenerateStatus(0)
            val successTip = result.errorTipResId
            val text = result.text
            if (!text.isNullOrEmpty()) {
                val validLength = text.length
                // Types the text over 3 seconds by setting ever longer prefixes; 600 characters
                // come to about 200 per second. Each frame runs the editLyrics watcher, so the
                // counter follows the typing.
                typingAnimator = ValueAnimator.ofInt(1, validLength).apply {
                    duration = 3000L // 总时长3s
                    addUpdateListener { animation ->
                        val currentLen = animation.animatedValue as Int
                        val partial = text.substring(0, currentLen)
                        editLyrics.setText(partial)
                        editLyrics.setSelection(currentLen.coerceAtMost(2000))
                    }
                    start()
                }
            } else {
                // Empty text means no lyrics came back, so the result's tip resource is shown
                // instead.
                ToastUtil.showTip(getString(successTip))
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Refreshes the count on every resume, since it may have changed elsewhere.
        val creditSpend = BillingManager.getRightCountModel3()
        tvCreditSpend.text = creditSpend.toString()
        // Paired with the removal in onPause so the listener is only active while the fragment is
        // resumed.
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        rootLayout.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
    }

    override fun initView() {
        super.initView()
        // bindViews must run first because the list setup, listeners and observers all use its
        // lateinit views.
        bindViews()
        initGenreList()
        initMoodList()
        bindListeners()
        observeLyricTyping()
        // Compares visible-frame heights across layouts: a drop of over 100 px, such as 2200 to
        // 1400, counts as the keyboard opening, and a rise of over 100 px as closing, which clears
        // focus from all three fields. The first pass only records the height.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var lastVisibleHeight = 0

            override fun onGlobalLayout() {
                // 每次布局变化都会触发此回调
                val r = Rect()
                rootLayout.getWindowVisibleDisplayFrame(r)

                // 计算可见区域的高度
                val visibleHeight = r.bottom - r.top

                if (lastVisibleHeight > 0) {
                    // 如果可见区域变小了，说明键盘弹出了
                    if (lastVisibleHeight - visibleHeight > 100) {
                        Log.d("Keyboard", "Keyboard is shown")
                    }
                    // 如果可见区域变大了，说明键盘收起了
                    else if (visibleHeight - lastVisibleHeight > 100) {
                        Log.d("Keyboard", "Keyboard is hidden")
                        editName.clearFocus()
                        editLyrics.clearFocus()
                        editStyle.clearFocus()
                    }

                }
                // 更新上一次的可见区域高度
                lastVisibleHeight = visibleHeight
            }
        }

    }

    /**
     * Listener on the activity content root, set in registerKeyboardListener and removed in
     * onDetach.
     */
    private var windowLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Expanded shows the vocal controls and hides the summary icon; collapsed hides them and shows
     * one icon for the current choice, or the off icon when vocals are disabled.
     */
    private fun setAdvanceExpanded(expand: Boolean) {
        if (expand) {
            bgVocal.visibility = View.VISIBLE
            tvVocalTitle.visibility = View.VISIBLE
            ivSwitch?.visibility = View.VISIBLE
            layoutSex.visibility = View.VISIBLE
            ivAdvanceArrow.setImageResource(R.drawable.edit_icon_arrow_down)
            ivAdvanceSex.visibility = View.GONE
        } else {
            bgVocal.visibility = View.GONE
            tvVocalTitle.visibility = View.GONE
            ivSwitch?.visibility = View.GONE
            layoutSex.visibility = View.GONE
            ivAdvanceArrow.setImageResource(R.drawable.edit_icon_arrow_right_gray)
            ivAdvanceSex.visibility = View.VISIBLE
            if (vocalEnabled) {
                val iconRes = when (genderType) {
                    1 -> R.drawable.edit_icon_vocal_male_round
                    2 -> R.drawable.edit_icon_vocal_female_round
                    else -> R.drawable.edit_icon_vocal_random_round
                }
                ivAdvanceSex.setImageResource(iconRes)
            } else {
                ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_off_round)
            }
        }
    }

    /**
     * Scoped to this fragment, unlike creationViewModel, so its result is not shared through the
     * activity.
     */
    private val textViewModel by viewModels<DeepSeekTextViewModel>()

    private fun observeLyricTyping() {
        getDeepSeekViewModel().result.observe(viewLifecycleOwner) {
            onLyricResult(it)
        }
    }

    private fun getDeepSeekViewModel(): DeepSeekTextViewModel {
        return textViewModel
    }

    /**
     * Clears focus from the name and lyrics fields and resets focusedInput, so the keyboard
     * listener has no field to scroll to.
     */
    private fun hideKeyboard() {
        // 收起键盘并取消焦点
        val imm = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        editName.clearFocus()
        editLyrics.clearFocus()
        focusedInput = -1
    }

    /**
     * Bottom part of the root not covered by the visible frame; with a 2400 px root it gives 100
     * px with a visible bottom of 2300, and 900 px once the keyboard lifts the bottom to 1500.
     */
    private fun getNavBarHeight(): Int {
        val r = Rect()
        rootLayout.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootLayout.rootView.height
        val availableHeight = r.bottom

        val bottomInset = screenHeight - availableHeight
        return bottomInset
    }
}

/**
 * Detects the soft keyboard on the activity root and, once per opening, scrolls the focused input
 * (1 is editStyle, 2 is editName) into view and focuses it again.
 */
class KeyboardLayoutListener(private val rootView: View, private val fragment: LyricFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val rootHeight = rootView.getRootView().getHeight()
        val keyboardHeight = rootHeight - rect.bottom
        // The keyboard counts as shown when the hidden part of the window exceeds 15% of the root
        // height. For example, a 2000 px root with a visible bottom of 1600 gives 400 > 300.
        val isShow = keyboardHeight > rootHeight * 0.15
        if (isShow) {
            // Only the first layout pass with the keyboard open runs the scroll; typingFlag stays
            // set until a pass sees it closed.
            if (!fragment.typingFlag) {
                fragment.typingFlag = true
                fragment.scrollView.post {
                    // focusedInput 1 scrolls editStyle into view and 2 scrolls to the end of the
                    // scroll view; each then requests focus again after 100 ms, and only if the
                    // field still has focus. Any other value does nothing.
                    when (fragment.focusedInput) {
                        1 -> {
                            if (fragment.editStyle.hasFocus()) {
                                fragment.scrollToTarget(fragment.editStyle)
                                fragment.scrollView.postDelayed({
                                    fragment.editStyle.setVisibility(View.VISIBLE)
                                    fragment.editStyle.requestFocus()
                                }, 100)
                            }
                        }

                        2 -> {
                            if (fragment.editName.hasFocus()) {
                                fragment.scrollView.fullScroll(View.FOCUS_DOWN)
                                fragment.scrollView.postDelayed({
                                    fragment.editName.setVisibility(View.VISIBLE)
                                    fragment.editName.requestFocus()
                                }, 100)
                            }
                        }
                    }
                }
            }
        } else {
            // Clearing the flag when the keyboard is closed lets the next opening scroll again.
            fragment.typingFlag = false
        }
    }
}
