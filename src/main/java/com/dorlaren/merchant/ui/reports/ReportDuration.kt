package com.dorlaren.merchant.ui.reports

/**
 * Duration split into whole hours, minutes and seconds for display.
 */
sealed interface ReportDuration {
    /**
     * A zero remainder drops the smaller unit, so durationOf(120) gives Minutes(2).
     */
    data class Minutes(val minutes: Int) : ReportDuration
    data class MinutesAndSeconds(val minutes: Int, val seconds: Int) : ReportDuration
    data class Seconds(val seconds: Int) : ReportDuration
    data class Hours(val hours: Int) : ReportDuration
    data class HoursAndMinutes(val hours: Int, val minutes: Int) : ReportDuration
}
