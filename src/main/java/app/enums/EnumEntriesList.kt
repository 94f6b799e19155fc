package app.enums

import java.io.Serializable
import kotlin.SinceKotlin
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesSerializationProxy

/**
 * Read-only list over the given enum [entries]; membership and index lookups go by ordinal and identity.
 */
@SinceKotlin("1.8")
class EnumEntriesList<T : Enum<T>>(
    private val entries: Array<T>,
) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        // Rejects an index outside 0 until size before the array read.
        AbstractList.b(index, entries.size)
        return entries[index]
    }

    /**
     * An ordinal past lastIndex cannot belong to this array, so it is rejected before indexing.
     */
    override fun contains(element: T): Boolean {
        // Check by identity
        return element.ordinal.let { ordinal ->
            ordinal <= entries.lastIndex && entries[ordinal] === element
        }
    }

    override fun indexOf(element: T): Int {
        // Check by identity
        return element.ordinal.takeIf {
            it <= entries.lastIndex && entries[it] === element
        } ?: -1
    }

    /**
     * Entries are distinct, so the first index is also the last.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

    /**
     * Serializes as a proxy that holds the entries.
     */
    private fun writeReplace(): Any = EnumEntriesSerializationProxy(entries)
}
