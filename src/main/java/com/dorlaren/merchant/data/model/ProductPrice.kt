/*
 * Serializable price data in integer minor units; every amount is nullable, so an amount whose
 * JSON key is absent decodes as null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductPrice(
    @SerialName("amount_minor") val amount_minor: Int? = null,
    @SerialName("compare_at_minor") val compare_at_minor: Int? = null,
    @SerialName("discounted_amount_minor") val discounted_amount_minor: Int? = null,
    @SerialName("currency") val currency: String = "",
    @SerialName("tax_included") val tax_included: Boolean = false
)
