/*
 * Passes each play state value straight to the activity's UI update.
 */
package com.priretro.ailab

import app.player.PlayState

fun updatePlayerState(activity: HomeActivity, flowValue: PlayState) {
    activity.updateUi(flowValue)
}
