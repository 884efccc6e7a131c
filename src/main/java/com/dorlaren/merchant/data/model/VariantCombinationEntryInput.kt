/*
 * Serializable entry where field_key is required, while option_key and merchant_value default to
 * null when absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VariantCombinationEntryInput(
    val field_key: String, val option_key: String? = null, val merchant_value: String? = null
)
