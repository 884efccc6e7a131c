/*
 * Narrows a product list in memory to the items that pass every active filter in a
 * ProductListFilterState. Each check returns true when its filter is off, so an inactive filter
 * never removes anything.
 */
package com.dorlaren.merchant.data.model

object ProductListFilter {

    /**
     * The checks are combined with AND, and the input order is kept.
     */
    fun apply(products: List<ProductListItem>, filter: ProductListFilterState): List<ProductListItem> =
        products.filter { product ->
            matchesQuery(product, filter.query) &&
                matchesCategory(product, filter.categoryId) &&
                matchesUnavailable(product, filter.unavailableOnly) &&
                matchesNoImage(product, filter.noImageOnly) &&
                matchesNoPrice(product, filter.noPriceOnly)
        }

    /**
     * A blank query matches everything. Otherwise the trimmed query must appear in the name,
     * ignoring case, so " tea " matches "Green Tea".
     */
    private fun matchesQuery(product: ProductListItem, query: String): Boolean =
        query.isBlank() || product.name.value.contains(query.trim(), ignoreCase = true)

    /**
     * A null category id means no category filter.
     */
    private fun matchesCategory(product: ProductListItem, categoryId: String?): Boolean =
        categoryId == null || product.category_id == categoryId

    private fun matchesUnavailable(product: ProductListItem, unavailableOnly: Boolean): Boolean =
        !unavailableOnly || !product.availability.is_available

    private fun matchesNoImage(product: ProductListItem, noImageOnly: Boolean): Boolean =
        !noImageOnly || product.images.isEmpty()

    // A product counts as unpriced only when none of its variants has an amount.
    private fun matchesNoPrice(product: ProductListItem, noPriceOnly: Boolean): Boolean =
        !noPriceOnly || product.variants.all { it.price.amount_minor == null }
}
