/*
 * Runs the screen that turns a typed description into a song request. The user picks genres, can
 * add custom style text and sets vocals on or off with a gender, and the create button then sends
 * all of it through SongApiRepository as an Rx chain, subscribed on io and observed on the main
 * thread. initView binds the views, builds the genre list, attaches listeners and observes the
 * text-generation view model, in that order, because the later steps use views bound by the first.
 * The activity-scoped MusicPlayViewModel is shared state: its pageTitleLive drives the input mask,
 * selectedSongLive refills the form from a stored song, and showEmptyLive refreshes the credit
 * count. A text-generation request shows a generating state, and its result is typed into the
 * description field by a ValueAnimator.
 */
package com.priretro.ailab.creation.child

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.priretro.ailab.creation.adapter.GenreAdapter
import com.priretro.ailab.creation.view.DeepSeekTipView
import com.priretro.ailab.creation.view.InspirationView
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
import com.jallarix.support.ktx.DensityUtils
import com.jallarix.support.ktx.isViewVisible
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus
import analytics2.EventHelper
import app.billing.BillingManager
import app.edit.EditCatalog
import coroutine.AppDispatchers
import kotlinx.coroutines.launch
import billingapi.BillingErrorTransformer
import app.kv.AppPrefs
import app.player3.MusicPlayViewModel
import app.playback.PlaybackQueue
import app.settings.SubscribePreferences
import app.song.api.SongApiRepository
import app.media2.ToastUtil
import com.dordeno.mobile.component.utils.KeyboardUtils

/**
 * Uses BaseFragment with the fragment_layout_des layout; mContentView, mActivity and initView come
 * from that base, and all lateinit view fields below are filled by bindViews.
 */
class DesFragment : BaseFragment<BaseViewModel>(R.layout.fragment_layout_des) {
    /**
     * Main-dispatcher scope used to launch background work from the create button. It is cancelled
     * in onDestroy, not onDestroyView, so launched work can outlive the view.
     */
    internal var scope: CoroutineScope = MainScope()


    private var tipGenerateHolder: LinearLayout? = null

    private var tipLottieView: LottieAnimationView? = null
    /**
     * Picks the limit suffix of the length counter (300 when true, 2000 when false) and is sent
     * with each submit; when false the create path forces vocalOn to true.
     */
    internal var isLongDes = true //是否是长词
    /**
     * Drives the switch icon, greys out the gender options when false and turns getGenderKey into
     * "off"; fillSongData sets it from a song's makeInstrumental.
     */
    private var vocalOn = true  //默认打开
    /**
     * refreshGenderViews, setVocalPanelVisible and getGenderKey draw and key any value other than
     * 1 or 2 as random; fillSongData copies the song's value unchanged.
     */
    private var genderType = 0 // 0 随机 1 男 2女
    /**
     * Written only by KeyboardListener, which uses it to scroll to the style input once per
     * keyboard appearance instead of on every layout pass.
     */
    var keyboardVisible = false // 键盘弹出状态
    private lateinit var mainView: ConstraintLayout
    private lateinit var layoutEdit: ConstraintLayout
    private lateinit var mTvDesLength: TextView
    private lateinit var mRvGenre: RecyclerView
    private lateinit var tvDescribe: TextView
    private lateinit var mEditDes: EditText
    private lateinit var mViewCreate: View
    /**
     * Shows BillingManager.getRightCountModel3(); hidden while a submit is in flight and shown
     * again by updateCreditIcon(false).
     */
    internal var tvCreditSpend: TextView? = null
    internal lateinit var mIvIcon: ImageView
    /**
     * While visible, the mask also acts as a busy flag: the create button ignores taps.
     */
    internal lateinit var mViewMask: View

    lateinit var mScroll: CustomScrollView
    private lateinit var tvHint: TextView
    lateinit var editStyle: EditText
    private lateinit var tvStyle: TextView
    private lateinit var ivClearStyle: ImageView
    private lateinit var bgAdvance: View
    private lateinit var ivAdvanceArrow: ImageView
    private lateinit var bgVocal: View
    private lateinit var tvVocalTitle: TextView
    private var ivSwitch: ImageView? = null
    private lateinit var layoutSex: LinearLayout
    private lateinit var layoutRandom: LinearLayout
    private lateinit var layoutMale: LinearLayout
    private lateinit var layoutFemale: LinearLayout
    private lateinit var ivAdvanceSex: ImageView
    private lateinit var layoutScroll: ConstraintLayout
    private lateinit var tvRandom: TextView
    private lateinit var tvMale: TextView
    private lateinit var tvFemale: TextView
    private lateinit var ivRandom: ImageView
    private lateinit var ivMale: ImageView
    private lateinit var ivFemale: ImageView

    private var tipView: DeepSeekTipView? = null

    private var genreAdapter: GenreAdapter? = null
    /**
     * Sent with every submit; only setendwords and resetState set it back to null.
     */
    internal var selectedGenre: String? = null
    internal var sharedViewModel: MusicPlayViewModel? = null

    private lateinit var mViewInspiration: InspirationView
    private var tipBgView: View? = null


    /**
     * Width end points for the overlay swap animations; both start at 0 and are read by
     * animateToTip and animateToInspiration.
     */
    internal var inspirationWidth = 0
    internal var tipWidth = 0

    /**
     * Added to the activity content view in onAttach and removed in onDetach, so it lives for the
     * attached period rather than for the view.
     */
    private var rootLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Created in bindViews, added to mainView's tree in onResume and removed in onPause; it keeps
     * its own lastHeight between layout passes.
     */
    var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null


    /**
     * Holds the typing animation started by observeViewModel so that fillSongData can cancel it
     * before overwriting the description.
     */
    var animator: ValueAnimator? = null

