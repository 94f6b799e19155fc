/*
 * Predicate that matches any SongInfo whose fileId equals that of the song it holds.
 */
package com.priretro.ailab.aicover

import com.valmenix.zoo.base.template.db.SongInfo

internal class FileIdMatcher(
    private val songInfo: SongInfo
) : (SongInfo) -> Boolean {

    override fun invoke(info: SongInfo): Boolean {
        return info.fileId == songInfo.fileId
    }
}
