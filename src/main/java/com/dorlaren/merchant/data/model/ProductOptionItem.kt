/*
 * Serializable product option whose extra_amount_minor defaults to 0 and is_available to true when
 * those keys are missing from the input.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductOptionItem(
    val id: String = "",
    val key: String = "",
    val label: String = "",
    val extra_amount_minor: Int = 0,
    val is_available: Boolean = true
)
