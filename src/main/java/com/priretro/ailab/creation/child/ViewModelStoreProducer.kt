/*
 * Resolves the owner lazily through the given producer on every call and returns that owner's
 * ViewModelStore.
 */
package com.priretro.ailab.creation.child

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer<T: ViewModelStoreOwner>(
    private val ownerProducer: () -> T
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
