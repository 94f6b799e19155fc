/*
 * Draws its text with a two-colour linear gradient. The gradient runs diagonally from the view's
 * top-left to its bottom-right, and it is rebuilt each time the size changes so that it spans the
 * current bounds.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity.ui

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.valmenix.module_res.R

class GradientTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With a zero width or height there is no area to span, so the previous shader is kept.
        if (w > 0 && h > 0) {
            val shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), intArrayOf(
                ContextCompat.getColor(context, R.color.mmz_color_purple), ContextCompat.getColor(context, R.color.mmz_color_3AB1E9)),
                null, Shader.TileMode.CLAMP)
            // Setting the shader on the text paint colours the glyphs with the gradient instead of
            // the plain text colour.
            paint.shader = shader
        }
    }

}
