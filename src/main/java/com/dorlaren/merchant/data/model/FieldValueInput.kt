/*
 * Serializable field value keyed by field_key; the three other properties default to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FieldValueInput(
    val field_key: String,
    val text: String? = null,
    val option_key: String? = null,
    val merchant_value: String? = null,
)
