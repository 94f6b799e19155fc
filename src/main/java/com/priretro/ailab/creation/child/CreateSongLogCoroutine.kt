/*
 * Reads the stored credit count into a shared IntRef, so the caller and later handlers such as
 * TaskResponseHandler see the same number, then logs the create-song click event.
 */
package com.priretro.ailab.creation.child

import analytics2.EventHelper
import app.database.AppDatabases
import kotlin.jvm.internal.Ref

internal fun CreateSongLogCoroutine(credit: Ref.IntRef, fragment: DesFragment, content: String) {
    // With no stored credit row, credit keeps whatever value it already held.
    if (AppDatabases.creditDatabase.creditInfoDao().firstCreditInfo != null) {
        credit.element = AppDatabases.creditDatabase.creditInfoDao().firstCreditInfo.creditCount
    }
    EventHelper.logEvent(
        "Rythmix_CreateSong_Click", hashMapOf(
            "type" to "${if (fragment.isLongDes) "describe" else "lyrics"}",
            "genre" to (fragment.selectedGenre ?: ""),
            "credit" to "${credit.element}",
            "vocal" to fragment.getGenderKey(),
            "content" to content
        )
    )
}
