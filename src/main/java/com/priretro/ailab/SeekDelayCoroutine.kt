package com.priretro.ailab

import kotlinx.coroutines.delay

internal class SeekDelayCoroutine(private val activity: MusicPlayActivity) {
    suspend fun run() {
        // Keeps isSeeking true for 500 ms. delay suspends without blocking the thread meanwhile.
        delay(500)
        activity.isSeeking = false
    }
}
