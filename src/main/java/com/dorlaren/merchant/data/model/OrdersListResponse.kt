package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/** Envelope wrapping the merchant order list. */
@Serializable
data class OrdersListResponse(val items: List<OrderResponse>)
