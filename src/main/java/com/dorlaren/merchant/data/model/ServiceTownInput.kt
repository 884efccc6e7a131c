/*
 * Serializable delivery settings for one town: integer minor-unit fees, nullable optional limits,
 * and active unless stated otherwise.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTownInput(
    val town_id: String,
    val delivery_fee_minor: Int,
    val minimum_order_minor: Int? = null,
    val free_delivery_above_minor: Int? = null,
    val estimated_minutes: Int? = null,
    val is_active: Boolean = true,
)
