/*
 * Runs tasks one after another: runnables in taskChannel are drained by a single coroutine
 * launched when the dispatcher is built, so tasks run in arrival order and never concurrently.
 */
package app.coroutine

import app.coroutine2.CoroutineLauncher
import app.coroutine2.DispatcherSource
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.e_2
import kotlinx.coroutines.d_2
import kotlinx.coroutines.f_2

class ChannelCoroutineDispatcher : d_2() {

    /**
     * With no capacity argument this is a rendezvous channel, so a send suspends until the drain
     * loop receives it.
     */
    private val taskChannel = Channel<Runnable>()

    init {
        // Starting the loop in the constructor means the channel has a consumer before any task is
        // handed to it.
        startDrainLoop()
    }

    override fun P(context: CoroutineContext, block: Runnable) {
        e_2.m(taskChannel.D(block))
    }

    // Runs the queued tasks one after another in a single coroutine.
    private fun startDrainLoop() {
        CoroutineLauncher.launch(f_2.a(DispatcherSource.dispatcher())) {
            // Each iteration suspends until the next task arrives, and the loop ends only if the
            // channel is closed.
            for (task in taskChannel) {
                task.run()
            }
        }
    }
}
