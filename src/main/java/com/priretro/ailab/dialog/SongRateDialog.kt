/*
 * Shows a rating prompt for one song, with its cover in two image views, a row of five star images
 * driven by touch, and a text box with a live character count for written feedback. Touches on the
 * star row go to handleStarTouch, which maps the x position to a score through starIndexAt and
 * repaints through updateStars; lifting the finger calls submitRate, which either hands a score
 * above 3 to the listener or reveals the feedback fields. Keyboard handling depends on the API
 * level: from API 30 a WindowInsetsAnimation callback sets the edit area's bottom margin, and
 * below that a global layout listener on the activity content view does it from a measured
 * keyboard height. The older path may clear FLAG_LAYOUT_NO_LIMITS on the shared activity window,
 * and it relies on onDetachedFromWindow to remove the listener and restore that flag.
 */
package com.priretro.ailab.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.valmenix.zoo.base.template.db.SongInfo
import com.jallarix.support.ktx.dp
import com.jallarix.support.ktx.getActivity
import dimens.dp2px
import statusbar.StatusBarHelper
import kotlin.math.abs

/**
 * 督促评分的dialog
 * @property songInfo SongInfo
 * @property listener EditListener?
 */
class SongRateDialog(context: Context, var songInfo: SongInfo) : BaseDialog(context) {

    /**
     * Receives the chosen score and optional trimmed text; called from the submit button for any
     * score and from submitRate for scores above 3.
     */
    interface EditListener {
        fun onSubmit(rateScore: Int, content: String? = null)
    }

    private var smallCover: ImageView? = null
    private var bigCover: ImageView? = null
    private var editText: EditText? = null
    private var numText: TextView? = null
    private var submitView: TextView? = null
    private var laterView: TextView? = null
    private var reasonTitle: TextView? = null
    private var starLayout: LinearLayout? = null
    private var editLayout: LinearLayout? = null
    private var star1: ImageView? = null
    private var star2: ImageView? = null
    private var star3: ImageView? = null
    private var star4: ImageView? = null
    private var star5: ImageView? = null
    /**
     * Mirrors the EditText content after every edit, and its length drives the counter.
     */
    private var contentText = ""
    /**
     * Current star count from 0 to 5, where 0 means no star is lit; only handleStarTouch changes
     * it.
     */
    private var rateScore = 0
    /**
     * Set once the feedback fields have been revealed, after which further finger lifts on the
     * star row are ignored by submitRate.
     */
    private var submitted = false
    var listener: EditListener? = null
    private var rateLayout: LinearLayout? = null
    private var successIcon: ImageView? = null
    /**
     * Last keyboard height applied by the pre-API-30 layout listener, used to skip repeat work and
     * returned by getKeyboardHeight when no activity window is available.
     */
    private var keyboardHeight = 0

    // 兼容 sdk < 30 页面布局
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * True only while this dialog holds FLAG_LAYOUT_NO_LIMITS cleared on the activity window, so
     * the detach handler restores the flag only when this dialog removed it.
     */
    private var noLimitsCleared = false

    override fun getLayoutRes(): Int = R.layout.dialog_layout_song_rate

    override fun isTouchOutsideCancelable(): Boolean = true

