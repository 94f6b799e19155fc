/*
 * Outcome of a helper call; errMsg is empty whenever success is true.
 */
package app.storage2

data class Result(
    val success: Boolean,
    val errMsg: String
)
