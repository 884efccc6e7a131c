/*
 * Serializable option group with min and max selection limits; absent fields decode to their
 * defaults, and max to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductOptionGroup(
    val field_key: String = "",
    val label: String = "",
    val required: Boolean = false,
    val min: Int = 0,
    val max: Int? = null,
    val options: List<ProductOptionItem> = emptyList(),
)
