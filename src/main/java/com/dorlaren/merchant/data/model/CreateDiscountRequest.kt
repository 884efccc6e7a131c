/*
 * Carries the fields of a discount-creation request; the nullable fields default to null, so
 * callers may omit them.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateDiscountRequest(
    val scope: String,
    val scope_ref: String? = null,
    val discount_type: String,
    val value: Int,
    val starts_at: String,
    val ends_at: String? = null,
    val reason: String? = null
)
