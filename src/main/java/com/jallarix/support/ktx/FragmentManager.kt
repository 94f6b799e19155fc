/*
 * Four helpers that open a transaction on the receiver and replace whatever fragment occupies
 * container id with frag. They differ only in the commit call: commit schedules the change, while
 * commitNow runs it before returning. The AllowingStateLoss forms do not throw once the host's
 * state has been saved.
 */
package com.jallarix.support.ktx

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 替换Fragment并commit()
 */
fun FragmentManager.replaceCommit(@IdRes id: Int, frag: Fragment) {
    beginTransaction().apply {
        replace(id, frag)
        commit()
    }
}

/**
 * 替换Fragment并commitAllowingStateLoss()
 */
fun FragmentManager.replaceCommitAllowingStateLoss(@IdRes id: Int, frag: Fragment) {
    beginTransaction().apply {
        replace(id, frag)
        commitAllowingStateLoss()
    }
}

/**
 * 替换Fragment并commitNow()
 */
fun FragmentManager.replaceCommitNow(@IdRes id: Int, frag: Fragment) {
    beginTransaction().apply {
        replace(id, frag)
        commitNow()
    }
}

/**
 * 替换Fragment并commitNowAllowingStateLoss()
 */
fun FragmentManager.replaceCommitNowAllowingStateLoss(@IdRes id: Int, frag: Fragment) {
    beginTransaction().apply {
        replace(id, frag)
        commitNowAllowingStateLoss()
    }
}
