/*
 * Serializable payload carrying a merchant phone number, which is null when absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MerchantPhoneResponse(
    val phone: String? = null,
)
