/*
 * Serializable delivery pricing for one town, with money held as integer minor units.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Missing optional fields decode to null, and a missing is_active decodes to true.
 */
@Serializable
data class ServiceTownResponse(
    val town_id: String,
    val delivery_fee_minor: Int,
    val minimum_order_minor: Int? = null,
    val free_delivery_above_minor: Int? = null,
    val estimated_minutes: Int? = null,
    val is_active: Boolean = true
)
