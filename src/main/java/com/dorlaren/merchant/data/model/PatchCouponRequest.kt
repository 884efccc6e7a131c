/*
 * Holds a partial coupon update as a serializable body; every field is nullable and defaults to
 * null, so a caller can set only the fields it changes.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatchCouponRequest(
    val code: String? = null,
    val discount_type: String? = null,
    val value: Int? = null,
    val minimum_order_minor: Int? = null,
    val max_discount_minor: Int? = null,
    val starts_at: String? = null,
    val ends_at: String? = null,
    val total_usage_limit: Int? = null,
    val per_customer_limit: Int? = null,
    val is_enabled: Boolean? = null,
    val reason: String? = null,
)
