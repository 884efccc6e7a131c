/*
 * Holds constant test tag strings for the reports list, the sales bar and chart, and the export
 * button, progress and error.
 */
package com.dorlaren.merchant.ui.reports

object ReportsTestTags {
    const val LIST = "reports_list"
    const val SALES_BAR = "reports_sales_bar"
    const val SALES_CHART = "reports_sales_chart"
    const val EXPORT_BUTTON = "reports_export_button"
    const val EXPORT_PROGRESS = "reports_export_progress"
    const val EXPORT_ERROR = "reports_export_error"
}
