/*
 * Immutable snapshot of the products screen: loaded products and categories, the active filter,
 * loading and message fields, inline price editing, pending availability IDs and bulk selection.
 * The visible list is derived from products and filter rather than stored.
 */
package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.ProductListFilter
import com.dorlaren.merchant.data.model.ProductListFilterState
import com.dorlaren.merchant.data.model.ProductListItem

data class ProductsUiState(
    val products: List<ProductListItem> = emptyList(),
    val categories: List<CategoryItem> = emptyList(),
    val filter: ProductListFilterState = ProductListFilterState(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorRes: Int? = null,
    val successRes: Int? = null,
    val editingVariantId: String? = null,
    val editingPriceInput: String = "",
    val priceErrorRes: Int? = null,
    val isSavingPrice: Boolean = false,
    val pendingProductAvailabilityIds: Set<String> = emptySet(),
    val pendingVariantAvailabilityIds: Set<String> = emptySet(),
    val isSelectMode: Boolean = false,
    val selectedProductIds: Set<String> = emptySet(),
    val isBulkApplying: Boolean = false
) {
    /**
     * Has no backing field, so ProductListFilter.apply runs on every read. It is also left out of
     * equals, hashCode and copy because it is not a constructor property.
     */
    val filteredProducts: List<ProductListItem>
        get() = ProductListFilter.apply(products, filter)
}
