package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

// DTOs for the merchant order endpoints. Field names match the wire keys exactly
// (snake_case/camelCase as sent), so Json needs no naming strategy.

/** A replacement entry in an objection amendment. */
@Serializable
data class ReplacementSummary(
    val out_of_stock_item_id: String,
    val replacement_offer_item_id: String? = null,
    val replacement_catalog_item_id: String? = null,
)

/** An active cancel/objection window plus amendments (camelCase on the wire). */
@Serializable
data class MerchantOperationalSummary(
    val cancelWindowEndsAtMillis: Long? = null,
    val cancellationReason: String? = null,
    val objectionWindowEndsAtMillis: Long? = null,
    val objectionReason: String? = null,
    val replacementSummaries: List<ReplacementSummary> = emptyList(),
    val amendmentReasonCode: String? = null,
)

/** A compact merchant order. */
@Serializable
data class MerchantOrderSummary(
    val order_id: String,
    val display_number: String,
    val status: String,
    val fulfilment_type: String,
    val customer_name: String? = null,
    val customer_phone: String? = null,
    val customer_address_label: String? = null,
    val customer_address_formatted: String? = null,
    val customer_default_lang: String? = null,
    val placed_at: String? = null,
    val guid: String? = null,
    val merchant_operational_summary: MerchantOperationalSummary? = null,
)

/** One order line with its customisation snapshot. */
@Serializable
data class OrderItem(
    val order_item_id: String,
    val name: TranslatedText,
    val quantity: Int,
    val line_total_minor: Int = 0,
    val selected_options: List<OrderItemSelectedOption> = emptyList(),
    val special_instructions: String? = null,
    val catalog_item_id: String? = null,
    val offer_item_id: String? = null,
    val price_source: String? = null,
    val compare_at_price_minor: Int? = null,
    val compare_at_currency: String? = null,
)

/** The full order detail. Per-order `allowed_transitions` drive which actions are drawn. */
@Serializable
data class MerchantOrderDetail(
    val order_id: String,
    val display_number: String,
    val status: String,
    val fulfilment_type: String,
    val payment_status: String,
    val pricing_type: String? = null,
    val placed_at: String? = null,
    val estimated_delivery_at: String? = null,
    val objection_deadline_at: String? = null,
    val guid: String? = null,
    val merchant_operational_summary: MerchantOperationalSummary? = null,
    val items: List<OrderItem> = emptyList(),
    val cart_allowed_transitions: List<String>? = null,
    val allowed_transitions: List<String> = emptyList(),
    val store_order_number: Int? = null,
)

/**
 * The fields an order card in the list needs. allowed_transitions is null when the
 * backend does not send it.
 */
@Serializable
data class MerchantOrderListItem(
    val order_id: String,
    val display_number: String,
    val status: String,
    val fulfilment_type: String,
    val customer_name: String? = null,
    val guid: String? = null,
    val merchant_operational_summary: MerchantOperationalSummary? = null,
    val items: List<OrderItem>? = null,
    val allowed_transitions: List<String>? = null,
)
