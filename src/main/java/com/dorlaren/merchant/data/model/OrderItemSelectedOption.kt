package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/** A customer-chosen option line, display-only. */
@Serializable
data class OrderItemSelectedOption(
    val option_id: String? = null,
    val name: TranslatedText? = null,
    val price_delta_minor: Int = 0,
)