    /**
     * Binds the views, wires click, text and touch handlers, starts the cover and success image
     * loads, and installs keyboard handling last, because setupInsetsAnimation reads editLayout
     * and needs it bound first.
     */
    override fun initViews() {
        window?.let {
            StatusBarHelper.setup(it)
        }
        // Tapping the backdrop dismisses; the empty listeners on the content and cover layouts
        // consume their taps so a tap inside the card does not reach the root.
        findViewById<ConstraintLayout>(R.id.clRoot)?.setOnClickListener {
            dismiss()
        }
        findViewById<RelativeLayout>(R.id.layoutContent)?.setOnClickListener { }
        findViewById<ConstraintLayout>(R.id.layoutCover)?.setOnClickListener { }
        bigCover = findViewById(R.id.ivBigCover)
        smallCover = findViewById(R.id.ivSmallCover)
        editText = findViewById(R.id.editext)
        numText = findViewById(R.id.tvNum)
        submitView = findViewById(R.id.tvSubmit)
        laterView = findViewById(R.id.tvLater)
        reasonTitle = findViewById(R.id.tvReasonTitle)
        starLayout = findViewById(R.id.layoutStar)
        rateLayout = findViewById(R.id.layoutRate)
        editLayout = findViewById(R.id.layoutEdit)
        star1 = findViewById(R.id.ivStar1)
        star2 = findViewById(R.id.ivStar2)
        star3 = findViewById(R.id.ivStar3)
        star4 = findViewById(R.id.ivStar4)
        star5 = findViewById(R.id.ivStar5)
        successIcon = findViewById(R.id.ivSuccess)

        submitView?.setOnClickListener {
            // Sends whatever score is current, which can still be 0 if no star was touched.
            listener?.onSubmit(rateScore, editText?.text?.toString()?.trim())
        }
        laterView?.setOnClickListener {
            dismiss()
        }
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {
                // For the text "hi" the length is 2, so the counter shows 2 in rm_color_white;
                // empty text shows 0 in rm_color_w60.
                contentText = s.toString()
                val length = contentText.length
                numText?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (length > 0) R.color.rm_color_white else R.color.rm_color_w60
                    )
                )
                numText?.text = length.toString()
            }

        })
        //星级评分，0-5
        starLayout?.setOnTouchListener { _, event ->
            handleStarTouch(event)
            // Returning true consumes the DOWN event, so the row keeps receiving the MOVE and UP
            // events that follow it.
            true
        }

        bigCover?.also {
            // Both cover views load the same songInfo.cover source.
            Glide.with(context).load(songInfo.cover).into(it)
        }
        smallCover?.also {
            Glide.with(context).load(songInfo.cover).into(it)
        }
        Glide.with(context)
            .load(R.drawable.edit_icon_rate_success)
            .into(successIcon!!)

        setupInsetsAnimation()
    }

    /**
     * DOWN and MOVE update the score live as the finger slides, and only UP commits through
     * submitRate; other actions such as CANCEL fall through, leaving the lit stars as they are
     * without submitting.
     */
    private fun handleStarTouch(event: MotionEvent) {
        val x = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                val index = starIndexAt(x)
                // Repaints only when the mapped score changes, so a finger resting over one star
                // does not reset the images on every MOVE.
                if (index != -1 && index != rateScore) {
                    rateScore = index
                    updateStars(rateScore)
                }
            }

            MotionEvent.ACTION_UP -> {
                submitRate()
            }
        }
    }

    /**
     * Lights the first index stars and turns off the rest, so 3 lights star1 to star3; a value
     * outside 0 to 5 matches no branch and leaves the images unchanged.
     */
    private fun updateStars(index: Int) {
        when (index) {
            0 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_off)
            }

            1 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_off)
            }

            2 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_off)
            }

            3 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_off)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_off)
            }

            4 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_off)
            }

            5 -> {
                star1?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star2?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star3?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star4?.setImageResource(R.drawable.edit_icon_rate_star_on)
                star5?.setImageResource(R.drawable.edit_icon_rate_star_on)
            }
        }

    }

    /**
     * Maps a touch x in the star row's own coordinates to a score: left of the first child gives
     * 0, over child i gives i + 1, a gap between child i - 1 and child i gives i, the lower star,
     * and past the fifth child gives 5. With children at 0-40, 50-90 and so on, x = 45 returns 1
     * and x = 60 returns 2. A missing star row returns 0.
     */
    private fun starIndexAt(x: Float): Int {
        val info = starLayout ?: return 0
        for (index in 0..info.childCount) {
            val child = info.getChildAt(index)
            val left = child.left.toFloat()
            val right = child.right.toFloat()
            when (index) {
                0 -> {
                    if (x < left) {
                        return 0
                    }
                    if (x in left..right) {
                        return index+1
                    }
                }
                // Index 4 is the fifth star; any x beyond its right edge still counts as 5, so
                // dragging past the row keeps the full score.
                4 -> {
                    val preChild = info.getChildAt(index-1)
                    if (x > preChild.right && x < left) {
                        return index
                    }
                    if (x in left..right) {
                        return index+1
                    }
                    if (x > right) {
                        return index+1
                    }
                }
                else-> {
                    val preChild = info.getChildAt(index - 1)
                    if (x > preChild.right && x < left) {
                        return index
                    }
                    if (x in left..right) {
                        return index+1
                    }

                }
            }
        }
        // Returned when no child bounds or gap matched the position.
        return 0
    }

    /**
     * Swaps the rating area for the success image and dismisses 1.5 seconds later through a
     * delayed post on successIcon.
     */
    fun showSuccess() {
        // INVISIBLE rather than GONE keeps the rating area's space in the layout, so the card
        // keeps its size while the success image shows.
        rateLayout?.visibility = View.INVISIBLE
        successIcon?.visibility = View.VISIBLE
        successIcon?.postDelayed({ dismiss() }, 1500L)
    }

    private fun submitRate() {
        if (submitted) {
            return
        }
        // Scores 4 and 5 go straight to the listener with the text typed so far; scores 0 to 3
        // instead open the reason fields and set submitted, so only the submit button can send
        // after that.
        if (rateScore > 3) {
            listener?.onSubmit(rateScore, editText?.text?.toString()?.trim())
        } else {
            submitted = true
            reasonTitle?.visibility = View.VISIBLE
            editText?.visibility = View.VISIBLE
            editLayout?.visibility = View.VISIBLE
            submitView?.visibility = View.VISIBLE
            val laterParams = laterView?.layoutParams as ViewGroup.MarginLayoutParams
            //修改布局
            laterParams.topMargin = 12.dp
            laterParams.bottomMargin = 38.dp
            laterView?.layoutParams = laterParams

        }
    }

    /**
     * Both branches set editLayout's bottom margin to an available height minus dp2px(174),
     * floored at 0; they differ only in how that height is found and when it is applied.
     */
    private fun setupInsetsAnimation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            editLayout?.setWindowInsetsAnimationCallback(
                object : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
                    override fun onStart(
                        animation: WindowInsetsAnimation,
                        bounds: WindowInsetsAnimation.Bounds,
                    ): WindowInsetsAnimation.Bounds {

                        // Reads the current root insets of the host activity's decor view, not the
                        // animating insets, and applies the margin once at the start of each
                        // animation.
                        val activity = context.getActivity()
                        val window = activity?.window
                        val view = window?.decorView
                        val rootInsets:WindowInsets? = view?.rootWindowInsets
                        rootInsets?.also {
                            //键盘是否显示
                            val isKeyboardVisible =
                                it.isVisible(
                                    WindowInsetsCompat.Type.ime()
                                )
                            //底部导航栏是否显示
                            val navVisible = it.isVisible(
                                WindowInsetsCompat.Type.navigationBars()
                            )
                            //底部导航栏高度
                            val navBarHeight = it.getInsetsIgnoringVisibility(
                                WindowInsetsCompat.Type.navigationBars()
                            ).bottom

                            // A bar hidden with the legacy SYSTEM_UI_FLAG_HIDE_NAVIGATION flag
                            // still routes to the branch that subtracts the navigation bar height.
                            val immersiveNavBar =
                                (context.getActivity()!!.window!!.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0

                            //真正内容区高度
                            val contentHeight: Int = if (isKeyboardVisible) {
                                // With the keyboard reported visible the height is 0, so the
                                // margin below drops to 0.
                                0
                            } else if (!navVisible && !immersiveNavBar) {
                                //没有键盘 + 底部 Nav 消失
                                bounds.upperBound.bottom
                            } else {
                                //没有键盘 + 导航条还在
                                // ⇒ 去掉 Nav 占用空间
                                bounds.upperBound.bottom - navBarHeight
                            }

                            editLayout?.also {
                                val lp = it.layoutParams as LinearLayout.LayoutParams
                                // If bounds.upperBound.bottom is 900, the navigation bar is 120
                                // and dp2px(174) returns 522, the margin is 900 - 120 - 522 = 258;
                                // any height under 522 clamps to 0.
                                val maxOffset = (contentHeight - dp2px(174)).coerceAtLeast(0)
                                lp.bottomMargin = maxOffset
                                it.layoutParams = lp
                            }
                        }
                        // The superclass returns the bounds unchanged.
                        return super.onStart(animation, bounds)
                    }

                    // Insets pass through untouched, so the layout is not adjusted frame by frame
                    // during the animation.
                    override fun onProgress(
                        insets: WindowInsets,
                        list: MutableList<WindowInsetsAnimation>,
                    ): WindowInsets = insets
                }
            )
        } else {
            //activity 设置了 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            val isFullScreen = (context.getActivity()?.window?.attributes?.flags ?: 0) and
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0
            // The flag is cleared only when it was set, and noLimitsCleared records that so the
            // detach handler restores exactly this change.
            if(isFullScreen){
                // Cleared on the host activity's window, which is shared with the activity, and
                // restored in onDetachedFromWindow.
                context.getActivity()?.window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
                noLimitsCleared = true
            }
            // Runs on every layout pass of the content view; comparing against the stored height
            // stops the margin write, which itself requests a layout, from repeating when the
            // height has not changed.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val keyboardHeight = getKeyboardHeight()
                if (this.keyboardHeight!=keyboardHeight){
                    editLayout?.also {
                        // With a keyboard height of 800 and dp2px(174) returning 522, the margin
                        // becomes 278; a height of 0 yields a margin of 0.
                        val maxOffset = keyboardHeight - dp2px(174)
                        val lp = it.layoutParams as LinearLayout.LayoutParams
                        lp.bottomMargin = maxOffset.coerceAtLeast(0)
                        it.layoutParams = lp
                    }
                    this.keyboardHeight = keyboardHeight
                }
            }
            // Registers on the activity's content view rather than the dialog's; if that view is
            // not attached yet, a one-shot attach listener removes itself and registers on
            // attachment.
            context.getActivity()?.findViewById<FrameLayout>(android.R.id.content)?.also {
                val observer: ViewTreeObserver? = it.viewTreeObserver
                if (ViewCompat.isAttachedToWindow(it)) {
                    observer?.addOnGlobalLayoutListener(layoutListener)
                } else {
                    it.addOnAttachStateChangeListener(object :
                        View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) {
                            it.removeOnAttachStateChangeListener(this)
                            // 附加到窗口后再添加 listener
                            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                        }

                        override fun onViewDetachedFromWindow(view: View) {

                        }
                    })
                }
            }

        }
    }

    // 获取键盘高度
    private fun getKeyboardHeight(): Int {
        // Treats the gap between the decor view's bottom and the visible display frame's bottom as
        // the keyboard, counting it only when it exceeds the navigation bar inset. With decor
        // bottom 2400, frame bottom 1500 and a 120 bar the result is 900; with frame bottom 2280
        // the gap of 120 is not larger, so 0.
        val activity = context.getActivity()
        // Without an activity window the last known height is returned, so the caller sees no
        // change.
        val window = activity?.window ?: return keyboardHeight
        val view = window.decorView

        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        // 可见区域，bottom即键盘高度
        val height = abs(view.bottom - rect.bottom)

        val insets = ViewCompat.getRootWindowInsets(view)
        //底部导航栏高度
        val navBarHeight = insets
            ?.getInsets(
                WindowInsetsCompat.Type.navigationBars()
            )?.bottom ?: 0
        return if(height>navBarHeight) height else 0
    }

    /**
     * Undoes the pre-API-30 setup by removing the layout listener from the content view and
     * restoring FLAG_LAYOUT_NO_LIMITS only if this dialog cleared it; from API 30 the insets
     * callback is attached to editLayout, so nothing is done here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val activity = context.getActivity()
            activity?.findViewById<FrameLayout>(android.R.id.content)?.also { rootView ->
                rootView.viewTreeObserver?.removeGlobalOnLayoutListener(layoutListener)
            }
            layoutListener = null
            if (noLimitsCleared) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                noLimitsCleared = false
            }
        }

    }

}
