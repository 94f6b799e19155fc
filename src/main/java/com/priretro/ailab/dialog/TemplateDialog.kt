/*
 * A dialog that grows out of a given target view on screen and shrinks back into it when closed,
 * running scale, translation and alpha animations on the window's decorView. showFrom shows the
 * dialog with the decorView hidden and waits for the first global layout. It then places the
 * decorView over the target and starts the entrance animation. Closing through the close button,
 * the main view or cancel runs the reverse animation before the real dismiss. The isDismissing and
 * isEntering flags, shared between these paths, decide whether a close animates or happens at
 * once.
 */
package com.priretro.ailab.dialog

import analytics2.EventHelper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valmenix.module_edit.R
import com.valmenix.zoo.base.dialog.BaseDialog
import com.jallarix.support.ktx.DensityUtils

class TemplateDialog(context: Context) : BaseDialog(context) {

    /**
     * Read once at construction; the non-null assertion throws if the dialog has no window.
     */
    private val decorView: View = window?.decorView!!

    var coverAnimation: LottieAnimationView? = null
    var doneText: TextView? = null
    var closeButton: ImageView? = null
    private var mainView: View? = null
    /**
     * lateinit: dismissWithAnimation checks whether it is set and, if not, falls back to a plain
     * dismiss.
     */
    private lateinit var targetView: View

    /** 是否正在执行入场或退场动画 */
    private var isDismissing = false

    /** 是否正在执行入场动画 */
    private var isEntering = false

    /** 为 true 时，布局完成后直接关闭，不播放入场动画 */
    private var pendingDismiss = false

    /** 目标 View 相对 decorView 的缩放比例，作为入场动画的起点 */
    private var initialScaleX = 1f
    private var initialScaleY = 1f

    interface Listener {
        fun onClose()
        fun onStart()
    }

    var listener: Listener? = null

    /**
     * Stores the view that the exit animation shrinks toward, without showing the dialog.
     */
    fun setTargetView(targetView: View): TemplateDialog {
        this.targetView = targetView
        return this
    }

    override fun getHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutRes(): Int = R.layout.dialog_template

