/*
 * Holds one store report decoded from JSON: the period and currency, daily sales, total sales in
 * minor units, order outcomes and reviews.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; missing cancellation reasons, top products or average
 * acceptance time decode as empty or null, but any other missing key makes decoding fail.
 */
@Serializable
data class StoreReportResponse(
    val period_days: Int,
    val timezone: String,
    val currency: String,
    val from: String,
    val to: String,
    val daily_sales: List<StoreReportDailySales>,
    val total_sales_minor: Long,
    val orders_total: Int,
    val outcomes: List<StoreReportOutcomeCount>,
    val cancellation_reasons: List<StoreReportCancellationReason> = emptyList(),
    val average_acceptance_seconds: Int? = null,
    val top_products: List<StoreReportTopProduct> = emptyList(),
    val reviews: StoreReportReviews,
)
