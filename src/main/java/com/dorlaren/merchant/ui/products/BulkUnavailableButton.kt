/*
 * Renders a text button that passes false to onBulkSetAvailability to mark the selected products
 * unavailable; the LazyItemScope receiver means it is called inside a lazy list item.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

@Composable
internal fun LazyItemScope.BulkUnavailableButton(
    onBulkSetAvailability: (Boolean) -> Unit,
    uiState: ProductsUiState,
) {
    // Uses the same enabled rule as the available button: a non-empty selection and no bulk apply
    // in progress, which keeps the two bulk actions disabled together.
    TextButton(
        onClick = { onBulkSetAvailability(false) },
        enabled = uiState.selectedProductIds.isNotEmpty() && !uiState.isBulkApplying,
    ) { Text(stringResource(R.string.merchant_products_bulk_mark_unavailable)) }
}
