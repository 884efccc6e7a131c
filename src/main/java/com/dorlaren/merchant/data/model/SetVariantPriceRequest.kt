package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * By default, null compare_at_minor and reason are left out when encoding.
 */
@Serializable
data class SetVariantPriceRequest(
    /**
     * amount_minor is kept as a raw JsonElement.
     */
    val amount_minor: JsonElement,
    val compare_at_minor: Int? = null,
    val reason: String? = null
)
