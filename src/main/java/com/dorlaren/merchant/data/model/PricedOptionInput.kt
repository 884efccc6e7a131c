/*
 * Serializable priced option; the snake_case property names are the encoded keys, and absent
 * fields take their defaults.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PricedOptionInput(
    val option_key: String? = null,
    val merchant_value: String? = null,
    val extra_amount_minor: Int = 0,
    val is_available: Boolean = true,
)
