/*
 * Passes a show-or-hide flag for the more state to this activity's updateMoreState.
 */
package com.priretro.ailab

suspend fun MusicPlayActivity.refreshMoreState(isShow: Boolean) {
    this.updateMoreState(isShow)
}
