/*
 * Tests OpeningHoursLogic. It parses "HH:MM" into minutes since midnight, validates a store's
 * opening periods and copies one day's periods to all seven weekdays. Validation returns an
 * OpeningHoursValidationResult that names the weekday of the period at fault. p builds a period
 * from a weekday number and two time strings.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class OpeningHoursLogicTest {
    private fun p(day: Int, opens: String, closes: String) = StoreOpeningPeriod(day, opens, closes)
    private fun validate(vararg periods: StoreOpeningPeriod) = OpeningHoursLogic.validatePeriods(periods.toList())

    @Test
    fun timesParseToMinutesWith2400AsEndOfDay() {
        // 9 × 60 + 30 = 570. 24:00 parses to 1440, but 24:30, a minute of 60 or a missing colon
        // each give null.
        assertEquals(570, OpeningHoursLogic.timeToMinutes("09:30"))
        assertEquals(1440, OpeningHoursLogic.timeToMinutes("24:00"))
        assertNull(OpeningHoursLogic.timeToMinutes("24:30"))
        assertNull(OpeningHoursLogic.timeToMinutes("12:60"))
        assertNull(OpeningHoursLogic.timeToMinutes("1200"))
    }

    @Test
    fun twoTouchingPeriodsADayAreValid() {
        // A period ending at 12:00 and another starting at 12:00 touch without overlapping, so
        // both fit on day 1.
        assertEquals(OpeningHoursValidationResult.Valid, validate(p(1, "09:00", "12:00"), p(1, "12:00", "24:00"), p(2, "08:00", "16:00")))
    }

    @Test
    fun badTimeIsReportedWithItsDay() {
        // 9am is not in HH:MM form; the result carries weekday 3 and the text as given.
        assertEquals(OpeningHoursValidationResult.InvalidTimeFormat(3, "9am"), validate(p(3, "9am", "12:00")))
    }

    @Test
    fun closingMustFollowOpening() {
        // Closing equal to opening fails. The numbers are 2 and 1 for the period on weekday 2 at
        // list position 1, and 0 and 0 for the only period, on weekday 0.
        assertEquals(OpeningHoursValidationResult.ClosesBeforeOpens(2, 1), validate(p(1, "09:00", "10:00"), p(2, "10:00", "10:00")))
        assertEquals(OpeningHoursValidationResult.ClosesBeforeOpens(0, 0), validate(p(0, "24:00", "24:00")))
    }

    @Test
    fun atMostTwoPeriodsPerDay() {
        // A third period on weekday 4 fails even though none of the three overlap.
        assertEquals(
            OpeningHoursValidationResult.TooManyPeriodsPerDay(4),
            validate(p(4, "06:00", "07:00"), p(4, "08:00", "09:00"), p(4, "10:00", "11:00")),
        )
    }

    @Test
    fun overlappingPeriodsAreRejectedWhateverTheirOrder() {
        // The later period is listed first and the overlap is still found.
        assertEquals(OpeningHoursValidationResult.PeriodsOverlap(5), validate(p(5, "13:00", "18:00"), p(5, "09:00", "14:00")))
    }

    @Test
    fun copyingADayReplacesEveryDay() {
        // Day 1's single period replaces day 3's too and is repeated for weekdays 0 to 6. Copying
        // from day 5, which has no periods, gives an empty list.
        val copied = OpeningHoursLogic.copyDayPeriodsToAllDays(1, listOf(p(1, "09:00", "12:00"), p(3, "10:00", "11:00")))
        assertEquals((0..6).map { p(it, "09:00", "12:00") }, copied)
        assertEquals(emptyList<StoreOpeningPeriod>(), OpeningHoursLogic.copyDayPeriodsToAllDays(5, copied.filter { it.weekday != 5 }))
    }
}
