/*
 * Shows a filter chip whose selected state mirrors uiState.filter.unavailableOnly and whose tap
 * calls onToggleUnavailableFilter.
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

internal class UnavailableFilterChip(
    private val uiState: ProductsUiState,
    private val onToggleUnavailableFilter: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Selection is read straight from uiState, so the highlight changes only after the caller
        // handles the toggle and recomposes. heightIn holds the chip to at least the theme's touch
        // height.
        FilterChip(
            selected = uiState.filter.unavailableOnly,
            onClick = onToggleUnavailableFilter,
            label = { Text(stringResource(R.string.merchant_products_filter_unavailable)) },
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        )
    }
}
