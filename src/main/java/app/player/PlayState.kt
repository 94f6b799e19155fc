/*
 * Four singleton player states, each paired with a boolean property that tests for it.
 */
package app.player

sealed class PlayState {
    object Idle : PlayState()
    object Playing : PlayState()
    object Paused : PlayState()
    object Stopped : PlayState()
    val isIdle get() = this is Idle
    val isPlaying get() = this is Playing
    val isPaused get() = this is Paused
    val isStopped get() = this is Stopped
}
