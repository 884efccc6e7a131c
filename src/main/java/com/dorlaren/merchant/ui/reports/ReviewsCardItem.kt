/*
 * Returns a lazy-list item lambda that renders ReviewsCard with the whole report when the list
 * composes it.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.StoreReportResponse

internal fun ReviewsCardItem(report: StoreReportResponse): @Composable LazyItemScope.() -> Unit = {
    ReviewsCard(report)
}
