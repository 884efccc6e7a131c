package com.dorlaren.merchant.data.model

/** One row in the product variant editor. */
data class VariantRowState(
    val id: String? = null,
    val attributeValues: Map<String, String> = emptyMap(),
    val priceInput: String = "",
    val compareAtInput: String = "",
    val isAvailable: Boolean = true,
    val isDefault: Boolean = false
)
