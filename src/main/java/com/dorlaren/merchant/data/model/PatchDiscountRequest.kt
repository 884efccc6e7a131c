package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

// All fields are optional; null fields are left out of the encoded body
// unless the encoder is configured to encode default values.
@Serializable
data class PatchDiscountRequest(
    val scope: String? = null,
    val scope_ref: String? = null,
    val discount_type: String? = null,
    val value: Int? = null,
    val starts_at: String? = null,
    val ends_at: String? = null,
    val is_enabled: Boolean? = null,
    val reason: String? = null
)