    /**
     * Fragment-scoped generation model: startGenerate submits text to it, fillSongData cancels its
     * polling, and observeViewModel reads its result.
     */
    private val viewModel by viewModels<DeepSeekTextViewModel>()


    /**
     * The order matters: bindListeners and observeViewModel touch lateinit views that bindViews
     * sets, and the genre list must exist before fillSongData can run.
     */
    override fun initView() {
        super.initView()
        bindViews()
        setupGenreList()
        bindListeners()
        observeViewModel()
    }


    /**
     * Views are looked up only when mContentView exists. After that it registers the shared
     * LiveData observers, the one-shot pre-draw listeners and the mainView keyboard listener
     * object, which is only attached later in onResume.
     */
    private fun bindViews() {
        if (mContentView != null) {
            mRvGenre = mContentView!!.findViewById(R.id.rvGenre)
            tvDescribe = mContentView!!.findViewById(R.id.tvDescribe)
            mViewCreate = mContentView!!.findViewById(R.id.viewCreate)
            mEditDes = mContentView!!.findViewById(R.id.editDescribe)
            mViewInspiration = mContentView!!.findViewById(R.id.viewInspiration)
            tvCreditSpend = mContentView!!.findViewById(R.id.tvCreditSpend)
            mIvIcon = mContentView!!.findViewById(R.id.ivCreate)
            mViewMask = mContentView!!.findViewById(R.id.viewMask)
            mScroll = mContentView!!.findViewById(R.id.scroll)
            mTvDesLength = mContentView!!.findViewById(R.id.tvDesLength)
            // Uses the same suffix that the description watcher writes, so the counter reads 0/300
            // before any typing when isLongDes is true.
            mTvDesLength.text = if (isLongDes) "0/300" else "0/2000"
            mainView = mContentView!!.findViewById(R.id.mainView)
            tipView = mContentView?.findViewById(R.id.dsTipView)
            tipBgView = mContentView?.findViewById(R.id.dsTipBgView)
            tipGenerateHolder = mContentView?.findViewById(R.id.llDsGenerateHolder)
            tipLottieView = mContentView?.findViewById(R.id.lottieDsGenerateHolder)
            ivSwitch = mContentView?.findViewById(R.id.ivSwitch)
            layoutEdit = mContentView!!.findViewById(R.id.layoutEdit)
            tvHint = mContentView!!.findViewById(R.id.tvHint)
            editStyle = mContentView!!.findViewById(R.id.editStyle)
            tvStyle = mContentView!!.findViewById(R.id.tvStyle)
            ivClearStyle = mContentView!!.findViewById(R.id.ivClearStyle)
            bgAdvance = mContentView!!.findViewById(R.id.bgAdvance)
            ivAdvanceArrow = mContentView!!.findViewById(R.id.ivAdvanceArrow)
            bgVocal = mContentView!!.findViewById(R.id.bgVocal)
            tvVocalTitle = mContentView!!.findViewById(R.id.tvVocalTitle)
            layoutSex = mContentView!!.findViewById(R.id.layoutSex)
            layoutRandom = mContentView!!.findViewById(R.id.layoutRandom)
            layoutMale = mContentView!!.findViewById(R.id.layoutMale)
            layoutFemale = mContentView!!.findViewById(R.id.layoutFemale)
            layoutScroll = mContentView!!.findViewById(R.id.layoutScroll)
            tvRandom = mContentView!!.findViewById(R.id.tvRandom)
            tvMale = mContentView!!.findViewById(R.id.tvMale)
            tvFemale = mContentView!!.findViewById(R.id.tvFemale)
            ivAdvanceSex = mContentView!!.findViewById(R.id.ivAdvanceSex)
            ivRandom = mContentView!!.findViewById(R.id.ivRandom)
            ivMale = mContentView!!.findViewById(R.id.ivMale)
            ivFemale = mContentView!!.findViewById(R.id.ivFemale)
            mScroll.addEditText(mEditDes)
        }


        // Any emission refreshes the credit label from BillingManager; the emitted value itself is
        // ignored.
        sharedViewModel?.showEmptyLive?.observe(viewLifecycleOwner) {
            tvCreditSpend?.text = BillingManager.getRightCountModel3().toString()

        }
        // A song chosen elsewhere in the activity refills this form through fillSongData.
        sharedViewModel?.selectedSongLive?.observe(viewLifecycleOwner) {
            fillSongData(it)
        }
        // OneShotPreDrawListener calls its runnable once, just before mViewInspiration's first
        // draw when its size is known, and then removes itself.
        OneShotPreDrawListener.add(
            mViewInspiration,
            SecondaryWidthUpdater(mViewInspiration, this)
        )
        tipView?.let {
            OneShotPreDrawListener.add(
                it,
                PrimaryWidthUpdater(
                    it,
                    this
                )
            )
        }
        // Detects the keyboard by comparing the visible window frame height between layout passes;
        // a drop means the keyboard opened, and a rise means it closed.
        keyboardListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var lastHeight = 0
            override fun onGlobalLayout() {
                val r = Rect()
                (mainView as View).getWindowVisibleDisplayFrame(r) // mainView 是你的根布局
                val screenHeight = r.bottom - r.top
                // The first pass only records a baseline; while lastHeight is 0, nothing is
                // compared.
                if (lastHeight > 0) {
                    // Only a change above 100 px counts, so small layout shifts are ignored.
                    // Example: 2000 then 1200 is a drop of 800 and is read as shown; 1200 back to
                    // 2000 is read as hidden.
                    if (lastHeight - screenHeight > 100) {
                        // 键盘弹出

                        Log.d("Keyboard", "Keyboard is shown")
                    } else if (screenHeight - lastHeight > 100) {
                        // 键盘收起

                        Log.d("Keyboard", "Keyboard is hidden")
                        // Clearing focus on hide fires editStyle's focus listener, which swaps the
                        // tvStyle label back in.
                        mEditDes.clearFocus()
                        editStyle.clearFocus()
                    }
                }
                lastHeight = screenHeight
            }
        }


    }

    private fun bindListeners() {
        layoutScroll.setOnClickListener {
            hideKeyboard()
        }
        // Tapping the label swaps in the real input, puts the caret at the end and opens the
        // keyboard.
        tvStyle.setOnClickListener {
            editStyle.visibility = View.VISIBLE
            editStyle.requestFocus()
            editStyle.setSelection(editStyle.length())
            KeyboardUtils.showKeyboard(editStyle)
        }
        editStyle.addTextChangedListener(object : TextWatcher {


            // isUpdating stops the watcher from re-entering itself through its own setText;
            // previousText is the snapshot taken before each user edit and is used to roll back an
            // edit that goes over the limit.
            private var isUpdating = false
            private var previousText = ""

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!isUpdating) {
                    previousText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 不需要处理
            }

            override fun afterTextChanged(s: Editable?) {
                // Returns early during the watcher's own setText, which fires the watcher again.
                if (isUpdating || s == null) return

                isUpdating = true
                // Example: pasting 30 characters into an 80-character text gives 110, so the text
                // rolls back to the 80-character snapshot and the toast is shown.
                try {

                    // 判断是否超过100字符
                    if (s.toString().length > 100) {
                        // 恢复到之前的文本
                        editStyle.setText(previousText)
                        // setText moves the caret, so it is put back at the end of the restored
                        // text.
                        editStyle.setSelection(previousText.length)
                        ToastUtil.showLong(getString(R.string.rythmix_str_style_text_limit))  // 提示用户已达到上限
                        tvStyle.text = previousText
                    } else {
                        // 同步到 tvStyle
                        tvStyle.text = s.toString()
                    }
                    // 根据输入框是否有内容控制 hint 显示
                    if (s.isNotEmpty()) {
                        ivClearStyle.visibility = View.VISIBLE
                        tvHint.visibility = View.GONE
                    } else {
                        ivClearStyle.visibility = View.GONE
                        tvHint.visibility = View.VISIBLE
                    }
                } finally {
                    // Reset in finally so that an exception in the body cannot leave the watcher
                    // switched off for good.
                    isUpdating = false
                }
            }
        })

        // Only one of the label and the input shows at a time. On blur the input becomes INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        editStyle.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tvStyle.visibility = View.GONE
                editStyle.visibility = View.VISIBLE
            } else {
                tvStyle.visibility = View.VISIBLE
                editStyle.visibility = View.INVISIBLE
            }
        }

        // ========== 清空文字 ==========
        ivClearStyle.setOnClickListener {
            // This setText fires the style watcher, which also clears tvStyle and hides the clear
            // icon because the text is now empty.
            editStyle.setText("")
            editStyle.visibility = View.VISIBLE
            tvHint.visibility = View.VISIBLE
        }

        // ========== 选择性别 ==========
        layoutMale.setOnClickListener {
            // Picking a gender does not turn vocals back on; while vocalOn is false all options
            // are drawn grey, but the choice is still stored for later.
            genderType = 1
            refreshGenderViews()
        }
        layoutFemale.setOnClickListener {
            genderType = 2
            refreshGenderViews()
        }
        layoutRandom.setOnClickListener {
            genderType = 0
            refreshGenderViews()
        }
        bgAdvance.setOnClickListener {
            // 切换人声面板状态，并在关闭后使用记录的风格参数刷新显示
            setVocalPanelVisible(!bgVocal.isViewVisible())
        }

        // ========== 开关点击 ==========
        ivSwitch?.setOnClickListener {
            // The keyboard is closed first so that no text input keeps focus while the switch and
            // the gender options are redrawn.
            hideKeyboard()
            vocalOn = !vocalOn
            refreshSwitchAndGender()
        }
        // 关闭键盘
        mainView.setOnClickListener { hideKeyboard() }

        // ========== 生成按钮 ==========
        RxViewUtil.throttleDefaultClicks({ _ ->

            if (mViewMask.isViewVisible()) {
                return@throttleDefaultClicks
            }
            // A non-empty pageTitleLive value also blocks a new submit; the pageTitleLive observer
            // keeps the mask up while that value is set.
            val songId = sharedViewModel?.pageTitleLive?.value
            if (!songId.isNullOrEmpty()) {
                return@throttleDefaultClicks
            }


            // Built from the selected genres and the custom style text; it comes back as "Random"
            // when nothing usable is selected.
            val stylestr = buildStyleText()
            val desstr = mEditDes.text.trim().toString()
            // Only the description is required; an empty style still submits as "Random".
            if (desstr.isEmpty()) {
                ToastUtil.show(getString(R.string.rythmix_str_des_empty))
                return@throttleDefaultClicks
            }


            // Shows the loading icon and raises the mask before the request, so the guard above
            // rejects repeated taps. The mask is lowered again by a failed submit, the
            // pageTitleLive observer or a DeepSeek status change.
            tvCreditSpend?.isVisible = false
            mViewMask.isVisible = true
            Glide.with(this).load(R.drawable.icon_loading_dark).into(mIvIcon)
            if (!isLongDes) {
                vocalOn = true // 短词模式下，开关总是打开
            }
            // kIsFirst becomes 1 only when AppPrefs has no HAS_CREATE_SONG value yet, that is, on
            // the first creation. It is written on a background dispatcher.
            var kIsFirst = 0
            // SubscribePreferences gets this boolean on every submit, separately from the AppPrefs
            // string read in the coroutine below.
            SubscribePreferences.setBoolean("HAS_CREATE_SONG", true)
            scope.launch(AppDispatchers.background()) {
                val kv = AppPrefs.getString("HAS_CREATE_SONG", "")
                if (TextUtils.isEmpty(kv)) {
                    kIsFirst = 1
                    AppPrefs.putString("HAS_CREATE_SONG", "1")
                }
            }


            // Logged before the request starts, so it counts every attempt, not only successful
            // ones.
            EventHelper.logEvent(
                "HomePage_Click",
                hashMapOf("name" to "create_song")
            )

            // Local helper for the error callback; a null or empty message is logged as
            // CreateFail.
            fun logFail(message: String?) {
                EventHelper.logEvent(
                    "ErrorCaught",
                    hashMapOf(
                        "PageName" to "HomePage",
                        "reason" to if (message.isNullOrEmpty()) "CreateFail" else message
                    )
                )
            }

            val genres = BillingManager.getCommodityCodeModel3()
            // The task type is 2 when no song commodity is listed, and 4
            // otherwise.
            val tasktype = if (genres.isNullOrEmpty()) 2 else 4
            // The same IntRef goes to CreateSongLogCoroutine and TaskResponseHandler, so both work
            // on one shared mutable int.
            val credit = Ref.IntRef()
            // Runs on a background dispatcher alongside the request below; nothing orders it
            // against the submit.
            scope.launch(AppDispatchers.background()) {
                CreateSongLogCoroutine(credit, this@DesFragment, desstr)
            }
            // Arguments are positional, so their order must match the parameter order of
            // submitSongFromPrompt.
            SongApiRepository.submitSongFromPrompt(
                tasktype,
                desstr,
                isLongDes,
                vocalOn,
                stylestr,
                selectedGenre,
                BillingManager.isPurchased(),
                genderType
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(TaskResponseHandler(this, credit, desstr)::invoke)
                .observeOn(AndroidSchedulers.mainThread())
                // The stored credits are refreshed from the query that follows a submit.
                .subscribe(BillingResponseHandler(this)::invoke, {
                    // A failure anywhere in the chain resets the mask from pageTitleLive and
                    // brings back the credit icon and count.
                    logFail(it.message)
                    Log.e("Error", it.message ?: "")
                    updateMaskVisibility()
                    updateCreditIcon(false)
                })
                .isDisposed


        }, mViewCreate)

        // ========== 输入框监听 ==========
        mEditDes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 不需要处理
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 不需要处理
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter uses PlaybackQueue.lengthOf of the whole text, including leading and
                // trailing spaces.
                val length = PlaybackQueue.lengthOf(s?.toString())
                val trimmedLength = PlaybackQueue.lengthOf(s?.trim().toString())
                mTvDesLength.text = "$length/" + if (isLongDes) "300" else "2000"

                // While the tip view reports status 1, the tip and inspiration views keep their
                // current state.
                if (tipView != null && tipView?.getCurStatus() == 1) {
                    return
                }
                // Text that is blank or only spaces brings back the inspiration row; any other
                // text shows the tip. Inspiration being GONE means the tip is the one showing,
                // which is how each check picks the direction.
                if (s.toString().trim().isEmpty()) {
                    if (mViewInspiration.isVisible == false) {
                        // 艺术化显示/隐藏：fade + 宽度缩放
                        animateToInspiration()
                    }
                } else {
                    if (mViewInspiration.visibility != View.GONE) {
                        // fade + 宽度缩放 切换到 tip
                        animateToTip()
                    }
                }

            }
        })
        // Generation runs directly for purchasers and whenever the stored use count is not 1.
        // Example: a count of 0 generates, while a count of 1 without a purchase opens
        // BillingPaymentActivity instead.
        RxViewUtil.throttleDefaultClicks({ v ->
            val isHaske =
                BillingManager.isPurchased() || AppPrefs.getInt("MKV_KEY_DEEPSEEK_TEXT_USE_TIMES",
                    0) != 1
            if (isHaske) {
                startGenerate()
            } else {
                // 打开购买界面
                val intent = Intent(requireActivity(), BillingPaymentActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("from", BasePaymentActivity.FROM_DESCRIBE)
                intent.putExtras(bundle)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The request code is matched in onActivityResult, which then starts generation.
                startActivityForResult(intent, 0x6019)

            }


        }, tipView)



        // 灵感按钮点击
        mViewInspiration.setOnInspirationClickListener { des ->
            mEditDes.setText(des) // 将灵感文本填入编辑框
        }
        // pageTitleLive drives the mask. An empty value hides it, unless DeepSeek generation
        // (status 1) is still running, which hideMask respects.
        sharedViewModel?.pageTitleLive?.observe(viewLifecycleOwner) {
            if (it.isNullOrEmpty()) {
                hideMask()
            } else {
                mViewMask.isVisible = true
            }
        }


    }

    /**
     * Builds the adapter and its decoration only once; later calls keep the existing ones.
     */
    private fun setupGenreList() {
        if (genreAdapter == null) {
            genreAdapter = GenreAdapter()
            genreAdapter?.setNewData(EditCatalog.genres)
            mRvGenre.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Spacing: 16 dp before the first item, 4 dp after every item except the last,
                    // and 16 dp after the last. Example with 5 items: position 0 gets left 16 and
                    // right 4, and position 4 gets right 16.
                    val itemPosition = parent.getChildAdapterPosition(view)
                    if (itemPosition == 0) {
                        outRect.left = DensityUtils.dpToPx(16)
                    }
                    if (itemPosition == genreAdapter!!.data.size - 1) {
                        outRect.right = DensityUtils.dpToPx(16)

                    }
                    if (itemPosition < genreAdapter!!.data.size - 1) {
                        outRect.right = DensityUtils.dpToPx(4)
                    }

                }
            })
            mRvGenre.adapter = genreAdapter
            // Each tap goes through toggleGenre, closes the keyboard, then logs the tapped item's
            // typeName, or "Random" when no item is found.
            genreAdapter?.setOnItemClickListener { _, _, position ->
                toggleGenre(position)
                hideKeyboard()
                val typeNameValue =
                    genreAdapter?.data?.get(position)?.typeName ?: "Random"
                EventHelper.logEvent(
                    "HomePage_Click", hashMapOf(
                        "name" to "genre",
                        "genre" to typeNameValue
                    )
                )
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered here because it listens on the activity's content view, which exists once the
        // fragment is attached, rather than on this fragment's view.
        registerKeyboardListener()
    }


    /**
     * After a submit, the custom style text and the genre choice are cleared.
     */
    internal fun setendwords() {
        editStyle.text.clear()
        // The input is left VISIBLE after it is cleared.
        editStyle.visibility = View.VISIBLE
        tvStyle.text = ""
        selectedGenre = null
    }

    /**
     * Restores defaults: vocals on, random gender, empty description and style, edit layout
     * hidden, and only the first genre selected.
     */
    private fun resetState() {
        vocalOn = true
        genderType = 0
        refreshSwitchAndGender()
        mEditDes.text.clear()
        editStyle.text.clear()
        tvStyle.text = ""
        setEditLayoutVisible(false)
        selectedGenre = null
        genreAdapter?.data?.forEachIndexed { index, genre ->
            genre.isSelect = (index == 0)
        }
        genreAdapter?.notifyDataSetChanged()
    }

    /**
     * With at most one genre selected, a tap can only add a selection, so the last selected genre
     * cannot be cleared; with two or more, a tap flips the tapped item. Example: only Pop
     * selected, tapping Pop does nothing; Pop and Rock selected, tapping Pop leaves only Rock.
     */
    private fun toggleGenre(position: Int) {
        val adapter = genreAdapter ?: return
        val genreList = adapter.data

        if (genreList == null) {
            return
        }
        if (genreList.size <= 0) return
        val selectedCount = genreList.count { it.isSelect }
        if (selectedCount <= 1) {
            val genre = genreList[position]
            if (genre.isSelect) {
                return
            }
            genre.isSelect = true
            adapter.notifyItemChanged(position)
        } else {
            val genre = genreList[position]
            genre.isSelect = !genre.isSelect
            adapter.notifyItemChanged(position)
        }

        // Only the genre named Other opens or closes the custom style layout, following its new
        // selection state; the early return above leaves the layout unchanged.
        if (genreList[position].typeName == "Other") {
            setEditLayoutVisible(genreList[position].isSelect)
        }
    }


    private fun setEditLayoutVisible(isVisible: Boolean) {
        if (isVisible) {
            layoutEdit.visibility = View.VISIBLE
        } else {
            layoutEdit.visibility = View.GONE
        }
    }


    private fun registerKeyboardListener() {

        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        rootLayoutListener = KeyboardListener(rootView, this)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(rootLayoutListener)
    }

    /**
     * Redraws the switch icon, then the gender options, because their colours depend on vocalOn.
     */
    private fun refreshSwitchAndGender() {
        if (vocalOn) {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_on)
        } else {
            ivSwitch?.setImageResource(R.drawable.edit_icon_switch_off)
        }
        refreshGenderViews()
    }

    /**
     * Closing the panel shows a summary icon for the current vocal setting: the off icon when
     * vocals are off, otherwise the gender icon, with random used for any value other than 1 or 2.
     */
    private fun setVocalPanelVisible(show: Boolean) {
        if (show) {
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
            if (vocalOn) {
                when (genderType) {
                    1 -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_male_round)
                    }

                    2 -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_female_round)
                    }

                    else -> {
                        ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_random_round)
                    }
                }
            } else {
                ivAdvanceSex.setImageResource(R.drawable.edit_icon_vocal_off_round)
            }
        }
    }

    /**
     * When vocals are off, every option is greyed and unhighlighted while genderType is kept, so
     * the old choice is highlighted again once vocals return.
     */
    private fun refreshGenderViews() {
        if (vocalOn) {
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_white))

            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female)
            when (genderType) {
                1 -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                }

                2 -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                }

                else -> {
                    layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_choose)
                    layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                    layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
                }
            }
        } else {
            tvRandom.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvMale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            tvFemale.setTextColor(ContextCompat.getColor(requireContext(), R.color.rm_color_w20))
            layoutRandom.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutMale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            layoutFemale.setBackgroundResource(R.drawable.shape_bg_tag_view_unchoose)
            ivRandom.setImageResource(R.drawable.edit_icon_vocal_random_off)
            ivMale.setImageResource(R.drawable.edit_icon_vocal_male_off)
            ivFemale.setImageResource(R.drawable.edit_icon_vocal_female_off)
        }
    }

    /**
     * Clearing focus also fires editStyle's focus listener, which puts the label back in its
     * place.
     */
    private fun hideKeyboard() {
        val imm = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        mEditDes.clearFocus()
        editStyle.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


    /**
     * Sets the overlay width from the animator's current Int value; reassigning layoutParams makes
     * the view lay itself out again with that width.
     */
    private fun updateTipWidthOut(animator: ValueAnimator) {
        val width = animator.getAnimatedValue() as Int
        tipBgView?.let {
            val tipBgLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            tipBgLayoutParams.width = width

            it.layoutParams = tipBgLayoutParams

        }

    }

    /**
     * Same width update as updateTipWidthOut, used by animateToTip.
     */
    private fun updateTipWidthIn(animator: ValueAnimator) {
        val width = animator.getAnimatedValue() as Int
        tipBgView?.let {
            val tipBgLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            tipBgLayoutParams.width = width
            it.layoutParams = tipBgLayoutParams

        }

    }

    /**
     * Backgrounds are removed for the run and the text-input background is put on the tip only at
     * the end, so during the 250 ms crossfade the moving tipBgView overlay stands in for it. One
     * listener handles the start work and the other the end work.
     */
    private fun animateToTip() {
        // fade in tip, fade out inspiration, and animate overlay width -> inspirationWidth

        // 创建透明度动画
        val animatorTipFadeIn = ObjectAnimator.ofFloat(tipView!!, "alpha", 0f, 1f)
        val animatorInspirationFadeOut = ObjectAnimator.ofFloat(mViewInspiration, "alpha", 1f, 0f)

        val widthAnimator = ValueAnimator.ofInt(tipWidth, inspirationWidth)
        widthAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator? ->
            updateTipWidthIn(
                animator!!
            )
        })

        // 创建动画集并启动
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                tipView?.background =null
                mViewInspiration.background = null
                // Alpha is set to 0 before the view is made VISIBLE so the tip does not show at
                // full opacity for a frame before the fade begins.
                tipView?.alpha = 0f
                tipView?.visibility = View.VISIBLE
                // The overlay starts at tipWidth to match the width animator's first value.
                tipBgView?.let {
                    val tipBgLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    tipBgLayoutParams.width = tipWidth
                    it.layoutParams = tipBgLayoutParams
                }
                tipBgView?.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //此时inspirationView已经隐藏，执行完成后将背景设置为具体状态
                mViewInspiration.visibility = View.GONE
                tipBgView?.visibility = View.GONE
                tipView?.setBackgroundResource(R.drawable.bg_shape_text_input_tag)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })


        animatorSet.playTogether(
            animatorTipFadeIn,
            animatorInspirationFadeOut,
            widthAnimator,

            )
        // AnimatorSet applies this duration and interpolator to all three child animators, so they
        // stay in step.
        animatorSet.duration = 250
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()
    }

    /**
     * Mirror of animateToTip: the overlay width runs from inspirationWidth to tipWidth, the
     * inspiration row fades in from alpha 0, and it gets the text-input background at the end.
     */
    private fun animateToInspiration() {
        // reverse: fade out tip, fade in inspiration, and animate overlay width -> tipWidth

        // 创建透明度动画
        val animatorTipFadeOut = ObjectAnimator.ofFloat(tipView!!, "alpha", 1f, 0f)
        val animatorInspirationFadeIn =
            ObjectAnimator.ofFloat(mViewInspiration, "alpha", 0f, 1f)

        val widthAnimator = ValueAnimator.ofInt(inspirationWidth, tipWidth)
        widthAnimator.addUpdateListener { animator: ValueAnimator ->
            updateTipWidthOut(
                animator
            )
        }

        // 创建动画集并启动
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                tipView?.background =null
                mViewInspiration.background = null
                mViewInspiration.alpha = 0f
                mViewInspiration.visibility = View.VISIBLE
                tipBgView?.let {
                    val tipBgLayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    tipBgLayoutParams.width = inspirationWidth
                    it.layoutParams = tipBgLayoutParams
                }
                tipBgView?.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //此时tipView已经隐藏，执行完成后将背景设置为具体状态
                tipView?.visibility = View.GONE
                tipBgView?.visibility = View.GONE
                mViewInspiration.setBackgroundResource(R.drawable.bg_shape_text_input_tag)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        animatorSet.playTogether(animatorTipFadeOut, animatorInspirationFadeIn, widthAnimator)
        animatorSet.duration = 250
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()
    }


    /**
     * Status 1 shows the mask and the generating holder and closes the keyboard. Any other status
     * hides them. For any other status, the last call sets the mask from pageTitleLive, so that
     * value decides the final mask state.
     */
    private fun setDeepSeekStatus(nStatus: Int) {
        tipView?.setStatus(nStatus)
        if (nStatus == 1) {
            mViewMask.isVisible = true
            tipGenerateHolder?.isVisible = true
            tipLottieView?.playAnimation()
            hideKeyboard()
        } else {

            mViewMask.isVisible = false
            tipGenerateHolder?.isVisible = false
            tipLottieView?.pauseAnimation()
        }
        if (nStatus != 1) {
            updateMaskVisibility()
        }
    }

    /**
     * Sends the trimmed description; the status 1 state lasts until the result observer or
     * fillSongData sets status 0.
     */
    private fun startGenerate() {
        setDeepSeekStatus(1)
        viewModel.submitText(mEditDes.text.toString().trim())
    }

    /**
     * The mask follows pageTitleLive alone: shown when it holds a non-empty value and hidden
     * otherwise.
     */
    private fun updateMaskVisibility() {
        val songId = sharedViewModel?.pageTitleLive?.value
        if (songId.isNullOrEmpty()) {
            mViewMask.isVisible = false
        } else {
            mViewMask.isVisible = true
        }
    }

    /**
     * Leaves the mask up while the tip reports status 1, so a cleared pageTitleLive does not
     * uncover the form during generation.
     */
    private fun hideMask() {
        if (tipView?.getCurStatus() == 1) {
            return
        }
        mViewMask.isVisible = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Starts generation for this request code whatever resultCode the payment screen returns.
        if (requestCode == 0x6019) {
            startGenerate()
        }
    }

    /**
     * First stops any text generation (polling cancelled, status 0, typing animation cancelled) so
     * it cannot overwrite the song's description. It then copies the description, vocal and gender
     * settings and collapses the vocal panel to its summary icon. It returns at once when
     * setupGenreList has not run yet.
     */
    private fun fillSongData(songInfo: SongInfo) {
        if (genreAdapter == null) {
            return
        }
        Log.d("eeeee", "fillDesModeData:" + System.currentTimeMillis())
        viewModel.cancelPolling()
        setDeepSeekStatus(0)
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        mEditDes.setText(songInfo.description)
        vocalOn = !songInfo.makeInstrumental
        genderType = songInfo.genderType
        refreshSwitchAndGender()
        setVocalPanelVisible(false)
        // Without tags, only the first genre stays selected.
        if (songInfo.tags.isNullOrEmpty()) {
            genreAdapter?.data?.forEachIndexed { index, teaTagBean ->
                teaTagBean.isSelect = (index == 0)
            }
            genreAdapter?.notifyDataSetChanged()
            return
        }
        val split = songInfo.tags.split(",")
        if (split.size == 0) {
            genreAdapter?.data?.forEachIndexed { index, teaTagBean ->
                teaTagBean.isSelect = (index == 0)
            }
            genreAdapter?.notifyDataSetChanged()
            return
        }
        // All selections are cleared before matching, so only genres named in the song's tags end
        // up selected.
        genreAdapter?.data?.forEach {
            it.isSelect = false
        }
        editStyle.text.clear()
        split.forEach { tagName ->
            // 选中 genreAdapter.data 中名字为 tagName 的标签；不存在时选中最后一项，显示输入框，并将 tagName 按","拼接到输入框
            val find = genreAdapter?.data?.count {
                if (tagName == it.typeName) {
                    it.isSelect = true
                    true
                } else {
                    false
                }
            }
            // A tag that is not in the list selects the last genre and is added to the custom
            // style text, joined with commas. For example, tags "Pop,lofi beat" select Pop plus
            // the last item, and "lofi beat" is appended to editStyle. The editStyle text is
            // cleared before the tags are applied, then extended.
            if (find == 0) {
                genreAdapter!!.data.last().isSelect = true
                setEditLayoutVisible(true)
                if (editStyle.text.isNullOrEmpty()) {
                    editStyle.setText(tagName)
                } else {
                    editStyle.setText(editStyle.text.toString() + "," + tagName)
                }
            }


        }
        genreAdapter?.notifyDataSetChanged()
    }

    /**
     * Joins selected genre names with commas in adapter order. When needAddOther is true, Other is
     * replaced by the custom style text, or skipped if that text is empty. Random is dropped only
     * when it is the first of several selections, and an empty result becomes Random. Example:
     * Random, Pop and Other with the style text lofi gives "Pop,lofi"; Other alone with empty text
     * gives "Random".
     */
    private fun buildStyleText(needAddOther: Boolean = true): String {
        var selectedData = genreAdapter?.data?.filter { it.isSelect }
        var styleText = ""
        if (selectedData.isNullOrEmpty()) {
            return "Random"

        } else {
            // A single selection is used as it is, except Other, which becomes the custom text.
            if (selectedData.size <= 1) {
                selectedData.forEach {

                    if (it.typeName == "Other" && needAddOther) {
                        if (editStyle.text.isNotEmpty()) {
                            styleText += editStyle.text
                        }
                    } else {
                        styleText += it.typeName
                    }
                }
            } else {
                selectedData.forEachIndexed { index, teaTagBean ->
                    if (index == 0) {
                        if (teaTagBean.typeName == "Other" && needAddOther) {
                            if (editStyle.text.isNotEmpty()) {
                                styleText += editStyle.text
                            }
                        } else if (teaTagBean.typeName == "Random") {

                        } else {
                            styleText += teaTagBean.typeName

                        }
                    } else {
                        if (teaTagBean.typeName == "Other" && needAddOther) {

                            if (editStyle.text.isNotEmpty()) {
                                if (styleText.isEmpty()) {
                                    styleText += editStyle.text
                                } else {
                                    styleText += ",${editStyle.text}"
                                }
                            }
                        } else {
                            if (styleText.isEmpty()) {
                                styleText += teaTagBean.typeName
                            } else {
                                styleText += ",${teaTagBean.typeName}"
                            }
                        }

                    }
                }
            }
        }
        if (styleText.isEmpty()) {
            return "Random"
        } else {
            return styleText
        }
    }

    /**
     * Joins the names the same way as buildStyleText but keeps Other as a plain name. Example:
     * Random and Rock gives "Rock", while Random alone gives "Random".
     */
    private fun buildGenreText(needAddOther: Boolean = true): String {
        var selectedData = genreAdapter?.data?.filter { it.isSelect }
        var styleText = ""
        if (selectedData.isNullOrEmpty()) {
            return "Random"

        } else {
            if (selectedData.size <= 1) {
                selectedData.forEach {
                    styleText += it.typeName


                }
            } else {
                selectedData.forEachIndexed { index, teaTagBean ->
                    if (index == 0) {
                        if (teaTagBean.typeName == "Random") {

                        } else {
                            styleText += teaTagBean.typeName

                        }
                    } else {


                        if (styleText.isEmpty()) {
                            styleText += teaTagBean.typeName
                        } else {
                            styleText += ",${teaTagBean.typeName}"
                        }

                    }
                }
            }
        }
        if (styleText.isEmpty()) {
            return "Random"
        } else {
            return styleText
        }
    }

    /**
     * Example: vocals on with genderType 2 returns "on_femal"; vocals off returns "off" whatever
     * genderType holds.
     */
    internal fun getGenderKey(): String {

        return if (vocalOn) {
            when (genderType) {
                1 -> "on_male"
                2 -> "on_femal"
                else -> "on_random"
            }
        } else {
            "off"
        }

    }

    /**
     * Refreshes the credit count each time the screen comes back, and attaches the mainView
     * keyboard listener that onPause detaches.
     */
    override fun onResume() {
        super.onResume()
        tvCreditSpend?.text = BillingManager.getRightCountModel3().toString()


        mainView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * Switches the create icon between the loading image and the credit logo, and hides the count
     * while loading.
     */
    private fun updateCreditIcon(isLoading: Boolean) {

        if (isLoading) {
            Glide.with(this).load(R.drawable.icon_loading_dark).into(mIvIcon)
            tvCreditSpend?.isVisible = false
        } else {
            Glide.with(this).load(R.drawable.icon_credit_logo).into(mIvIcon)
            tvCreditSpend?.isVisible = true
        }
    }

    override fun onPause() {
        super.onPause()
        mainView.viewTreeObserver.removeGlobalOnLayoutListener(keyboardListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity's ViewModelProvider, so this instance is shared with anything
        // else in that activity that asks for it the same way.
        sharedViewModel = ViewModelProvider(requireActivity()).get(MusicPlayViewModel::class.java)

    }

    /**
     * Queries goods on io and, back on the main thread, lowers the mask and restores the credit
     * icon on both success and error; the stored goods and the credit label change only for a
     * successful, non-empty reply.
     */
    internal fun fetchCredits() {
        // 刷新商品列表与积分余额
        BillingErrorTransformer.queryGoods()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleObserver<GoodsModelResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(t: GoodsModelResponse) {
                    mViewMask.isVisible = false
                    updateCreditIcon(false)
                    if (t.success && t.data.size > 0) {
                        BillingManager.setGoodModels(t.data)


                        tvCreditSpend?.text =
                            BillingManager.getRightCountModel3().toString()
                    }


                }

                override fun onError(e: Throwable) {
                    mViewMask.isVisible = false
                    updateCreditIcon(false)
                }
            })
    }


    override fun onDetach() {
        super.onDetach()
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        // Removes the listener that onAttach added to the same content view.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(rootLayoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the Lottie animation together with the view that holds it.
        tipLottieView?.cancelAnimation()
    }

    override fun onDestroy() {
        // Cancelled before super, which stops any unfinished background work launched by the
        // create button.
        scope.cancel()
        super.onDestroy()
    }


    /**
     * Handles each result once through its consumed flag, because LiveData delivers the last value
     * again to a new observer, for example after the view is recreated.
     */
    private fun observeViewModel() {

        viewModel.result.observe(viewLifecycleOwner) { result ->

            if (!result.consumed) {
                Log.d("eeeee", "back:" + System.currentTimeMillis())
                // The flag is set on the value LiveData holds, so a later redelivery of that same
                // value is skipped.
                viewModel.result.value?.consumed = true
                setDeepSeekStatus(0)
                val errorTipResId = result.errorTipResId
                val text = result.text
                if (!text.isNullOrEmpty()) {
                    // Types the generated text into the description over 3 s by growing a prefix
                    // from 1 to the full length. Example: a 150-character text adds about one
                    // character every 20 ms.
                    val textAnimator = ValueAnimator.ofInt(1, text.length)
                    textAnimator.duration = 3000
                    textAnimator.addUpdateListener({ animation ->
                        Log.d("eeeee", "backani:" + System.currentTimeMillis())
                        var typedLength = animation.animatedValue as Int

                        val substring: String =
                            text.substring(0, typedLength)
                        // Each setText fires the description watcher, so the counter and the tip
                        // and inspiration state follow the typed text.
                        mEditDes.setText(substring)
                        // The caret follows the typed end but goes no further than 300.
                        mEditDes.setSelection(typedLength.coerceAtMost(300))

                    })
                    Log.d("eeeee", "backanistart:" + System.currentTimeMillis())
                    textAnimator.start()
                    animator = textAnimator
                } else {
                    // An empty text shows the result's error tip instead.
                    ToastUtil.showLong(getString(errorTipResId))

                }

            }

        }


    }


}

