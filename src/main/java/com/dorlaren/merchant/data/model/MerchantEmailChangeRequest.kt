/*
 * Wraps only the new email address in a serializable request body.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MerchantEmailChangeRequest(
    val new_email: String,
)
