/*
 * Supplies the same fixed fragment instance each time it is invoked.
 */
package com.priretro.ailab.creation.child

import androidx.fragment.app.Fragment

internal class FragmentProducer<T: Fragment>(private val fragment: T) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
