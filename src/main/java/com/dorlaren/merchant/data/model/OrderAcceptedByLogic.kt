/*
 * Returns the trimmed name of whoever accepted an order, or null when accepted_by is missing or
 * the name is blank, so "  " gives null.
 */
package com.dorlaren.merchant.data.model

internal object OrderAcceptedByLogic {

    fun nameOf(order: OrderResponse): String? {
        val name = order.accepted_by?.name?.trim().orEmpty()
        return name.ifEmpty { null }
    }
}
