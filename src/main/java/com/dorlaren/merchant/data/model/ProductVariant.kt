/*
 * Serializable product variant record where only id must appear in decoded input, while
 * combination, default flag, price and availability fall back to defaults.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductVariant(
    val id: String,
    val combination: List<VariantCombinationValue> = emptyList(),
    val is_default: Boolean = false,
    val price: ProductPrice = ProductPrice(),
    val availability: VariantAvailability = VariantAvailability()
)
