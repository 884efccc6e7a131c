/*
 * Serializable combination entry whose four string fields each default to empty when absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VariantCombinationValue(
    val field_key: String = "",
    val label: String = "",
    val key: String = "",
    val value: String = "",
)
