/*
 * Renders a text button that passes true to onBulkSetAvailability to mark the selected products
 * available; the LazyItemScope receiver means it is called inside a lazy list item.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

@Composable
internal fun LazyItemScope.BulkAvailableButton(
    onBulkSetAvailability: (Boolean) -> Unit,
    uiState: ProductsUiState,
) {
    // Enabled only while at least one product is selected and no bulk apply is running, so an
    // empty selection or a second concurrent request cannot be started from here.
    TextButton(
        onClick = { onBulkSetAvailability(true) },
        enabled = uiState.selectedProductIds.isNotEmpty() && !uiState.isBulkApplying,
    ) { Text(stringResource(R.string.merchant_products_bulk_mark_available)) }
}
