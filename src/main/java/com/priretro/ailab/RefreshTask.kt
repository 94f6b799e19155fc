/*
 * Asks the activity's view model, when present, to restore the last play.
 */
package com.priretro.ailab

object RefreshTask {
    internal suspend fun HomeActivity.run() {
        viewModel?.restoreLastPlay()
    }
}
