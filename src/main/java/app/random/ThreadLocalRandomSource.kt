/*
 * Sends each random draw to ThreadLocalRandom.current(), fetched anew on every call, so each
 * calling thread uses its own generator.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.a_2

class ThreadLocalRandomSource : a_2() {
    /**
     * The upper bound is exclusive, and ThreadLocalRandom throws IllegalArgumentException for a
     * non-positive bound or an empty range.
     */
    override fun nextLong(until: Long): Long =
        ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    override fun a(): Random = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double =
        ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)
}
