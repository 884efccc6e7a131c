/*
 * Merges cached and network orders into one list, newest created_at first, with the network copy
 * winning whenever both share an id.
 */
package com.dorlaren.merchant.data.model

object OfflineCacheHelper {
    fun mergeOrders(localOrders: List<OrderResponse>, networkOrders: List<OrderResponse>): List<OrderResponse> {
        val networkMap = networkOrders.associateBy { it.id }
        val merged = networkOrders.toMutableList()
        for (localOrder in localOrders) {
            // Only local ids absent from the network result are appended.
            if (!networkMap.containsKey(localOrder.id)) {
                merged.add(localOrder)
            }
        }
        return merged.sortedByDescending { it.created_at }
    }
}
