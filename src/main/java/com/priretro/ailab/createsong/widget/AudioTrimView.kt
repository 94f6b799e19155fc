/*
 * Draws a randomly generated waveform that scrolls horizontally behind a trim box with left and
 * right handles, a playback pointer and a label showing the selected length, and reports the
 * selection in seconds through OnAudioTrimListener. layoutTrim derives the pixel-per-second scale,
 * scroll limits and box geometry from the view size and duration, so it must run, through
 * onSizeChanged or setDuration, before touches or playback give meaningful times. A touch-down hit
 * test stores touchType, and the rest of that gesture is routed to one of three GestureDetectors:
 * one resizes the box, one drags the pointer, one scrolls or flings the waveform. onDraw also
 * repositions the pointer unless touchType is TYPE_POINTER.
 */
package com.priretro.ailab.createsong.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.valmenix.module_edit.R
import com.jallarix.support.ktx.DensityUtils
import kotlin.math.roundToInt
import kotlin.random.Random

class AudioTrimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "LDD"
        /**
         * Values of touchType: which element the current gesture grabbed, set on ACTION_DOWN and
         * read by the later events of that gesture and by onDraw.
         */
        const val TYPE_NONE = -1
        const val TYPE_POINTER = 0
        const val TYPE_LEFT_BAR = 1
        const val TYPE_RIGHT_BAR = 2
        const val TYPE_BODY = 3
    }

    /**
     * Pixels per second of audio; the box's initial width covers min(maxTrimSeconds,
     * durationSeconds) seconds. Every pixel-to-time conversion divides by this, and it stays zero
     * until layoutTrim runs.
     */
    private var pixelsPerUnit = 0f
    /**
     * Furthest the box's right edge may go: the view's right side less sidePadding and the right
     * handle's width, so the handle drawn past the edge stays inside the padding.
     */
    private var rightBound = 0f
    private var usableWidth = 0f
    private var waveformWidth = 0f
    private var barCount = 0
    private var isAnimating = false
    private var animator: ValueAnimator? = null
    private var listener: OnAudioTrimListener? = null
    private var centerY = 0
    /**
     * Horizontal translation of the waveform in view pixels; (screenX - scrollOffset) /
     * pixelsPerUnit is the audio second under screenX.
     */
    private var scrollOffset = 0f
    /**
     * maxScroll lines the waveform start up with the box's initial left edge; minScroll lines its
     * end up with the box's initial right edge.
     */
    private var minScroll = 0f
    private var maxScroll = 0f
    /**
     * Box width for minSelectionUnits seconds; handle drags cannot bring the edges closer than
     * this.
     */
    private var minSelectionWidth = 0f
    private var leftBound = 0f
    private var durationSeconds = 120
    private var minSelectionUnits = 10
    private var maxTrimSeconds: Int = 60
    private val minBarHeight = 4
    private val maxBarHeight = 28
    private val barSpacing = 2f
    private val barWidth = 2f
    private var bodyDragEnabled = true
    /**
     * Not cleared when a gesture ends; onDraw keeps reading it to decide where the pointer sits.
     */
    private var touchType = TYPE_NONE

    /**
     * Top and bottom endpoints of each waveform bar in unscrolled waveform coordinates; onDraw
     * shifts them by scrollOffset.
     */
    private val waveLines: MutableList<Pair<PointF, PointF>> = ArrayList()
    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.rm_color_lightpurple)
        strokeCap = Paint.Cap.ROUND
        strokeWidth = DensityUtils.dpToPx(barWidth)
    }
    /**
     * Handle and pointer bitmaps are rasterized from drawables on first use. If a drawable is
     * missing, layout falls back to handleInset or strokeWidth, and the handle hit areas become
     * zero wide.
     */
    private val leftBarBitmapLazy by lazy {
        ContextCompat.getDrawable(context, R.drawable.shape_media_trim_left_bar)?.let { it.toBitmap() }
    }
    private val trimLeftBarBitmap
        get() = leftBarBitmapLazy

    private val rightBarBitmapLazy by lazy {
        ContextCompat.getDrawable(context, R.drawable.shape_media_trim_right_bar)?.let { it.toBitmap() }
    }
    private val trimRightBarBitmap
        get() = rightBarBitmapLazy

    private val pointerBitmapLazy by lazy {
        ContextCompat.getDrawable(context, R.drawable.shape_media_trim_pointer)?.let { it.toBitmap() }
    }
    private val trimPointerBitmap
        get() = pointerBitmapLazy

    private val sidePadding = 24f
    private val topPadding = 12f
    private val handleInset = 20f

    private val strokeWidth = 2f
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = DensityUtils.dpToPx(this@AudioTrimView.strokeWidth)
    }
    /**
     * Selected length as mm:ss; toTimeRange parses it back to compute the range end, so it must be
     * updated before the listener is notified.
     */
    private var durationText = "00:00"
    private var textBounds = Rect()
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textSize = DensityUtils.dpToPx(10f)
        textAlign = Paint.Align.CENTER
    }

    private var trimRect = RectF() // 裁剪框
    /**
     * Left x of the pointer bitmap in view coordinates; the time it marks is taken at its right
     * side, pointerX plus the pointer width.
     */
    private var pointerX = -1f

    /**
     * Moves the grabbed box edge; GestureDetector gives distanceX as previous minus current x, so
     * subtracting it makes the edge follow the finger.
     */
    private val trimDetector = GestureDetector(
        context, object : SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                logMessage("distanceX = $distanceX curClickViewType = $touchType")
                if (touchType == TYPE_LEFT_BAR) {
                    // The left edge stays between leftBound and minSelectionWidth short of the
                    // right edge; coerceAtLeast runs last, so leftBound wins if the two limits
                    // cross.
                    trimRect.left = (trimRect.left - distanceX).coerceAtMost(trimRect.right - minSelectionWidth).coerceAtLeast(leftBound)
                } else {
                    // Any type other than TYPE_LEFT_BAR moves the right edge, capped at rightBound
                    // and kept at least minSelectionWidth past the left edge.
                    trimRect.right = (trimRect.right - distanceX).coerceAtMost(rightBound).coerceAtLeast(trimRect.left + minSelectionWidth)
                }
                // Example: 136 px at 13.6 px per second rounds to 10 seconds, label 00:10; the
                // floor of minSelectionUnits keeps rounding from showing less than the minimum.
                val selectedUnits = ((trimRect.right - trimRect.left) / pixelsPerUnit).roundToInt()
                    .coerceAtLeast(minSelectionUnits)
                durationText = formatTime(selectedUnits)
                invalidate()
                // Called after durationText changes because the reported end time is read back
                // from that label.
                notifyRangeFinished()
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        })

    /**
     * Drags the pointer inside the box: its left x ranges from one pointer width left of the box's
     * left edge to one pointer width left of its right edge, so its right side spans the box.
     */
    private val pointerDetector = GestureDetector(
        context, object : SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                pointerX -= distanceX
                val minX = trimRect.left - (trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth))
                val maxX = trimRect.right - (trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth))
                pointerX = pointerX.coerceAtLeast(minX)
                pointerX = pointerX.coerceAtMost(maxX)
                invalidate()
                // Seconds at the pointer's right side, truncated; at the lowest position this
                // equals the box's start time.
                val time = ((pointerX + (trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth)) - scrollOffset) / pixelsPerUnit).toInt()
                listener?.onPointerChanged(time)
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        })

    /**
     * Holds fling state; computeScroll pulls positions from it on each animation frame.
     */
    private val scroller = OverScroller(context)
    private val bodyDetector = GestureDetector(context, object : SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Flings only the x offset, starting from the current scroll and bounded by the scroll
            // limits; the y range is unbounded and never read back.
            scroller.fling(
                scrollOffset.toInt(), 0,
                velocityX.toInt(), velocityY.toInt(),
                minScroll.toInt(), maxScroll.toInt(),
                Int.MIN_VALUE, Int.MAX_VALUE
            )
            // Schedules a frame so computeScroll starts reading the fling.
            postInvalidateOnAnimation()
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Drags the waveform with the finger, clamped so its ends never pass the box's initial
            // edges, then reports the new range with the pointer at its start.
            scrollOffset -= distanceX
            scrollOffset = scrollOffset.coerceAtMost(maxScroll)
            scrollOffset = scrollOffset.coerceAtLeast(minScroll)
            invalidate()
            notifyPointerMoved()
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    })

    /**
     * All times passed here are whole seconds of audio.
     */
    interface OnAudioTrimListener {
        fun onRangeChanged(startTime: Int, endTime: Int)

        fun onPointerChanged(curPointerTime: Int)
    }

    /**
     * Example: 75 gives 01:15; minutes are not wrapped into hours, so 3600 gives 60:00.
     */
    private fun formatTime(totalSeconds: Int) = "%02d:%02d".format(totalSeconds / 60, totalSeconds % 60)

    override fun onFinishInflate() {
        super.onFinishInflate()
        logMessage("onFinishInflate")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        logMessage("onLayout")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        logMessage("onMeasure measureW = $measuredWidth measureH = $measuredHeight")
    }

    /**
     * Every size change redoes layout, which regenerates the bars and resets scroll, box and
     * pointer.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        logMessage("onSizeChanged w = $w h = $h oldw = $oldw oldh = $oldh")
        if (w > 0 && h > 0) {
            layoutTrim(w, h)
        }
    }

    /**
     * Stores the length in seconds; if the view has no size yet, the next onSizeChanged lays it
     * out instead.
     */
    fun setDuration(times: Int) {
        Log.d(TAG, "trim view width = $width height = $height")
        durationSeconds = times
        if (height > 0 && width > 0) {
            layoutTrim(width, height)
            invalidate()
        }
    }

    fun setOnAudioTrimListener(action: OnAudioTrimListener) {
        listener = action
    }

    private fun logMessage(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * Recomputes all geometry from w, h and the duration. Example at 3 px per dp, w 1080, duration
     * 120: usableWidth 816, pixelsPerUnit 13.6, waveformWidth 1632, 135 bars, box from 132 to 948
     * px covering 60 s, minScroll -684, maxScroll 132.
     */
    private fun layoutTrim(w: Int, h: Int) {
        touchType = TYPE_NONE
        centerY = h / 2
        val trimW = w.toFloat()
        usableWidth = trimW - DensityUtils.dpToPx((sidePadding + handleInset) * 2)
        // Audio shorter than maxTrimSeconds fills the box; longer audio is scaled so
        // maxTrimSeconds fits and the rest is reached by scrolling.
        pixelsPerUnit = usableWidth / minOf(maxTrimSeconds, durationSeconds)
        waveformWidth = durationSeconds * pixelsPerUnit
        // Bars fit one pitch of width plus spacing each after one leading gap: (1632 - 6) / 12
        // truncates to 135 in the example above.
        barCount = ((waveformWidth - DensityUtils.dpToPx(barSpacing)) / DensityUtils.dpToPx(barSpacing + barWidth)).toInt()
        waveLines.clear()
        val pitch = DensityUtils.dpToPx(barWidth + barSpacing)
        for (i in 1..barCount) {
            // Bar i is centered half a bar width left of i pitches; at 3 px per dp bar 1 sits at x
            // 9.
            val x = i * pitch - DensityUtils.dpToPx(barWidth / 2)
            // Heights are random from minBarHeight to maxBarHeight dp inclusive, since the upper
            // bound of nextInt is exclusive.
            val height = DensityUtils.dpToPx(
                Random.nextInt(
                    minBarHeight,
                    maxBarHeight + 1
                )
            )
            waveLines.add(Pair(PointF(x, centerY - height / 2f), PointF(x, centerY + height / 2f)))
        }
        // The starting offset aligns second 0 of the waveform with the box's left edge.
        scrollOffset = DensityUtils.dpToPx(sidePadding + handleInset)
        minScroll = w - DensityUtils.dpToPx(handleInset + sidePadding) - waveformWidth
        maxScroll = scrollOffset

        val trimRectLeft = DensityUtils.dpToPx(sidePadding + handleInset)
        val trimRectRight = (w - DensityUtils.dpToPx(sidePadding + handleInset))
        val trimRectTop = DensityUtils.dpToPx(topPadding)
        val trimRectBottom = (h - DensityUtils.dpToPx(topPadding))
        trimRect.left = trimRectLeft
        trimRect.top = trimRectTop
        trimRect.right = trimRectRight
        trimRect.bottom = trimRectBottom
        minSelectionWidth = minSelectionUnits * pixelsPerUnit
        // Lowest left edge: sidePadding plus the left handle's width, so the handle drawn left of
        // the edge stays inside the padding.
        leftBound = DensityUtils.dpToPx(sidePadding) + (trimLeftBarBitmap?.width?.toFloat()
            ?: DensityUtils.dpToPx(handleInset))
        rightBound = (w - DensityUtils.dpToPx(sidePadding)) - (trimRightBarBitmap?.width?.toFloat()
            ?: DensityUtils.dpToPx(handleInset))
        // Pointer starts just left of the trim box
        pointerX =
            trimRect.left - (trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth))
        // Example: a 120-second track starts with the label 01:00.
        durationText = formatTime(minOf(durationSeconds, maxTrimSeconds))
    }

    /**
     * Sweeps the pointer across the box in real time, pixelsPerUnit pixels per second; a null
     * interpolator makes ValueAnimator interpolate linearly. Setting TYPE_POINTER keeps onDraw
     * from snapping the pointer back during the sweep.
     */
    fun startPlayback() {
        cancelAnimator()
        isAnimating = true
        touchType = TYPE_POINTER
        val startX = trimRect.left - (trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth))
        pointerX = startX
        val rectWidth = trimRect.right - trimRect.left // 裁剪框总长度
        // Seconds are truncated before scaling: 816 px at 13.6 px per second gives 60000 ms, 830
        // px gives 61 s and 61000 ms.
        val milliseconds = (rectWidth / pixelsPerUnit).toInt() * 1000L // 毫秒数
        val vAnimator = ValueAnimator.ofFloat(0f, rectWidth)
        vAnimator.interpolator = null
        vAnimator.duration = milliseconds
        var lastAnimValue = -1f
        vAnimator.addUpdateListener { it: ValueAnimator ->
            val animatedValue = it.animatedValue as Float
            // Skips repeated values; at value 0 the pointer already sits at startX.
            if (lastAnimValue != animatedValue) {
                if (animatedValue > 0) {
                    pointerX = startX + animatedValue
                }
                lastAnimValue = animatedValue
                invalidate()
            }
        }
        vAnimator.start()
        // Kept so cancelAnimator can stop it on a new touch, a restart or detach.
        animator = vAnimator
    }

    /**
     * Stops only a sweep started by startPlayback; the pointer keeps its position until onDraw
     * moves it for the next touchType.
     */
    fun resetPlayback() {
        if (!isAnimating) {
            return
        }
        isAnimating = false
        cancelAnimator()
    }

    /**
     * On ACTION_DOWN hit tests run pointer first, then handles, then body, so the pointer wins
     * where its hit area overlaps a handle, as at its start spot left of the box. The down event
     * goes to the chosen detector so it can track the gesture; later events follow touchType.
     * Unclaimed events fall through to View.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (hitPointer(event)) {
                touchType = TYPE_POINTER
                resetPlayback()
                pointerDetector.onTouchEvent(event) // 所谓的onDown
                return true
            }
            // hitLeftBar also tests the right handle and stores whichever it hit in touchType.
            if (hitLeftBar(event)) {
                resetPlayback()
                trimDetector.onTouchEvent(event)
                return true
            }
            // A down that misses pointer and handles but lies within the box's vertical span
            // scrolls the waveform.
            if (bodyDragEnabled && hitBody(event)) {
                touchType = TYPE_BODY
                resetPlayback()
                bodyDetector.onTouchEvent(event)
                return true
            }
        } else {
            if (touchType == TYPE_POINTER) {
                pointerDetector.onTouchEvent(event)
                return true
            }
            if (touchType == TYPE_LEFT_BAR || touchType == TYPE_RIGHT_BAR) {
                trimDetector.onTouchEvent(event)
                return true
            }
            if (touchType == TYPE_BODY) {
                bodyDetector.onTouchEvent(event)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Cancels and drops the animator so repeated calls do nothing until startPlayback creates a
     * new one.
     */
    private fun cancelAnimator() {
        animator?.apply {
            cancel()
            removeAllUpdateListeners()
            animator = null
        }
    }

    /**
     * The waveform is drawn translated inside save/restore; box, handles, pointer and label follow
     * in plain view coordinates.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        logMessage("onDraw")
        canvas.save()
        canvas.translate(scrollOffset, 0f)
        for (line in waveLines) {
            canvas.drawLine(line.first.x, line.first.y, line.second.x, line.second.y, barPaint)
        }
        canvas.restore()
        // Lines are inset half a stroke so each stroke lies inside the box.
        val topLineY = trimRect.top + DensityUtils.dpToPx(strokeWidth / 2f)
        val bottomLineY = trimRect.bottom - DensityUtils.dpToPx(strokeWidth / 2f)
        canvas.drawLine(trimRect.left, topLineY, trimRect.right, topLineY, linePaint)

        canvas.drawLine(trimRect.left, bottomLineY, trimRect.right, bottomLineY, linePaint)
        // 绘制左右两侧缩放滑块
        trimLeftBarBitmap?.apply {
            // The left handle sits just outside the box's left edge, the same span hitLeftBar
            // tests.
            canvas.drawBitmap(
                this,
                trimRect.left - width,
                trimRect.top,
                linePaint
            )
        }
        trimRightBarBitmap?.apply {
            canvas.drawBitmap(
                this,
                trimRect.right,
                trimRect.top,
                linePaint
            )
        }
        // pointerX is rewritten here: at the right edge while the right handle is dragged, at the
        // left edge for every type except TYPE_POINTER, so only a pointer drag or playback keeps
        // its own position.
        trimPointerBitmap?.apply {
            when {
                touchType == TYPE_RIGHT_BAR -> {
                    pointerX = trimRect.right - width
                }
                touchType != TYPE_POINTER -> {
                    pointerX = trimRect.left - width
                }
            }
            // Drawn from the view's top, matching hitPointer's full-height test.
            canvas.drawBitmap(this, pointerX, 0f, linePaint)
        }
        // textPaint is shared: black for the label background, then white for the text.
        textPaint.color = Color.BLACK
        textPaint.getTextBounds(
            durationText, 0, durationText.length,
            textBounds
        )
        // Background runs from 4 dp to 12 dp plus the text width past the box edge, while the text
        // spans 8 dp onward, giving 4 dp padding on each side.
        val textBgLeft = trimRect.left + DensityUtils.dpToPx(4f)
        val textBgTop = trimRect.bottom - DensityUtils.dpToPx(14f) - (textBounds.bottom - textBounds.top)
        val textBgRight = trimRect.left + DensityUtils.dpToPx(12f) + (textBounds.right - textBounds.left)
        // Background bottom sits 6 dp above the box bottom, the text baseline 10 dp, the
        // background top 14 dp plus the text height.
        val textBgBottom = trimRect.bottom - DensityUtils.dpToPx(6f)
        canvas.drawRoundRect(
            textBgLeft,
            textBgTop,
            textBgRight,
            textBgBottom,
            DensityUtils.dpToPx(4f),
            DensityUtils.dpToPx(4f),
            textPaint
        )
        textPaint.color = Color.WHITE
        canvas.drawText(
            durationText, trimRect.left + DensityUtils.dpToPx(8f) + (textBounds.right - textBounds.left) / 2,
            trimRect.bottom - DensityUtils.dpToPx(10f), textPaint
        )
    }

    /**
     * Each handle region is its bitmap width outside the box edge, over the box's height; strict
     * comparisons make a missing bitmap never hit.
     */
    private fun hitLeftBar(event: MotionEvent): Boolean {
        val hitStartX = trimRect.left - (trimLeftBarBitmap?.width?.toFloat() ?: 0f)
        val hitEndX = trimRect.left
        val halfTop = trimRect.top
        val halfBottom = trimRect.bottom
        if (event.x > hitStartX && event.x < hitEndX && event.y > halfTop && event.y < halfBottom) {
            touchType = TYPE_LEFT_BAR
            return true
        }
        val hitStartX2 = trimRect.right
        val hitEndX2 = trimRect.right + (trimRightBarBitmap?.width?.toFloat() ?: 0f)
        if (event.x > hitStartX2 && event.x < hitEndX2 && event.y > halfTop && event.y < halfBottom) {
            touchType = TYPE_RIGHT_BAR
            return true
        }
        return false
    }

    /**
     * Covers the full view width within the box's top and bottom.
     */
    private fun hitBody(event: MotionEvent): Boolean {
        val w = width
        val halfTop = trimRect.top
        val halfBottom = trimRect.bottom
        return event.x > 0 && event.x < w && event.y > halfTop && event.y < halfBottom
    }

    /**
     * Hit span runs from two pointer widths left of pointerX to one width right of it over the
     * whole height; width 10 at pointerX 100 covers 80 to 110.
     */
    private fun hitPointer(event: MotionEvent): Boolean {
        val pointerWidth = trimPointerBitmap?.width?.toFloat() ?: DensityUtils.dpToPx(strokeWidth)
        val hitStartX = pointerX - pointerWidth * 2
        val hitEndX = hitStartX + pointerWidth * 3
        val halfTop = 0f
        val halfBottom = height.toFloat()
        return event.x > hitStartX && event.x < hitEndX && event.y > halfTop && event.y < halfBottom
    }

    /**
     * After a handle drag, reports the range and the pointer at the end time, or the start time
     * for the left handle, matching where onDraw places the pointer.
     */
    private fun notifyRangeFinished() {
        val timeRange = toTimeRange(
            (trimRect.left - scrollOffset) / pixelsPerUnit,
            (trimRect.right - scrollOffset) / pixelsPerUnit
        )
        val sT = timeRange.first
        val eT = timeRange.second
        listener?.onRangeChanged(sT, eT)
        listener?.onPointerChanged(if (touchType != TYPE_LEFT_BAR) eT else sT)
    }

    /**
     * Used after waveform scrolls and flings; the pointer is reported at the start, where onDraw
     * keeps it for TYPE_BODY.
     */
    private fun notifyPointerMoved() {
        val timeRange = toTimeRange(
            (trimRect.left - scrollOffset) / pixelsPerUnit,
            (trimRect.right - scrollOffset) / pixelsPerUnit
        )
        val sT = timeRange.first
        val eT = timeRange.second
        listener?.onRangeChanged(sT, eT)
        listener?.onPointerChanged(sT)
    }

    /**
     * View calls this while drawing; during a fling each new x is clamped into the scroll limits,
     * reported, and followed by invalidate, which schedules the next frame.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            if (scrollOffset != scroller.currX.toFloat()) {
                scrollOffset = scroller.currX.toFloat().coerceAtMost(maxScroll)
                    .coerceAtLeast(minScroll)
                notifyPointerMoved()
                invalidate()
            }
        }
    }

    /**
     * Start is the rounded first argument; the end is start plus the mm:ss in durationText as
     * seconds. Example: 30.4 with label 01:00 gives (30, 90).
     */
    private fun toTimeRange(startTime: Float, endTime: Float): Pair<Int, Int> {
        val tMinutes = durationText.split(":").first().toInt()
        val tSeconds = durationText.split(":").last().toInt()
        val rangeStart = startTime.roundToInt()
        val rangeEnd = (rangeStart + tSeconds + tMinutes * 60)
        return Pair(rangeStart, rangeEnd)
    }

    /**
     * Stops the sweep so the animator no longer updates a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
    }
}
