/*
 * Stores true under the HAS_CLICK_MORE key in AppPrefs.
 */
package com.priretro.ailab

import app.kv.AppPrefs

internal class MarkMoreClickedCoroutine {
    suspend fun run() {
        AppPrefs.putBoolean(
            "HAS_CLICK_MORE",
            true
        )
    }
}
