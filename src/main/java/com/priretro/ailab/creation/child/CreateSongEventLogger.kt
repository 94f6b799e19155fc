/*
 * Reads the latest credit balance from the local credit database and logs a create-song click
 * event describing the lyric form's current settings. The credit and genre boxes are shared with
 * the caller, so the balance written here is the value later readers of the same box see.
 */
package com.priretro.ailab.creation.child

import analytics2.EventHelper
import app.database.AppDatabases
import kotlin.jvm.internal.Ref

internal class CreateSongEventLogger {
    private var fragment: LyricFragment
    private var content: String
    /**
     * Shared mutable box; log() overwrites its element, and any other holder of the same Ref then
     * reads the refreshed count.
     */
    private var credit: Ref.IntRef
    private var genre: Ref.ObjectRef<String>

    constructor(
        credit: Ref.IntRef,
        fragment: LyricFragment,
        genre: Ref.ObjectRef<String>,
        content: String
    ) {
        this.credit = credit
        this.fragment = fragment
        this.genre = genre
        this.content = content
    }

    fun log() {
        val firstCreditInfo = AppDatabases.getCreditDatabase().creditInfoDao().firstCreditInfo
        // When no credit info row exists, credit keeps whatever value the caller put in the box.
        if (firstCreditInfo != null) {
            credit.element =
                AppDatabases.getCreditDatabase().creditInfoDao().firstCreditInfo.creditCount
        }
        // "type" is "describe" when the form is in long-description mode and "lyrics" otherwise;
        // the credit count is sent as a string.
        EventHelper.logEvent(
            "Rythmix_CreateSong_Click",
            hashMapOf(
                "type" to if (fragment.lyricsDescLong) "describe" else "lyrics",
                "genre" to genre.element,
                "credit" to credit.element.toString(),
                "vocal" to fragment.getVocalMode(),
                "content" to content
            )
        )
    }
}
