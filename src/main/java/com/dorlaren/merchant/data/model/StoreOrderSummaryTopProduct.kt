/*
 * Serializable top-product entry holding a product id, name and integer quantity.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreOrderSummaryTopProduct(
    val product_id: String,
    val name: String,
    val quantity: Int,
)
