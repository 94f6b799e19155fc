/*
 * Shared callback that does nothing, for places that require an action.
 */
package com.priretro.ailab.aicover

internal object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
