/*
 * Returns a lazy-list item lambda that shows ReportsErrorState with a retry callback; the message
 * is errorMessage if set, otherwise the errorRes string, otherwise the default load-failed string.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

internal fun ReportsErrorItem(
    uiState: ReportsUiState,
    onRetry: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    val message = uiState.errorMessage
        ?: stringResource(uiState.errorRes ?: R.string.merchant_reports_load_failed)
    ReportsErrorState(message, onRetry)
}
