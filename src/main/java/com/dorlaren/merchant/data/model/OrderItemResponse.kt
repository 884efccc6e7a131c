/*
 * Holds one order line item that kotlinx.serialization can read and write, with prices kept as
 * integer minor units.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Properties without a default must be present when decoding, while the others fall back to their
 * defaults if missing.
 */
@Serializable
data class OrderItemResponse(
    val id: String,
    val product_name: TranslatedText,
    val variant_description: String = "",
    val unit_price_minor: Int,
    val quantity_or_weight: Int,
    val selected_options: List<OrderItemSelectedOption> = emptyList(),
    val line_total_minor: Int,
    val note: String? = null
)
