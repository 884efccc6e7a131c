/*
 * Returns a lazy-list item lambda that renders OutcomesCard with the whole report once the list
 * composes it.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.StoreReportResponse

internal fun OutcomesCardItem(report: StoreReportResponse): @Composable LazyItemScope.() -> Unit = {
    OutcomesCard(report)
}
