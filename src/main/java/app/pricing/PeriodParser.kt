package app.pricing

import java.time.Period
import java.time.format.DateTimeParseException

/**
 * Reads a store billing period (ISO 8601, such as "P3D", "P1W", "P1M" or "P1Y") as a number of
 * days: a month counts 30 days and a year 365. Anything else gives 0.
 */
object PeriodParser {

    @JvmStatic
    fun parseDays(period: String?): Int {
        if (period.isNullOrEmpty()) return 0
        return try {
            val p = Period.parse(period)
            p.years * 365 + p.months * 30 + p.days
        } catch (e: DateTimeParseException) {
            0
        }
    }
}
