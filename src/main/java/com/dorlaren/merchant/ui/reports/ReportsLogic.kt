package com.dorlaren.merchant.ui.reports

import androidx.annotation.StringRes
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.StoreReportDailySales
import com.dorlaren.merchant.data.model.StoreReportResponse
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Pure presentation math for the reports screen.
 */
object ReportsLogic {

    /**
     * Bar heights relative to the busiest day in the period. A day that did sell anything
     * keeps a minimum visible height so a quiet day is never hidden next to a record day.
     */
    fun barFractions(days: List<StoreReportDailySales>): List<Float> {
        val max = days.maxOfOrNull { it.amount_minor } ?: 0L
        // With no days, or no positive amount, every bar is 0, which also avoids dividing by zero.
        if (max <= 0L) return days.map { 0f }
        // Amounts 1000 and 10 give 1.0 and 0.04, because 0.01 is raised to the minimum.
        return days.map { day ->
            if (day.amount_minor <= 0L) 0f
            else (day.amount_minor.toFloat() / max).coerceAtLeast(MIN_VISIBLE_BAR_FRACTION)
        }
    }

    /** The busiest day that actually had sales, or null when nothing sold this period. */
    fun peakDay(days: List<StoreReportDailySales>): StoreReportDailySales? =
        days.filter { it.amount_minor > 0L }.maxWithOrNull(compareBy({ it.amount_minor }, { it.date }))

    /**
     * Input that is not an ISO yyyy-MM-dd date is shown unchanged.
     */
    fun dayLabel(date: String): String =
        runCatching { LocalDate.parse(date).format(dayLabelFormat) }.getOrDefault(date)

    /** True when the period has any orders, sales or reviews. */
    fun hasActivity(report: StoreReportResponse): Boolean =
        report.orders_total > 0 || report.total_sales_minor > 0L || report.reviews.count > 0

    /**
     * Unknown outcome codes fall back to the generic label instead of failing.
     */
    @StringRes
    fun outcomeLabelRes(outcome: String): Int = when (outcome) {
        "delivered" -> R.string.merchant_status_delivered
        "cancelled_by_customer" -> R.string.merchant_status_cancelled_by_customer
        "cancelled_by_merchant" -> R.string.merchant_status_cancelled_by_merchant
        "cancelled_by_platform" -> R.string.merchant_reports_outcome_cancelled_by_platform
        "expired_no_response" -> R.string.merchant_status_expired_no_response
        "objected" -> R.string.merchant_status_objected
        "in_progress" -> R.string.merchant_reports_outcome_in_progress
        else -> R.string.merchant_reports_outcome_other
    }

    /**
     * Negative input counts as zero. Seconds are dropped once the span reaches an hour, so 3725
     * gives HoursAndMinutes(1, 2) and 59 gives Seconds(59).
     */
    fun durationOf(totalSeconds: Int): ReportDuration {
        val safeSeconds = totalSeconds.coerceAtLeast(0)
        // Under a minute is shown as seconds only, including zero.
        if (safeSeconds < SECONDS_PER_MINUTE) {
            return ReportDuration.Seconds(safeSeconds)
        }
        val totalMinutes = safeSeconds / SECONDS_PER_MINUTE
        val remainingSeconds = safeSeconds % SECONDS_PER_MINUTE
        if (totalMinutes < MINUTES_PER_HOUR) {
            return if (remainingSeconds == 0) {
                ReportDuration.Minutes(totalMinutes)
            } else {
                ReportDuration.MinutesAndSeconds(totalMinutes, remainingSeconds)
            }
        }
        val totalHours = totalMinutes / MINUTES_PER_HOUR
        val remainingMinutes = totalMinutes % MINUTES_PER_HOUR
        return if (remainingMinutes == 0) {
            ReportDuration.Hours(totalHours)
        } else {
            ReportDuration.HoursAndMinutes(totalHours, remainingMinutes)
        }
    }

    fun averageStarsText(average: Double): String = averageFormat.format(average)

    // Always one decimal with a dot, e.g. "3.6".
    private val averageFormat = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))

    /**
     * Two-digit day, then two-digit month, with no year.
     */
    private val dayLabelFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM", Locale.US)

    private const val SECONDS_PER_MINUTE = 60
    private const val MINUTES_PER_HOUR = 60

    /**
     * Smallest bar height a day with sales is drawn at, as a fraction of the busiest day.
     */
    const val MIN_VISIBLE_BAR_FRACTION = 0.04f
}
