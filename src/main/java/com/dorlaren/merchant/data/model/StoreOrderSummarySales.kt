/*
 * Serializable sales total pairing the integer amount_minor with a currency string.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreOrderSummarySales(
    val amount_minor: Int,
    val currency: String,
)
