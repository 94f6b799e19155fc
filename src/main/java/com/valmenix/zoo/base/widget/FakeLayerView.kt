/*
 * A transparent overlay that strokes circles over regions given in relative coordinates. setMeSize
 * supplies the rectangle those coordinates map into, setFaceRect turns each point pair into a
 * pixel center and radius stored in faceCircles, and onDraw strokes every stored circle with a 1.5
 * dp resource-colored paint. setMeSize has to be called before setFaceRect, because conversion
 * uses the rectangle current at that moment.
 */
package com.valmenix.zoo.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.valmenix.module_res.R
import com.jallarix.support.ktx.DensityUtils
import kotlin.math.max

class FakeLayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Entries accumulate across setFaceRect calls; only a null argument clears them.
     */
    val faceCircles: MutableList<Pair<PointF, Float>> = mutableListOf()
    private var meSize: Rect = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.mmz_color_purple)
        strokeWidth = DensityUtils.dpToPx(1.5f)
        style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (faceCircles.isNotEmpty()) {
            (0 until faceCircles.size).forEach {
                canvas.drawCircle(
                    faceCircles[it].first.x,
                    faceCircles[it].first.y,
                    faceCircles[it].second,
                    paint
                )
            }
        }
    }

    fun setFaceRect(pairList: List<Pair<Point, Point>>?) {
        if (pairList != null) {
            (0 until pairList.size).forEach {
                // coordinates are given in units of 1/10000 of the target rect
                val pointPercentX = pairList[it].first.x / 10000f
                val pointPercentY = pairList[it].first.y / 10000f
                val pointCenter = PointF(
                    pointPercentX * meSize.width() + meSize.left,
                    pointPercentY * meSize.height() + meSize.top
                )
                // Example: meSize (0,0,1000,500), first point (5000,5000) and second point
                // (1000,2000) give center (500,250) and radius max(100,100) = 100.
                val radiusWidth = (pairList[it].second.x / 10000f) * meSize.width()
                val radiusHeight = (pairList[it].second.y / 10000f) * meSize.height()
                val radius = max(radiusWidth, radiusHeight)
                faceCircles.add(pointCenter to radius)
            }
        } else {
            faceCircles.clear()
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate()
    }

    fun setMeSize(resultRect: Rect) {
        // Circles already stored keep the positions computed from the previous rectangle.
        meSize = resultRect
        postInvalidate()
    }

}
