/*
 * Describes one order as decoded from JSON by kotlinx.serialization, with each property name used
 * unchanged as its JSON key, so renaming a property changes the key it reads.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * Only id, display_number, status, fulfilment_method and created_at lack defaults, so a payload
 * missing any of them fails to decode; every other absent key takes the default shown, such as
 * zero amounts, empty lists, "merchant", "cash" or null.
 */
@Serializable
data class OrderResponse(
    val id: String,
    val display_number: String,
    val store_order_number: Int? = null,
    val status: String,
    val fulfilment_method: String,
    val fulfilled_by: String = "merchant",
    val items: List<OrderItemResponse> = emptyList(),
    val items_total_minor: Int = 0,
    val discount_minor: Int = 0,
    val coupon_minor: Int = 0,
    val delivery_fee_minor: Int = 0,
    val applied_minimum_minor: Int? = null,
    val total_minor: Int = 0,
    val payment_method: String = "cash",
    val customer_name: String? = null,
    val customer_phone_masked: String? = null,
    val delivery_coordinates: Coordinates? = null,
    val delivery_landmark: String? = null,
    val delivery_town: DeliveryTown? = null,
    val delivery_point_source: String? = null,
    val approximate_location_notice: String? = null,
    val note: String? = null,
    val created_at: String,
    val acceptance_deadline_at: String? = null,
    val objection_deadline_at: String? = null,
    val cancellation_reason_code: String? = null,
    val cancellation_reason: String? = null,
    val cancelled_by: String? = null,
    val allowed_transitions: List<String> = emptyList(),
    val available_cancellation_reasons: List<AvailableCancellationReason>? = null,
    val accepted_by: OrderAcceptedBy? = null
)
