package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize

internal class ProductsSearchAndFiltersNoPriceItem(
    private val uiState: ProductsUiState,
    private val onToggleNoPriceFilter: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The chip shows noPriceOnly from uiState; a tap only calls the toggle, so it redraws
        // after state updates. Height never drops below touch size.
        FilterChip(
            selected = uiState.filter.noPriceOnly,
            onClick = onToggleNoPriceFilter,
            label = productsScreenLambda16,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        )
    }
}
