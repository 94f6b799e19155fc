package com.priretro.ailab.creation.child

import analytics2.EventHelper
import app.database.AppDatabases
import kotlin.jvm.internal.Ref

/**
 * Reads the stored credit count and reports the create-song click.
 */
fun reportCreateSong(credit: Ref.IntRef, value: String?, fragment: ImageFragment) {
    // Without a stored row, credit keeps its incoming value; callers see any update through the
    // ref.
    if (AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo() != null) {
        credit.element = AppDatabases.getCreditDatabase().creditInfoDao().getFirstCreditInfo().creditCount
    }

    // A null genre is logged as empty.
    EventHelper.logEvent("Rythmix_CreateSong_Click", hashMapOf(
        "type" to "image",
        "genre" to value.orEmpty(),
        "credit" to credit.element.toString(),
        "vocal" to fragment.getVocalParam()
    ))
}
