/*
 * Runnable that copies the view's current width into the fragment's tipWidth when run.
 */
package com.priretro.ailab.creation.child

import android.view.View

internal class PrimaryWidthUpdater(
    private val view: View,
    private val fragment: DesFragment
) : Runnable {
    override fun run() {
        fragment.tipWidth = view.width
    }
}
