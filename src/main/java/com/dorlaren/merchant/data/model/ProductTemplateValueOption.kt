/*
 * Serializable option record whose three text fields take their defaults when missing from decoded
 * input.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductTemplateValueOption(
    val id: String = "",
    val key: String = "",
    val label: String = ""
)
