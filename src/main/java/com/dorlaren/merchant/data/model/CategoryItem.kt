/*
 * Serializable category record, with a locally set sector name.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; absent fields take defaults.
 */
@Serializable
data class CategoryItem(
    val id: String,
    val key: String = "",
    val name: String = "",
    val display_order: Int = 0,
    val image: ProductImage? = null,
    val store_count: Int? = null,
    @kotlinx.serialization.Transient val sector_name: String? = null  // set locally, not serialized
)
