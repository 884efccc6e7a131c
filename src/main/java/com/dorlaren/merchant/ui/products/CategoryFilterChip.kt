/*
 * Renders the category filter as a chip that opens a dropdown menu. The chip shows as selected
 * whenever uiState.filter.categoryId is non-null. The menu content comes from CategoryFilterMenu,
 * which receives the change callback and the state.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize

/** Category filter chip with its dropdown menu. */
internal class CategoryFilterChip(
    private val uiState: ProductsUiState,
    private val onCategoryFilterChange: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Remembered so the open flag survives recomposition and starts closed. The chip click
        // sets it true and dismissal sets it false. The same holder is passed to
        // CategoryFilterMenu.
        val categoryMenuExpanded = remember { mutableStateOf(false) }
        // DropdownMenu positions itself against its parent, so wrapping the chip and the menu in
        // one Box anchors the menu at the chip.
        Box(contentAlignment = Alignment.TopStart) {
            FilterChip(
                selected = uiState.filter.categoryId != null,
                onClick = { categoryMenuExpanded.value = true },
                label = { CategoryFilterLabel(uiState) },
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
            )
            DropdownMenu(
                expanded = categoryMenuExpanded.value,
                onDismissRequest = { categoryMenuExpanded.value = false },
            ) {
                CategoryFilterMenu(
                    onCategoryFilterChange = onCategoryFilterChange,
                    uiState = uiState,
                    categoryMenuExpanded = categoryMenuExpanded,
                )
            }
        }
    }
}
