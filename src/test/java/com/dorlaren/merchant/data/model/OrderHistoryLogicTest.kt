/*
 * Tests OrderHistoryLogic. It filters past orders by free-text query, fulfilment method, final
 * status and town, and sums a period's takings. In the fixture, order 1 is delivered, with masked
 * phone 05***12 and town t1. Order 2 is a merchant-cancelled pickup with no phone or town. Order 3
 * is closed, in town t2. Each display number is D- plus the id.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class OrderHistoryLogicTest {
    private fun order(id: String, status: String = "delivered", method: String = "delivery", total: Int = 0, phone: String? = null, town: String? = null) =
        OrderResponse(
            id = id, display_number = "D-$id", status = status, fulfilment_method = method, total_minor = total,
            customer_phone_masked = phone, delivery_town = town?.let { DeliveryTown(it, it) }, created_at = "",
        )

    private val orders = listOf(
        order("1", phone = "05***12", town = "t1"),
        order("2", status = "cancelled_by_merchant", method = "pickup"),
        order("3", status = "closed", town = "t2"),
    )

    private fun ids(filters: OrderHistoryFilters) = OrderHistoryLogic.filter(orders, filters).map { it.id }

    /**
     * A query of only spaces matches every order, the same as no query.
     */
    @Test
    fun blankQueryMatchesAll() = assertEquals(listOf("1", "2", "3"), ids(OrderHistoryFilters(query = "  ")))

    @Test
    fun queryMatchesNumberOrMaskedPhone() {
        // d-2 matches D-2, so the number match ignores case; ***12 matches within the masked phone
        // 05***12.
        assertEquals(listOf("2"), ids(OrderHistoryFilters(query = "d-2")))
        assertEquals(listOf("1"), ids(OrderHistoryFilters(query = "***12")))
    }

    @Test
    fun filtersCombine() {
        assertEquals(listOf("2"), ids(OrderHistoryFilters(fulfilmentMethod = "pickup")))
        assertEquals(listOf("3"), ids(OrderHistoryFilters(finalStatus = "closed")))
        // Filters combine: t2 with delivery leaves order 3, while t2 with delivered leaves
        // nothing, since order 3 is closed.
        assertEquals(listOf("3"), ids(OrderHistoryFilters(townId = "t2", fulfilmentMethod = "delivery")))
        assertEquals(emptyList<String>(), ids(OrderHistoryFilters(townId = "t2", finalStatus = "delivered")))
    }

    @Test
    fun periodTotalCountsOnlyDeliveredOrClosedWithoutOverflow() {
        // Int.MAX_VALUE + 10 only fits in a Long; the cancelled 99 is left out of the total.
        val big = listOf(order("a", total = Int.MAX_VALUE), order("b", status = "closed", total = 10), order("c", status = "cancelled_by_customer", total = 99))
        assertEquals(Int.MAX_VALUE.toLong() + 10, OrderHistoryLogic.periodTotalMinor(big))
    }
}
