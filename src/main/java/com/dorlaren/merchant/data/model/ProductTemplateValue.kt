/*
 * Serializable value of one template field; value_type defaults to "text", and value_text and
 * option default to null when omitted.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductTemplateValue(
    val field_key: String = "",
    val label: String = "",
    val value_type: String = "text",
    val value_text: String? = null,
    val option: ProductTemplateValueOption? = null
)
