/*
 * Maps millisecond times to frame positions at a fixed integer frame rate, splitting each second
 * into frameRate frames whose starts are rounded up to whole milliseconds. shiftFrameTime finds a
 * frame start within a second, and most other methods build on it, then clamp the result against a
 * value taken from ClipAPI for the clip at that time. getFrameBoundary and getNextFrameTime feed
 * getPreviousFrameTime, which snaps a time to the nearer of two frame limits.
 */
package app.frame

import android.util.Log
import com.dordeno.mobile.engine.project.clip.ClipAPI
import com.dordeno.mobile.engine.project.frame.FrameAPI
import kotlin.math.abs
import kotlin.math.ceil

class FrameTimeCalculator(
    private val frameRate: Int,
    private val clipApi: ClipAPI
) : FrameAPI {

    override fun getFrameCount(): Int {
        return frameRate
    }

    /**
     * Returns the length of one frame in milliseconds, e.g. 1000 / 30 = 33.33 at 30.
     */
    override fun getFrameRate(): Float {
        return 1000F / frameRate
    }

    /**
     * Index of the frame within its own second, e.g. 1050 ms at 30 gives 50 / 33.33 = 1.
     */
    override fun getFrameIndex(milliSeconds: Long): Int {
        return ((milliSeconds % 1000) / getFrameRate()).toInt()
    }

    override fun getFrameNumber(time: Long): Int {
        return (time / getFrameRate()).toInt()
    }

    override fun getFrameTimeOffset(time: Long): Long {
        return shiftFrameTime(time, 0)
    }

    /**
     * Steps back one frame when time already sits on a frame start, then keeps the result no
     * earlier than the value getClipIndexByTag gives for the clip found at time.
     */
    override fun getFrameDuration(time: Long): Long {
        val roundedFrameTime = getFrameTimeOffset(time).let {
            if (it == time) shiftFrameTime(time, -1) else it
        }
        val clip = clipApi.findClip(time)
        val clipTime = clip?.let { clipApi.getClipIndexByTag(it.uniqueId).toLong() } ?: Long.MIN_VALUE
        return if (time != clipTime) roundedFrameTime.coerceAtLeast(clipTime) else roundedFrameTime
    }

    override fun getFrameStartTime(time: Long): Long {
        // On the last frame of a second, jumps straight to the next whole second; e.g. 1980 ms at
        // 30 is index 29, giving 2000.
        return if (getFrameIndex(time) != (frameRate - 1)) {
            shiftFrameTime(time, 1)
        } else {
            (time / 1000L + 1) * 1000L
        }
    }

    override fun getFrameEndTime(time: Long): Long {
        val frameTime = getFrameStartTime(time)
        val clip = clipApi.getClipById(time)
        val clipPosition = clip?.let { clipApi.getClipPosition(it.uniqueId).toLong() } ?: Long.MAX_VALUE
        return if (time != clipPosition) frameTime.coerceAtMost(clipPosition) else frameTime
    }

    /**
     * Start of the frame containing time, raised to the getClipIndexByType value when that is
     * later.
     */
    override fun getNextFrameTime(time: Long): Long {
        val roundedFrameTime = getFrameTimeOffset(time)
        val clip = clipApi.findClip(time)
        val clipTime = clip?.let { clipApi.getClipIndexByType(it.uniqueId).toLong() } ?: Long.MIN_VALUE
        return roundedFrameTime.coerceAtLeast(clipTime)
    }

    override fun getPreviousFrameTime(time: Long): Long {
        // current frame info
        val be: FrameBoundary = getFrameBoundary(time)
        val curFrameTime = getNextFrameTime(time)

        // Acts only when time lies between the current frame start and the boundary.
        if (!(curFrameTime <= time && time <= be.time)) {
            // no movement
            return time
        }

        // The nearer limit wins and ties go to the frame start; e.g. at 30 with no clip, 1050 ms
        // compares 16 with 17 and gives 1034, while 1060 ms gives 1067.
        val preFrameTime: Long = when {
            abs(time - curFrameTime) <= abs(be.time - time) -> {
                curFrameTime
            }

            // A boundary set by the clip position resolves to one millisecond before it.
            be.wrapAround -> {
                be.time - 1
            }

            else -> {
                be.time
            }
        }

        Log.d(
            "circle scroll",
            "/curTime:$time" +
                "/curFrameTime:$curFrameTime" +
                "/nextFrameTime:${be.time}" +
                "/return:$preFrameTime"
        )

        return preFrameTime
    }

    // Start of the frame `step` frames away from the one containing frameTime, within the same second, rounded up
    fun shiftFrameTime(frameTime: Long, step: Int): Long {
        val interval = getFrameRate()
        val index = getFrameIndex(frameTime)
        // E.g. 1050 ms at 30 with step 1: 33.33 × 2 = 66.67, rounded up to 67, giving 1067.
        val roundedFrameTime = interval * (index + step)
        return frameTime / 1000 * 1000 + ceil(roundedFrameTime).toLong()
    }

    /**
     * Next frame start, or the clip position from getClipPosition when that is not later;
     * wrapAround is true only in the second case.
     */
    fun getFrameBoundary(time: Long): FrameBoundary {
        val roundedFrameTime = getFrameStartTime(time)
        val clip = clipApi.getClipById(time)
        val clipTime = clip?.let { clipApi.getClipPosition(it.uniqueId).toLong() } ?: Long.MAX_VALUE

        return if (roundedFrameTime < clipTime) {
            FrameBoundary(roundedFrameTime, false)
        } else {
            FrameBoundary(clipTime, true)
        }
    }

    class FrameBoundary(val time: Long, val wrapAround: Boolean)
}
