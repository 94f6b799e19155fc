package review

/**
 * No-op used as the default cancellation callback of [await].
 */
internal object ReviewFlowEmptyCallback : () -> Unit {
    /**
     * Does nothing, so cancelling the coroutine only abandons the wait.
     */
    override fun invoke() {

    }

}
