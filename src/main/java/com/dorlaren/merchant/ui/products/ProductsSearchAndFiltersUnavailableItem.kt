package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize

internal class ProductsSearchAndFiltersUnavailableItem(
    private val uiState: ProductsUiState,
    private val onToggleUnavailableFilter: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Selection follows uiState only; tapping calls the toggle, and the chip changes when new
        // state arrives. Minimum height keeps a touch-sized target.
        FilterChip(
            selected = uiState.filter.unavailableOnly,
            onClick = onToggleUnavailableFilter,
            label = productsScreenLambda14,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        )
    }
}
