/*
 * Drives a SavedStateRegistry through its owner's lifecycle. register must run while the owner is
 * still INITIALIZED. performRestore registers first if needed and must run before the owner
 * reaches STARTED. saveState writes the registry into an outgoing bundle.
 */
package app.savedstate

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * 处理 [SavedStateRegistry] 在 Activity 的创建和销毁阶段的 Restore/Save 方法
 **/
class SavedStateRestarter(private val owner: SavedStateRegistryOwner) {

    /**
     * Set by register(), so performRestore skips a second registration.
     */
    private var restarted = false

    val registry: SavedStateRegistry = SavedStateRegistry()

    @MainThread
    fun register() {
        val lifecycle = owner.lifecycle
        // Checking first means a late call throws before anything is attached to the lifecycle.
        if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }
        lifecycle.c(androidx.savedstate.a_2(owner))
        registry.g(lifecycle)
        restarted = true
    }

    @MainThread
    fun performRestore(savedState: Bundle?) {
        if (!restarted) {
            register()
        }
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is ${lifecycle.currentState}")
        }
        registry.h(savedState)
    }

    @MainThread
    fun saveState(outBundle: Bundle) {
        registry.i(outBundle)
    }

    companion object {

        /**
         * Equivalent to calling the constructor directly.
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestarter = SavedStateRestarter(owner)
    }
}
