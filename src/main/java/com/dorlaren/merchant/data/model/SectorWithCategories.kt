package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * One sector of the category list with its categories.
 */
@Serializable
data class SectorWithCategories(
    val name: String = "",
    val categories: List<CategoryItem> = emptyList(),
)
