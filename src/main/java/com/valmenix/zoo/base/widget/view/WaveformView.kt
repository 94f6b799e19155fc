/*
 * Draws a scrolling bar graph of recorded audio loudness with a fixed vertical marker at the
 * center. addSample reduces each PCM buffer to one summed amplitude and prepends it, so the newest
 * bar sits at the center and older bars extend to the left. setCompleted switches between a
 * recording state, which resets all data and blocks horizontal drag, and a completed state, which
 * allows dragging across the recorded length; it also switches the paint color. setProgress then
 * slides the bars so that playback progress lines up with the center marker.
 */
package com.valmenix.zoo.base.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.valmenix.module_base.R
import com.jallarix.support.ktx.DensityUtils
import kotlin.math.abs

class WaveformView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Chooses the paint color and is set only through setCompleted.
     */
    private var completed: Boolean = false

    // 当前进度
    private var progress = 0

    // 声谱起点坐标
    private var scrollOffset = 0f

    // 画笔
    val paint = Paint()


    // 声波队列
    val amplitudes: MutableList<Float> = mutableListOf()


    /**
     * Progress is a fraction of this value, so 100 maps to the full recorded length in
     * setProgress.
     */
    private val maxProgress = 100
    /**
     * Pixel distance between adjacent bars; it is the same 4dp value used for the drag bound in
     * setCompleted.
     */
    private val barSpacing = DensityUtils.dpToPx(4f)


    private var touchOriginX = 0f // 手指按下时的 X 坐标
    private var touchOriginY = 0f // 手指按下时的 Y 坐标
    /**
     * Total finger displacement since ACTION_DOWN, used to turn each ACTION_MOVE into an
     * incremental step.
     */
    private val touchDelta = FloatArray(2) {0f} // 手指移动量
    /**
     * Index 0 is the upper limit and index 1 the lower limit for scrollPosition[0]; both stay 0
     * while recording, which disables horizontal dragging.
     */
    private val scrollBounds = FloatArray(2) {0f} // 滚动边界
    /**
     * Index 0 is the horizontal drag shift added to every bar's x; index 1 accumulates vertical
     * drag, but drawing never reads it.
     */
    private val scrollPosition = FloatArray(2) {0f} // 滚动位置

    /**
     * 设置录制完成状态
     * @param isCompleted 是否录制完成
     */
    fun setCompleted(isCompleted: Boolean) {
        // false starts a fresh recording, so all samples and scroll and touch values are cleared.
        if (!isCompleted) {
            progress = 0
            scrollOffset = 0f
            amplitudes.clear()
            scrollBounds[0] = 0f
            scrollBounds[1] = 0f
            scrollPosition[0] = 0f
            scrollPosition[1] = 0f
            touchDelta[0] = 0f
            touchDelta[1] = 0f
            touchOriginX = 0f
            touchOriginY = 0f
        } else {
            // The upper drag limit equals the recorded length in pixels, so dragging fully right
            // brings the oldest bar to one spacing right of center.
            scrollBounds[0] = amplitudes.size.times(DensityUtils.dpToPx(4f))
            scrollBounds[1] = 0f
        }
        completed = isCompleted
        paint.color = ContextCompat.getColor(
            context,
            if (completed) R.color.rm_color_white else R.color.mmz_color_red
        )
        paint.strokeWidth = 2f
        // postInvalidate allows this call from a non-UI thread.
        postInvalidate()
    }

    fun addSample(data: ByteArray, length: Int) {
        // Each sample is two bytes; an odd trailing byte is ignored, and data must hold at least
        // length bytes.
        val byteLength = length / 2

        // 累加每个 16 位小端有符号采样的绝对值
        var totalAmplitude = 0f
        for (i in 0 until byteLength) {
            // The high byte keeps its sign through toInt and the low byte is masked to 0..255;
            // e.g. bytes 0x18 and 0xFC give -1000, which contributes 1000.
            val sample = (data[i * 2 + 1].toInt() shl 8) or (data[i * 2].toInt() and 0xff)
            totalAmplitude += abs(sample.toFloat())
        }

        // The newest value goes to index 0, which onDraw places at the center; e.g. 1024 samples
        // of magnitude 1000 add 1,024,000.
        amplitudes.add(0, totalAmplitude)

        postInvalidate() // 重绘
    }

    /**
     * 绘画方法
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = this.width
        val height = this.height
        val centerY = height / 2
        val centerX = width / 2

        if (amplitudes.size > 0) {
            for (index in 0..amplitudes.size - 1) {
                // Bar i sits i spacings left of center, shifted by drag and progress offset, so
                // older samples lie further left.
                val barX = centerX - index * barSpacing + scrollPosition[0] + scrollOffset
                // Only bars left of the view are skipped; bars past the right edge are still drawn
                // and clipped.
                if (barX < 0) continue

                val scaledAmplitude = scaleAmplitude(amplitudes[index], DensityUtils.dpToPx(4f), DensityUtils.dpToPx(172f))
                canvas.drawLine(barX, centerY - scaledAmplitude / 2f, barX, centerY + scaledAmplitude / 2f, paint)
            }
        }


        // The marker line and its end dots stay at the horizontal center regardless of scrolling.
        val lineX = width / 2f

        // 中间竖线
        canvas.drawLine(
            lineX,
            DensityUtils.dpToPx(4f),
            lineX,
            height.toFloat() - DensityUtils.dpToPx(8f),
            paint
        )
        // 竖线上、下两端的圆点
        canvas.drawCircle(lineX, DensityUtils.dpToPx(4f), DensityUtils.dpToPx(4f), paint)
        canvas.drawCircle(
            lineX,
            height - DensityUtils.dpToPx(8f),
            DensityUtils.dpToPx(4f),
            paint
        )
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            //手指按下
            MotionEvent.ACTION_DOWN -> {
                // 当手指按下时记录当前手指的位置
                touchOriginX = event.x
                touchOriginY = event.y
                postInvalidate()
                return true
            }
            //手指松开
            MotionEvent.ACTION_UP -> {
                // Only the per-gesture displacement is reset; scrollPosition keeps the accumulated
                // drag.
                touchDelta[0] = 0f
                touchDelta[1] = 0f
                postInvalidate()
                return true
            }
            //手指移动
            MotionEvent.ACTION_MOVE -> {
                // Subtracting the previous total displacement yields the step since the last move,
                // e.g. totals of +30 then +50 give steps of 30 and 20.
                val xChanged = event.x - touchOriginX - touchDelta[0]
                val yChanged = event.y - touchOriginY - touchDelta[1]
                touchDelta[0] = event.x - touchOriginX
                touchDelta[1] = event.y - touchOriginY

                scrollPosition[0] += xChanged
                // Clamped to the range scrollBounds[1] to scrollBounds[0], so dragging stops at 0
                // and at the recorded length.
                if (scrollPosition[0] > scrollBounds[0]) scrollPosition[0] = scrollBounds[0]
                if (scrollPosition[0] < scrollBounds[1]) scrollPosition[0] = scrollBounds[1]
                scrollPosition[1] += yChanged
                postInvalidate()
                return true
            }
        }
        return super.onTouchEvent(event)
    }


    /**
     * 设置进度
     * @param progress 进度
     */
    fun setProgress(progress: Int) {
        // Starts from the fully dragged position, then subtracts progress percent of the recorded
        // length. E.g. 50 bars at 4px and progress 50 give scrollPosition 200 and offset -100,
        // which puts bar 25 at center.
        scrollPosition[0] = scrollBounds[0]
        this.progress = progress
        scrollOffset = progress.times(1f)
            .div(maxProgress).times(amplitudes.size).times(barSpacing).times(-1)
        postInvalidate()
    }


    /**
     * 对声谱绘制范围进行限制
     * @param amplitude 当前声谱大小
     * @param minLimit 声谱最小值
     * @param maxLimit 声谱最大值
     */
    fun scaleAmplitude(amplitude: Float, minLimit: Float, maxLimit: Float): Float {
        // A summed amplitude of 5,000,000 maps to the full range width; e.g. with 4px and 172px
        // limits, 1,024,000 gives about 34.4px before clamping.
        val scaleFactor = (maxLimit - minLimit) / 5000000f
        var scaledAmplitude = amplitude * scaleFactor
        scaledAmplitude = scaledAmplitude.coerceIn(minLimit, maxLimit)
        return scaledAmplitude
    }

}
