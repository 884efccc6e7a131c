/*
 * Outcome of opening-hours validation: Valid, or one failure naming the weekday and, where known,
 * the bad time string or period index.
 */
package com.dorlaren.merchant.data.model

sealed class OpeningHoursValidationResult {
    data object Valid : OpeningHoursValidationResult()
    data class InvalidTimeFormat(val weekday: Int, val time: String) : OpeningHoursValidationResult()
    data class ClosesBeforeOpens(val weekday: Int, val index: Int) : OpeningHoursValidationResult()
    data class TooManyPeriodsPerDay(val weekday: Int) : OpeningHoursValidationResult()
    data class PeriodsOverlap(val weekday: Int) : OpeningHoursValidationResult()
}