/**
 * Tracks keyboard visibility from the activity content view and, on each change from hidden to
 * shown, scrolls the form to the bottom if the style input has focus.
 */
class KeyboardListener(private val view: View, private val fragment: DesFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        val screenHeight = view.rootView.height
        // Example: a 2400 px root with a visible bottom of 1500 gives 900 px, above the 360 px
        // threshold, so the keyboard counts as shown.
        val keypadHeight = screenHeight - r.bottom
        // The soft keyboard counts as shown once it covers more than 15% of the root view
        if (keypadHeight > screenHeight * 0.15) {
            if (!fragment.keyboardVisible) {
                fragment.keyboardVisible = true
                // Posted so that the scroll runs after the layout pass that resized the window.
                fragment.mScroll.post { scrollToEditStyle(fragment) }
            }
        } else {
            fragment.keyboardVisible = false
        }
    }

    companion object {
        /**
         * Does nothing unless editStyle holds focus when the posted call runs.
         */
        private fun scrollToEditStyle(fragment: DesFragment) {
            val input = fragment.editStyle
            if (input.hasFocus()) {
                fragment.mScroll.fullScroll(View.FOCUS_DOWN)
                // Show and refocus the style input once the scroll has settled
                fragment.mScroll.postDelayed({
                    focusEditStyle(fragment)
                }, 500)
            }
        }

        /**
         * Restores visibility in case a focus change during the scroll set the input to INVISIBLE,
         * then takes focus back.
         */
        private fun focusEditStyle(fragment: DesFragment) {
            fragment.editStyle.visibility = View.VISIBLE
            fragment.editStyle.requestFocus()
        }
    }
}
