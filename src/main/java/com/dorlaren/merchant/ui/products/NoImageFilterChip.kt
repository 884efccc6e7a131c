/*
 * Shows a filter chip whose selected state mirrors uiState.filter.noImageOnly and whose tap calls
 * onToggleNoImageFilter.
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

internal class NoImageFilterChip(
    private val uiState: ProductsUiState,
    private val onToggleNoImageFilter: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The chip keeps no state of its own, so its look changes only after the caller updates
        // uiState and recomposes. heightIn keeps it at least the theme's touch size tall.
        FilterChip(
            selected = uiState.filter.noImageOnly,
            onClick = onToggleNoImageFilter,
            label = { Text(stringResource(R.string.merchant_products_filter_no_image)) },
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        )
    }
}
