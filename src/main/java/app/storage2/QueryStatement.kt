/*
 * Selection text with ? placeholders, plus the values bound to them in order.
 */
package app.storage2

data class QueryStatement(
    val selection: StringBuilder,
    val args: MutableList<String>
)