    override fun isTouchOutsideCancelable(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    fun showFrom(targetView: View): TemplateDialog {
        this.targetView = targetView
        super.show()

        // 布局完成前先隐藏 decorView，布局后再按目标 View 的位置设置初始变换
        decorView?.visibility = View.INVISIBLE

        // Sizes and screen positions are only valid after layout, so the transform waits for the
        // first global layout pass, and the listener removes itself so this runs once.
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                decorView?.visibility = View.VISIBLE
                applyInitialTransform()
                if (pendingDismiss) {
                    pendingDismiss = false
                    dismiss()
                } else {
                    startEnterAnimation()
                }
            }
        })
        return this
    }

    override fun initViews() {
        coverAnimation = findViewById(R.id.ivCover)
        doneText = findViewById(R.id.tvDone)
        closeButton = findViewById(R.id.ivClose)
        mainView = findViewById(R.id.mainView)
        // A repeat count of 0 makes the cover Lottie animation play a single time.
        coverAnimation?.repeatCount = 0
        coverAnimation?.setAnimation(R.raw.template_dialog)
        coverAnimation?.playAnimation()
        closeButton?.setOnClickListener { onCloseClick() }
        doneText?.setOnClickListener { onStartClick() }
        mainView?.setOnClickListener { onMainViewClick() }
    }

    /**
     * Routes a cancel through the same steps as the close button: listener callback, animated
     * close and a "close" click event.
     */
    override fun cancel() {
        listener?.onClose()
        dismissWithAnimation()
        trackClick("close")
    }

    private fun onCloseClick() {
        listener?.onClose()
        dismissWithAnimation()
        trackClick("close")
    }

    /**
     * Uses the inherited dismiss directly, so starting skips the exit animation.
     */
    private fun onStartClick() {
        listener?.onStart()
        dismiss()
        trackClick("start")
    }

    private fun onMainViewClick() {
        listener?.onClose()
        dismissWithAnimation()
        trackClick("close")
    }

    /**
     * Logs one analytics event per click, with the button name under the "name" key.
     */
    private fun trackClick(name: String) {
        EventHelper.logEvent("HomePage_TemplatePop_Click", hashMapOf("name" to name))
    }

    override fun getMarginStart(): Int {
        return DensityUtils.dpToPx(20)
    }

    override fun getMarginEnd(): Int {
        return DensityUtils.dpToPx(20)
    }

    /**
     * 把 decorView 缩放、平移到目标 View 的位置并设为透明，作为入场动画的起点。
     */
    private fun applyInitialTransform() {
        // Without a target there is nothing to align to, and the decorView keeps its normal
        // transform.
        if (!::targetView.isInitialized) return
        val dv = decorView ?: return
        val targetLoc = IntArray(2)
        val currentLoc = IntArray(2)
        targetView.getLocationOnScreen(targetLoc)
        dv.getLocationOnScreen(currentLoc)

        val targetSizeW = targetView.width.toFloat()
        val targetSizeH = targetView.height.toFloat()
        val currentSizeW = dv.width.toFloat()
        val currentSizeH = dv.height.toFloat()
        // 保存目标 View 相对 decorView 的缩放比例，供入场动画使用
        initialScaleX = if (currentSizeW > 0f) targetSizeW / currentSizeW else 1f
        initialScaleY = if (currentSizeH > 0f) targetSizeH / currentSizeH else 1f

        // With the default center pivot, this offset moves the decorView's center onto the
        // target's center. Example: a 100x50 target at (40,200) and a 1000x2000 decorView at (0,0)
        // give scale 0.1 x 0.025, tx = 90-500 = -410 and ty = 225-1000 = -775.
        val tx = (targetLoc[0] + targetSizeW / 2f - (currentLoc[0] + currentSizeW / 2f)).toFloat()
        val ty = (targetLoc[1] + targetSizeH / 2f - (currentLoc[1] + currentSizeH / 2f)).toFloat()

        dv.scaleX = initialScaleX
        dv.scaleY = initialScaleY
        dv.translationX = tx
        dv.translationY = ty
        dv.alpha = 0f
    }

    /** 入场动画：从目标 View 的位置放大回原位并淡入 */
    private fun startEnterAnimation() {
        // isDismissing is raised here too, so a close during the entrance skips the exit animation
        // and dismisses at once.
        isDismissing = true
        isEntering = true
        val anim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(decorView, "scaleX", initialScaleX, 1f),
                ObjectAnimator.ofFloat(decorView, "scaleY", initialScaleY, 1f),
                ObjectAnimator.ofFloat(decorView, "translationX", decorView.translationX, 0f),
                ObjectAnimator.ofFloat(decorView, "translationY", decorView.translationY, 0f),
                ObjectAnimator.ofFloat(decorView, "alpha", 0f, 1f)
            )
            duration = 300
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isDismissing = false
                    isEntering = false
                }
            })
        }
        anim.start()
    }

    private fun dismissWithAnimation() {
        // A close while an animation is running, or with no target, dismisses immediately instead
        // of starting another animation.
        if (isDismissing || !::targetView.isInitialized) {
            super.dismiss()
            return
        }
        // 入场动画期间取消 decorView 上挂起的动画
        if (isEntering) {
            decorView.animate()?.cancel()
        }
        // Set before the exit animation, so repeated close requests while it runs fall through to
        // the immediate dismiss above.
        isDismissing = true
        startExitAnimation()
    }

    /** 退场动画：缩回到目标 View 的位置并淡出，结束后关闭弹窗 */
    private fun startExitAnimation() {
        val targetLoc = IntArray(2)
        val currentLoc = IntArray(2)
        targetView.getLocationOnScreen(targetLoc)
        decorView.getLocationOnScreen(currentLoc)

        // Scales are recomputed here, because the target may have moved since the entrance.
        val targetScaleX = targetView.width.toFloat() / decorView.width.toFloat()
        val targetScaleY = targetView.height.toFloat() / decorView.height.toFloat()
        // Centers use integer division, so odd sizes round down by up to half a pixel.
        val targetCenterX = targetLoc[0] + targetView.width / 2
        val targetCenterY = targetLoc[1] + targetView.height / 2
        val currentCenterX = currentLoc[0] + decorView.width / 2
        val currentCenterY = currentLoc[1] + decorView.height / 2
        val targetTx = targetCenterX - currentCenterX
        val targetTy = targetCenterY - currentCenterY

        val anim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(decorView, "scaleX", 1f, targetScaleX),
                ObjectAnimator.ofFloat(decorView, "scaleY", 1f, targetScaleY),
                ObjectAnimator.ofFloat(decorView, "translationX", 0f, targetTx.toFloat()),
                ObjectAnimator.ofFloat(decorView, "translationY", 0f, targetTy.toFloat()),
                ObjectAnimator.ofFloat(decorView, "alpha", 1f, 0f)
            )
            duration = 300
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isDismissing = false
                    // Calls the parent dismiss explicitly, bypassing any override in this class,
                    // and only once the shrink has finished.
                    super@TemplateDialog.dismiss()
                }
            })
        }
        anim.start()
    }
}
