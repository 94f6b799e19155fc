/*
 * An image view that shows its drawable cut to a circle, rounded rectangle or oval by painting it
 * through a bitmap shader rather than drawing it normally. On each draw, the drawable is obtained
 * as a bitmap, scaled to cover the target area, centered by translation, and set as the fill
 * paint's shader; the shape is then filled and, if there is a border, stroked. onMeasure squares
 * the view and fixes the radius for the circle type, and onSizeChanged sets the bounds used by the
 * other two types, so drawing depends on those callbacks having run first.
 */
package com.valmenix.zoo.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import com.valmenix.module_base.R
import kotlin.math.max
import kotlin.math.min

/**
 * 自定義圓角，頭像等功能
 */
class CustomRoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Rebuilt on every draw from the current drawable, so a changed image is picked up without
     * extra calls.
     */
    private var shader: BitmapShader? = null
    /**
     * Square side used by the circle type; it is set only in onMeasure.
     */
    private var viewSize = 0
    /**
     * Inset by half the border width so a stroke centered on the edge stays inside the view.
     */
    private var bounds: RectF? = null
    private var path: Path? = null
    private var fillPaint: Paint? = null
    private var borderPaint: Paint? = null
    private var circleRadius = 0F
    private var shaderMatrix: Matrix? = null

    /**
     * Holds one of the TYPE constants; onDraw draws any other value with the oval branch.
     */
    private var shapeType = 0
    private var borderColor = 0
    private var borderWidth = 0F
    private var cornerRadius = 0F
    private var leftTopCornerRadius = 0F
    private var leftBottomCornerRadius = 0F
    private var rightTopCornerRadius = 0F
    private var rightBottomCornerRadius = 0F
    /**
     * Read by dpToPx during init, when it is still true, so changing it later does not alter the
     * default corner radius.
     */
    var isCustomUseUnitDip: Boolean = true

    companion object {
        const val TYPE_CIRCLE = 0
        const val TYPE_ROUND_RECT = 1
        const val TYPE_OVAL = 2
    }

    //Dp值轉像素值
    private fun dpToPx(dpVal: Int): Int {
        // For example, dpToPx(10) at density 3 gives 30; toInt truncates any fraction.
        return if (isCustomUseUnitDip) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal.toFloat(),
                resources.displayMetrics
            ).toInt()
        } else {
            dpVal
        }
    }

    //drawable轉bitmap方法
    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable) {
            // The drawable's own bitmap is returned, so the shader samples that bitmap directly.
            return drawable.bitmap
        }
        var bitmap: Bitmap? = null
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // Drawables without an intrinsic size, or a failed allocation, give null, and updateShader
        // then returns leaving the paint's previous shader in place.
        if (w > 0 && h > 0) {
            try {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)
            } catch (e: OutOfMemoryError) {
            }
        }
        return bitmap
    }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0)
        // The default of 2 is TYPE_OVAL.
        shapeType = a.getInt(R.styleable.RoundImageView_type, 2)
        borderColor = a.getColor(R.styleable.RoundImageView_border_color, Color.WHITE)
        borderWidth = a.getDimension(R.styleable.RoundImageView_border_width, 0F)
        cornerRadius =
            a.getDimension(R.styleable.RoundImageView_corner_radius, dpToPx(10).toFloat())
        leftTopCornerRadius =
            a.getDimension(R.styleable.RoundImageView_leftTop_corner_radius, 0F)
        leftBottomCornerRadius =
            a.getDimension(R.styleable.RoundImageView_leftBottom_corner_radius, 0F)
        rightTopCornerRadius =
            a.getDimension(R.styleable.RoundImageView_rightTop_corner_radius, 0F)
        rightBottomCornerRadius =
            a.getDimension(R.styleable.RoundImageView_rightBottom_corner_radius, 0F)
        a.recycle()
        // Runs after the attributes are read because updateBorderPaint copies borderColor and
        // borderWidth into the paint.
        initPaints()
    }

    private fun initPaints() {
        path = Path()
        bounds = RectF()
        shaderMatrix = Matrix()
        fillPaint = Paint()
        fillPaint!!.isAntiAlias = true
        borderPaint = Paint()
        borderPaint!!.isAntiAlias = true
        borderPaint!!.style = Paint.Style.STROKE
        updateBorderPaint()
    }

    //圓角化方法
    private fun buildPath() {
        path!!.reset()
        when {
            // Only when all four per-corner radii are zero is the uniform cornerRadius used; if
            // any one is set, corners left at zero become square, e.g. leftTop 8 with the rest 0
            // rounds only the top-left.
            leftTopCornerRadius == 0F && leftBottomCornerRadius == 0F && rightTopCornerRadius == 0F && rightBottomCornerRadius == 0F -> {
                path!!.addRoundRect(
                    bounds!!,
                    floatArrayOf(
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius
                    ),
                    Path.Direction.CW
                )
            }
            else -> {
                // The array lists x and y radii for top-left, top-right, bottom-right, then
                // bottom-left.
                path!!.addRoundRect(
                    bounds!!,
                    floatArrayOf(
                        leftTopCornerRadius, leftTopCornerRadius,
                        rightTopCornerRadius, rightTopCornerRadius,
                        rightBottomCornerRadius, rightBottomCornerRadius,
                        leftBottomCornerRadius, leftBottomCornerRadius
                    ),
                    Path.Direction.CW
                )
            }
        }
    }

    //更新bitmap resource
    private fun updateShader() {
        val drawable = drawable ?: return
        val bitmap = drawableToBitmap(drawable) ?: return
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val scale: Float
        val dx: Float
        val dy: Float
        shaderMatrix!!.setTranslate(0F, 0F)
        when (shapeType) {
            // Scales the shorter bitmap side to viewSize and centers the rest: a 200x100 bitmap in
            // a 100 view gives scale 1, dx 50, dy 0, showing the middle square.
            TYPE_CIRCLE -> if (bitmap.width != width || bitmap.height != height) {
                val min = min(bitmap.width, bitmap.height)
                scale = viewSize * 1f / min
                dx =
                    (scale * bitmap.width - viewSize) / 2
                dy =
                    (scale * bitmap.height - viewSize) / 2
                shaderMatrix!!.setTranslate(-dx, -dy)
            } else {
                scale = 1f
            }
            // Uses the larger ratio so the bitmap covers the whole view: 100x200 into 300x300
            // gives scale 3, a 300x600 image, dx 0, dy 150.
            TYPE_ROUND_RECT, TYPE_OVAL -> if (bitmap.width != width || bitmap.height != height) {
                scale = max(
                    width * 1f / bitmap.width,
                    height * 1f / bitmap.height
                )
                dx =
                    (scale * bitmap.width - width) / 2
                dy =
                    (scale * bitmap.height - height) / 2
                shaderMatrix!!.setTranslate(-dx, -dy)
            } else {
                scale = 1f
            }
            else -> scale = 1f
        }
        // preScale makes the scale apply before the translation, so dx and dy are in scaled view
        // pixels.
        shaderMatrix!!.preScale(scale, scale)
        shader!!.setLocalMatrix(shaderMatrix)
        fillPaint!!.shader = shader
    }

    private fun updateBorderPaint() {
        borderPaint!!.color = borderColor
        borderPaint!!.strokeWidth = borderWidth
    }

    //繪圖
    override fun onDraw(canvas: Canvas) {
        // super.onDraw is never called, so the drawable is visible only through the shader paint.
        if (drawable == null) {
            return
        }
        updateShader()
        when (shapeType) {
            TYPE_CIRCLE -> {
                // The center, circleRadius plus half the border, equals viewSize / 2; with
                // viewSize 100 and border 4 the radius is 48 and the stroke reaches exactly to the
                // edge.
                canvas.drawCircle(
                    circleRadius + borderWidth / 2, circleRadius + borderWidth / 2,
                    circleRadius, fillPaint!!
                )
                if (borderWidth > 0) {
                    canvas.drawCircle(
                        circleRadius + borderWidth / 2,
                        circleRadius + borderWidth / 2,
                        circleRadius,
                        borderPaint!!
                    )
                }
            }
            TYPE_ROUND_RECT -> {
                // The path is rebuilt each draw from bounds, so corner radii and size are always
                // current.
                buildPath()
                canvas.drawPath(path!!, fillPaint!!)
                if (borderWidth > 0) {
                    canvas.drawPath(path!!, borderPaint!!)
                }
            }
            else -> {
                canvas.drawOval(bounds!!, fillPaint!!)
                if (borderWidth > 0) {
                    canvas.drawOval(bounds!!, borderPaint!!)
                }
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (shapeType == TYPE_CIRCLE) {
            // Super's measured size is used here, so every spec mode is honoured. viewSize and
            // circleRadius are set only for TYPE_CIRCLE.
            val width = measuredWidth
            val height = measuredHeight
            viewSize = min(width, height)
            // viewSize / 2 is integer division before the float subtraction, so an odd size of 101
            // gives 50 minus half the border.
            circleRadius = (viewSize / 2 - borderWidth / 2)
            setMeasuredDimension(viewSize, viewSize)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        when (shapeType) {
            // The circle type keeps bounds unset and draws from circleRadius instead; borderWidth
            // is read at this moment, so the inset follows the width set when the size last
            // changed.
            TYPE_ROUND_RECT, TYPE_OVAL -> bounds!!.set(
                borderWidth / 2, borderWidth / 2, w - (borderWidth / 2),
                h - (borderWidth / 2)
            )
        }
    }
}
