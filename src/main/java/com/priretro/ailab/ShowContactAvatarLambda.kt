/*
 * Wraps a view index into the item count, saves that position on the activity and loads the item's
 * image.
 */
package com.priretro.ailab

import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import app.play.source.SelectionStore

fun showContactAvatar(index: Ref.IntRef, count: Ref.IntRef, activity: HomeActivity) {
    val viewIndex = index.element
    // For example, index 7 with count 5 gives position 2.
    val pos = viewIndex % count.element
    activity.currentContactIndex = pos

    val itemUrl = SelectionStore.getItems()
    val item = itemUrl[pos]

    Glide.with(activity).load(item.medium).into(activity.ivContact)
}
