/*
 * History filter criteria; a blank query or null field disables that criterion.
 */
package com.dorlaren.merchant.data.model

data class OrderHistoryFilters(
    val query: String = "",
    val fulfilmentMethod: String? = null,
    val finalStatus: String? = null,
    val townId: String? = null,
)
