/*
 * Holds one coupon decoded by kotlinx.serialization, with snake_case property names matching the
 * JSON keys.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Properties without defaults must be present in the input or decoding fails; absent properties
 * take their defaults.
 */
@Serializable
data class CouponResponse(
    val id: String,
    val store_id: String = "",
    val code: String,
    val discount_type: String,
    val value: Int,
    val minimum_order_minor: Int? = null,
    val max_discount_minor: Int? = null,
    val starts_at: String,
    val ends_at: String,
    val total_usage_limit: Int? = null,
    val per_customer_limit: Int? = null,
    val funded_by: String = "merchant",
    val is_enabled: Boolean = true,
    val created_at: String = "",
    val updated_at: String = ""
)
