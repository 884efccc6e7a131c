/*
 * Immutable filter criteria for the product list; each default value means that filter is off.
 */
package com.dorlaren.merchant.data.model

data class ProductListFilterState(
    val query: String = "",
    val categoryId: String? = null,
    val unavailableOnly: Boolean = false,
    val noImageOnly: Boolean = false,
    val noPriceOnly: Boolean = false,
) {
    /**
     * A whitespace-only query leaves this false, because isNotBlank ignores whitespace.
     */
    val isActive: Boolean
        get() = query.isNotBlank() ||
            categoryId != null ||
            unavailableOnly ||
            noImageOnly ||
            noPriceOnly
}
