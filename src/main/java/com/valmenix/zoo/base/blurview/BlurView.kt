package com.valmenix.zoo.base.blurview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A panel laid over the content behind it. setupWith names the view it covers; the background
 * given to setBlurBackground is drawn under the panel's children, dimmed by the blur radius.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var blurRoot: ViewGroup? = null
        private set
    var blurRadius = 0f
        private set

    fun setupWith(root: ViewGroup): BlurView {
        blurRoot = root
        return this
    }

    fun setBlurBackground(drawable: Drawable?): BlurView {
        background = drawable?.constantState?.newDrawable()?.mutate()
        return this
    }

    fun setBlurRadius(radius: Float): BlurView {
        blurRadius = radius
        // A wider radius lets less of the covered content show through.
        background?.alpha = (255 * (radius / 25f).coerceIn(0f, 1f)).toInt()
        return this
    }
}
