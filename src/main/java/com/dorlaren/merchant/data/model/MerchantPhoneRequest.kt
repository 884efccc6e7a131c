/*
 * Wraps a single phone string in a serializable request body.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MerchantPhoneRequest(
    val phone: String,
)
