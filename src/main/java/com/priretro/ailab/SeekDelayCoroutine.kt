package com.priretro.ailab

internal class SeekDelayCoroutine(private val activity: MusicPlayActivity) {
    suspend fun run() {
        // Keeps isSeeking true for 500 ms. Thread.sleep blocks the whole thread meanwhile.
        Thread.sleep(500)
        activity.isSeeking = false
    }
}
