/*
 * Serializable action request body carrying an optional reason that is null when omitted.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductActionRequest(
    val reason: String? = null,
)
