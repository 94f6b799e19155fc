/*
 * Builds a ViewModel by finding the requested class among the registered initializers and running
 * the matching lambda with the given CreationExtras. A class with no initializer throws
 * IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(
    vararg val initializers: Initializer<out ViewModel>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null

        // The last initializer registered for the class wins
        for (initializer in initializers) {
            // Every matching initializer runs, so earlier duplicates build instances that are
            // discarded.
            if (initializer.clazz == modelClass) {
                val vm = initializer.initializer(extras)
                viewModel = vm as? T
            }
        }
        if (viewModel != null) {
            return viewModel
        }

        throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
