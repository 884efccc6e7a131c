/*
 * Returns a lazy-list item lambda that passes only the report's average_acceptance_seconds to
 * AcceptanceTimeCard when the list composes it.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.StoreReportResponse

internal fun AcceptanceTimeItem(report: StoreReportResponse): @Composable LazyItemScope.() -> Unit = {
    AcceptanceTimeCard(report.average_acceptance_seconds)
}
