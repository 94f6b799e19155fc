package app.coroutine2

/**
 * Checks whether this handler is an instance of [T].
 */
inline fun <reified T> ((Throwable) -> Unit).acceptsThrowable(): Boolean =
	this is T
