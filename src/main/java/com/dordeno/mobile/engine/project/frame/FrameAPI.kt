package com.dordeno.mobile.engine.project.frame

/**
 * 帧API
 */
interface FrameAPI {
    /**
     * 返回指定帧的下一帧的开始时间。
     */
    fun getNextFrameTime(curTime: Long): Long

    /**
     * 返回指定帧的前一帧的开始时间。
     */
    fun getPreviousFrameTime(curTime: Long): Long

    /**
     * 返回指定帧的开始时间。
     */
    fun getFrameStartTime(curTime: Long): Long

    /**
     * 返回指定帧的结束时间。
     */
    fun getFrameEndTime(curTime: Long): Long


    /**
     * 返回指定时间的帧索引。
     */
    fun getFrameIndex(curTime: Long): Int

    /**
     * 返回指定时间的帧索引。

     */
    fun getFrameNumber(curTime: Long): Int

    /**
     * 返回指定时间的帧持续时间
     */
    fun getFrameDuration(curTime: Long): Long

    /**
     * Float allows fractional rates.
     */
    fun getFrameRate(): Float

    /**
     * 返回总帧数
     */
    fun getFrameCount(): Int

    /**
     * 获取从当前时间到下一帧的时间偏移量
     */
    fun getFrameTimeOffset(curTime: Long): Long
}
