package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

// Response fields use the snake_case wire names directly as property names.

@Serializable
data class DiscountResponse(
    val id: String,
    val store_id: String = "",
    val scope: String,
    val scope_ref: String? = null,
    val discount_type: String,
    val value: Int,
    val starts_at: String,
    val ends_at: String? = null,
    val funded_by: String = "merchant",
    val is_enabled: Boolean = true,
    val created_at: String = "",
    val updated_at: String = ""
)
