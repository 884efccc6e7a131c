/*
 * Serializable request body for a discount action, carrying an optional reason that defaults to
 * null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscountActionRequest(
    val reason: String? = null,
)
