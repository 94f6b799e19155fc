/*
 * Wraps a plain function as a LiveData Observer whose equality and hash code follow the wrapped
 * function, so two wrappers around the same function compare equal.
 */
package com.priretro.ailab.creation.child

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T : Any?>(private val function: (t: T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && (getFunctionDelegate() == other.functionDelegate)
    }


    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
