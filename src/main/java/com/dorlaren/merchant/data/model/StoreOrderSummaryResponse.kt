/*
 * Serializable order summary for a store; top_product defaults to null, so decoding accepts JSON
 * that lacks that key.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreOrderSummaryResponse(
    val today_orders_count: Int,
    val week_sales: StoreOrderSummarySales,
    val top_product: StoreOrderSummaryTopProduct? = null,
    val week_window_days: Int,
    val top_product_window_days: Int
)
