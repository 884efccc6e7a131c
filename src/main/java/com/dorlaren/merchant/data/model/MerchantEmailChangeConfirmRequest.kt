/*
 * Holds a new email, code and request id; serialized keys match these snake_case names.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MerchantEmailChangeConfirmRequest(
    val new_email: String,
    val code: String,
    val request_id: String,
)
