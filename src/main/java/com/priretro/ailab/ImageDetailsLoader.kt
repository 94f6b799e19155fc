/*
 * Passes this activity and the URI, which must not be null, to getImageDetails.
 */
package com.priretro.ailab

import android.net.Uri

suspend fun MusicPlayActivity.loadImageDetails(uri: Uri?) {
    getImageDetails(this, uri!!)
}
