/*
 * Upcast a mutable flow, LiveData or list to its read-only type; the same instance is returned, so
 * later changes stay visible.
 */
package readonly

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

fun <T> MutableStateFlow<T>.asReadOnlyStateFlow(): StateFlow<T> = this
fun <T> MutableLiveData<T>.asReadOnlyLiveData(): LiveData<T> = this
fun <T> MutableList<T>.asReadOnlyList(): List<T> = this
