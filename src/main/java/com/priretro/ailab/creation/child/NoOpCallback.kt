/*
 * Callback that does nothing, passed where a dismiss handler is required.
 */
package com.priretro.ailab.creation.child

internal object NoOpCallback : () -> Unit {
    override fun invoke() {

    }
}
