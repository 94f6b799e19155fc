/*
 * Pairs a source Uri with its resolved path and type code, both reassignable.
 */
package app.media2

import android.net.Uri

data class FeedFileData(val uri: Uri, var path: String, var type: Int)
