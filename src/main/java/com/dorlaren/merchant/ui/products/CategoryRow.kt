/*
 * Bundles a category with an integer product count into one immutable value.
 */
package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.data.model.CategoryItem

data class CategoryRow(
    val category: CategoryItem,
    val productCount: Int,
)
