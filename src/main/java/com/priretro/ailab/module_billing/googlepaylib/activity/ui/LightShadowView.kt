/*
 * Draws a soft black glow around a rectangle inset by 5dp from the view's edges. onMeasure sizes
 * the rectangle from the measured bounds, and onDraw fills it with a paint that carries an outer
 * blur, so only the glow outside the rectangle appears. The 5dp inset matches the 5dp blur radius,
 * which keeps the glow inside the view.
 */
package com.priretro.ailab.module_billing.googlepaylib.activity.ui

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.valmenix.module_utils.R
import com.dordeno.mobile.component.utils.DensityUtils
import com.jallarix.support.ktx.DimensionExt

class LightShadowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var paint: Paint
    var pathEffect: CornerPathEffect
    var padding = 0f
    var rect: Rect? = null

    init {
        paint = Paint()
        paint.style = Paint.Style.FILL
        paint.strokeWidth = DensityUtils.dpToPx(context, 4).toFloat()
        paint.color = ContextCompat.getColor(context, R.color.black)
        pathEffect = CornerPathEffect(DimensionExt.dp2px(14))
        paint.pathEffect = pathEffect
        // An OUTER blur draws only the blurred part outside the shape and leaves its interior
        // empty.
        paint.maskFilter = BlurMaskFilter(DensityUtils.dpToPxFloat(context, 5f), BlurMaskFilter.Blur.OUTER)
        padding = DensityUtils.dpToPxFloat(context, 5f)
        rect = Rect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The view switches itself to a software layer because the blur mask filter needs software
        // rendering to show.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        rect?.let { canvas.drawRect(it, paint) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // If the view measures under 10dp across, right falls below left and the rectangle is
        // inverted.
        rect?.top = padding.toInt()
        rect?.left = padding.toInt()
        rect?.right = (measuredWidth - padding).toInt()
        rect?.bottom = (measuredHeight - padding).toInt()
    }
}
