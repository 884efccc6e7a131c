/*
 * Describes one decoded store section, where id is the only property the input must supply.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Omitted fields take their defaults, so a missing display_order becomes 1 and product_count
 * becomes 0.
 */
@Serializable
data class StoreSectionResponse(
    val id: String,
    val store_id: String = "",
    val name: TranslatedText = TranslatedText(),
    val names: TranslatedNameInput = TranslatedNameInput(""),
    val display_order: Int = 1,
    val product_count: Int = 0,
)
