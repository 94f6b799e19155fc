/*
 * Collects initializers in the order they are added and turns them into a ViewModelFactory, where
 * the last one for a class wins. build copies the list, so later additions never reach a factory
 * already built.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.ViewModelFactoryDsl
import kotlin.reflect.KClass

@ViewModelFactoryDsl
class ViewModelFactoryBuilder {
    val initializers = mutableListOf<Initializer<out ViewModel>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        initializers += Initializer(clazz.java, initializer)
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
