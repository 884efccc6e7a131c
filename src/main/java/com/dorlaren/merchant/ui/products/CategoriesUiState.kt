/*
 * Category screen state, starting as loading with no rows and no error.
 */
package com.dorlaren.merchant.ui.products

data class CategoriesUiState(
    val rows: List<CategoryRow> = emptyList(),
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val errorRes: Int? = null,
)
