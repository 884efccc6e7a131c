/*
 * Returns a lazy-list item lambda that passes the UI state and export callback unchanged to
 * ExportSection.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ExportSectionItem(
    uiState: ReportsUiState,
    onExport: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    ExportSection(uiState, onExport)
}
