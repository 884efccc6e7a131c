/*
 * Shows a filter chip whose selected state mirrors uiState.filter.noPriceOnly and whose tap calls
 * onToggleNoPriceFilter.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

internal class NoPriceFilterChip(
    private val uiState: ProductsUiState,
    private val onToggleNoPriceFilter: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The chip has no local state, so a tap only reports the toggle. The highlight flips once
        // a new uiState arrives. The minimum height follows the theme's touch size.
        FilterChip(
            selected = uiState.filter.noPriceOnly,
            onClick = onToggleNoPriceFilter,
            label = { Text(stringResource(R.string.merchant_products_filter_no_price)) },
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        )
    }
}
