/*
 * Provides a DSL over ViewModelFactoryBuilder. initializer keys each lambda by its reified
 * ViewModel type, and viewModelFactory runs the block on a fresh builder and then builds it.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

inline fun <reified VM : ViewModel> ViewModelFactoryBuilder.initializer(
    noinline initializer: CreationExtras.() -> VM
) {
    addInitializer(VM::class, initializer)
}

inline fun viewModelFactory(builder: ViewModelFactoryBuilder.() -> Unit): ViewModelProvider.Factory {
    return ViewModelFactoryBuilder().apply(builder).build()
}
