/*
 * Serializable product entry pairing product_id and name with a quantity; all three fields are
 * required.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreReportTopProduct(
    val product_id: String,
    val name: String,
    val quantity: Int
)
