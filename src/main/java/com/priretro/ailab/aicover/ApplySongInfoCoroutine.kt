/*
 * Ends an upload by clearing the fragment's upload key and hiding its loading view. When song info
 * is present, it is passed on with fileKey and result.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.template.db.SongInfo

internal class ApplySongInfoCoroutine(
    private val fragment: AiCoverFragment,
    private val songInfo: SongInfo?,
    private val fileKey: String,
    private val result: String
) {

    suspend fun run() {
        fragment.setUploadKey("")
        fragment.dismissLoading()
        if (songInfo != null) {
            fragment.updateSongInfo(songInfo, fileKey, result)
        }
    }
}
