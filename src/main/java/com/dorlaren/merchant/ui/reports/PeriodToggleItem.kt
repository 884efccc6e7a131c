/*
 * Returns a lazy-list item lambda that gives PeriodToggle only the selected period from the UI
 * state, with the selection callback passed straight through.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.ReportPeriod

internal fun PeriodToggleItem(
    uiState: ReportsUiState,
    onSelectPeriod: (ReportPeriod) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    PeriodToggle(uiState.period, onSelectPeriod)
}
