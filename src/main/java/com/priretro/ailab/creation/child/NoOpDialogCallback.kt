package com.priretro.ailab.creation.child

/**
 * Empty callback for the create-start dialog.
 */
object NoOpDialogCallback : () -> Unit {

    /**
     * Closing runs nothing extra; results are read in the dismiss listener.
     */
    override fun invoke() = Unit
}
