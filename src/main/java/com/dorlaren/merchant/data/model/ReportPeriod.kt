/*
 * Enumerates report periods, each pairing a day count with a label string resource.
 */
package com.dorlaren.merchant.data.model

import androidx.annotation.StringRes
import com.dorlaren.merchant.R

enum class ReportPeriod(val days: Int, @StringRes val labelRes: Int) {
    WEEK(days = 7, labelRes = R.string.merchant_reports_period_week),
    /**
     * MONTH is a flat 30 days, not a calendar month length.
     */
    MONTH(days = 30, labelRes = R.string.merchant_reports_period_month),
}
