/*
 * Checks a store's weekly opening periods and can copy one day's periods to every weekday, with
 * weekdays numbered 0..6 from Sunday. validatePeriods turns each time into minutes with
 * timeToMinutes and stops at the first bad time or reversed period. It then groups the periods by
 * weekday to check how many each day has and whether they overlap. It returns the first failure it
 * finds as an OpeningHoursValidationResult.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R

object OpeningHoursLogic {

    const val MAX_PERIODS_PER_DAY = 2
    val WEEKDAYS: List<Int> = (0..6).toList()

    /**
     * Any weekday outside 0..6 falls back to the Sunday label instead of failing.
     */
    fun weekdayStringRes(weekday: Int): Int = when (weekday) {
        0 -> R.string.merchant_day_sunday
        1 -> R.string.merchant_day_monday
        2 -> R.string.merchant_day_tuesday
        3 -> R.string.merchant_day_wednesday
        4 -> R.string.merchant_day_thursday
        5 -> R.string.merchant_day_friday
        6 -> R.string.merchant_day_saturday
        else -> R.string.merchant_day_sunday
    }

    /**
     * Returns minutes since midnight, e.g. "09:30" gives 9*60+30 = 570, and returns null unless
     * there are exactly two numeric parts within 0..23 and 0..59, so "09:30:00" is rejected.
     */
    fun timeToMinutes(time: String): Int? {
        // "24:00" is accepted as end of day
        return if (time == "24:00") {
            1440
        } else {
            val parts = time.split(":")
            if (parts.size != 2) return null
            val hours = parts[0].toIntOrNull() ?: return null
            val minutes = parts[1].toIntOrNull() ?: return null
            if (hours !in 0..23 || minutes !in 0..59) return null
            hours * 60 + minutes
        }
    }

    /**
     * Per-period errors are found in list order before any per-day check runs, so a bad time in
     * the last period wins over too many periods on an earlier day.
     */
    fun validatePeriods(periods: List<StoreOpeningPeriod>): OpeningHoursValidationResult {
        val byWeekday = mutableMapOf<Int, MutableList<IndexedPeriod>>()

        for ((index, period) in periods.withIndex()) {
            val opensMinutes = timeToMinutes(period.opens_at) ?: return OpeningHoursValidationResult.InvalidTimeFormat(
                period.weekday,
                period.opens_at,
            )
            val closesMinutes = timeToMinutes(period.closes_at) ?: return OpeningHoursValidationResult.InvalidTimeFormat(
                period.weekday,
                period.closes_at,
            )
            // Equal times are rejected as a zero-length period, e.g. "10:00"-"10:00" gives 600 >=
            // 600; "24:00" (1440) lets a period end at midnight.
            if (opensMinutes >= closesMinutes) {
                return OpeningHoursValidationResult.ClosesBeforeOpens(period.weekday, index)
            }
            byWeekday.getOrPut(period.weekday) { mutableListOf() }
                .add(IndexedPeriod(index, period.opens_at, period.closes_at, opensMinutes, closesMinutes))
        }

        for ((weekday, dayPeriods) in byWeekday) {
            if (dayPeriods.size > MAX_PERIODS_PER_DAY) {
                return OpeningHoursValidationResult.TooManyPeriodsPerDay(weekday)
            }
            // Only the two-period case needs an overlap test because more periods already returned
            // above; touching periods such as 08:00-12:00 and 12:00-18:00 pass since the
            // comparison is strict.
            if (dayPeriods.size == 2) {
                val sorted = dayPeriods.sortedBy { it.opensMinutes }
                if (sorted[0].closesMinutes > sorted[1].opensMinutes) {
                    return OpeningHoursValidationResult.PeriodsOverlap(weekday)
                }
            }
        }

        return OpeningHoursValidationResult.Valid
    }

    /**
     * Replaces the whole week: periods of other days are dropped, the result has seven times the
     * source day's count ordered by weekday, and an empty source day yields an empty list.
     */
    fun copyDayPeriodsToAllDays(sourceWeekday: Int, allPeriods: List<StoreOpeningPeriod>): List<StoreOpeningPeriod> {
        val sourcePeriods = allPeriods.filter { it.weekday == sourceWeekday }
        return buildList {
            for (weekday in WEEKDAYS) {
                for (source in sourcePeriods) {
                    add(
                        StoreOpeningPeriod(
                            weekday = weekday,
                            opens_at = source.opens_at,
                            closes_at = source.closes_at,
                        ),
                    )
                }
            }
        }
    }

    private data class IndexedPeriod(
        val index: Int,
        val opensAt: String,
        val closesAt: String,
        val opensMinutes: Int,
        val closesMinutes: Int,
    )
}
