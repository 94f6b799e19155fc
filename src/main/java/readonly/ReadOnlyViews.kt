package readonly

import androidx.lifecycle.l0_2
import androidx.lifecycle.q0_2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Returns the same instance typed read-only; a cast back still allows mutation.
 */
fun <T> MutableStateFlow<T>.asReadOnlyStateFlow(): StateFlow<T> = this
fun <T> q0_2<T>.asReadOnlyLiveData(): l0_2<T> = this
fun <T> MutableList<T>.asReadOnlyList(): List<T> = this
