/*
 * Toggles the pager: a current page of 1 moves to page 0, and any other value moves to page 1.
 */
package com.priretro.ailab

import kotlin.jvm.internal.Ref

fun switchPage(pageRef: Ref.IntRef, activity: HomeActivity) {
    val currentPage = pageRef.element
    if (currentPage != 1) {
        activity.mViewPager.setCurrentItem(0)
    } else {
        activity.mViewPager.setCurrentItem(1)
    }
}
