/*
 * Passes a new play state to this activity's updatePlayState.
 */
package com.priretro.ailab

import app.player.PlayState

suspend fun MusicPlayActivity.refreshPlayState(playState: PlayState) {
    this.updatePlayState(playState)
}
