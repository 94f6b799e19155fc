package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Where the app's background work runs: blocking IO on background(), computation on Worker.
 */
object AppDispatchers {
    @JvmStatic
    fun background(): CoroutineDispatcher = Dispatchers.IO

    @JvmField
    val Worker: CoroutineDispatcher = Dispatchers.Default
}
