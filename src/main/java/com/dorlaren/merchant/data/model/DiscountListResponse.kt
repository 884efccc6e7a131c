/*
 * Serializable wrapper for discount responses; when items is absent from the input, it decodes as
 * an empty list.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscountListResponse(
    val items: List<DiscountResponse> = emptyList(),
)
