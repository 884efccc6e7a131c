/*
 * Serializable product list payload; a missing items field decodes to an empty list.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductListResponse(
    val items: List<ProductListItem> = emptyList(),
)
