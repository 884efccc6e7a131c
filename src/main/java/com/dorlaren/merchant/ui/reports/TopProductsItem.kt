/*
 * Returns a lazy-list item lambda that renders TopProductsCard with only the report's top_products
 * list.
 */
package com.dorlaren.merchant.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.StoreReportResponse

internal fun TopProductsItem(report: StoreReportResponse): @Composable LazyItemScope.() -> Unit = {
    TopProductsCard(report.top_products)
}
