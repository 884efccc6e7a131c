/*
 * Applies history filters to orders and sums revenue, counting only delivered or closed orders.
 */
package com.dorlaren.merchant.data.model

object OrderHistoryLogic {
    private val REVENUE_STATUSES = setOf("delivered", "closed")

    fun matches(order: OrderResponse, filters: OrderHistoryFilters): Boolean {
        // Trimming lets a whitespace-only query match every order; otherwise display number or
        // masked phone must contain it, ignoring case.
        val query = filters.query.trim()
        val queryMatches = query.isEmpty() ||
            order.display_number.contains(query, ignoreCase = true) ||
            order.customer_phone_masked?.contains(query, ignoreCase = true) == true
        val fulfilmentMatches =
            filters.fulfilmentMethod == null || order.fulfilment_method == filters.fulfilmentMethod
        val statusMatches = filters.finalStatus == null || order.status == filters.finalStatus
        // Orders without a delivery town fail whenever a town filter is set.
        val townMatches = filters.townId == null || order.delivery_town?.id == filters.townId
        return queryMatches && fulfilmentMatches && statusMatches && townMatches
    }

    fun filter(orders: List<OrderResponse>, filters: OrderHistoryFilters): List<OrderResponse> =
        orders.filter { matches(it, filters) }

    fun periodTotalMinor(orders: List<OrderResponse>): Long =
        orders.filter { it.status in REVENUE_STATUSES }.sumOf { it.total_minor.toLong() }
}
