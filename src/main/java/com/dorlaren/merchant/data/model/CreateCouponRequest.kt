/*
 * Describes a new coupon as a data class that kotlinx.serialization can encode and decode.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Code, discount_type, value, starts_at and ends_at must be supplied; the nullable limits and
 * reason default to null.
 */
@Serializable
data class CreateCouponRequest(
    val code: String,
    val discount_type: String,
    val value: Int,
    val minimum_order_minor: Int? = null,
    val max_discount_minor: Int? = null,
    val starts_at: String,
    val ends_at: String,
    val total_usage_limit: Int? = null,
    val per_customer_limit: Int? = null,
    val reason: String? = null
)
