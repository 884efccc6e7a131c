/*
 * Serializable option group keyed by field_key. Options default to an empty list when absent.
 */
package com.dorlaren.merchant.data.model

@kotlinx.serialization.Serializable
data class OptionGroupInput(
    val field_key: String,
    val options: List<PricedOptionInput> = emptyList(),
)
