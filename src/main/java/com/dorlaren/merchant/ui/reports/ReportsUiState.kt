/*
 * Immutable state for the reports screen: the selected period (week by default), loading and
 * export flags, the loaded report, error details and any exported file.
 */
package com.dorlaren.merchant.ui.reports

import com.dorlaren.merchant.data.model.ReportPeriod
import com.dorlaren.merchant.data.model.StoreReportResponse
import java.io.File

data class ReportsUiState(
    val period: ReportPeriod = ReportPeriod.WEEK,
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val report: StoreReportResponse? = null,
    val errorRes: Int? = null,
    val errorMessage: String? = null,
    val isExporting: Boolean = false,
    val exportedFile: File? = null,
    val exportError: ExportError? = null
)
