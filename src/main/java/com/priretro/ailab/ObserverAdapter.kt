/*
 * Wraps a one-argument function as a LiveData Observer, passing each changed value straight to
 * that function.
 */
package com.priretro.ailab

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two adapters over the same function are equal, so removing an observer by an equivalent
     * wrapper works.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>) &&
                (other is FunctionAdapter) &&
                functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
