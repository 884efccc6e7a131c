/*
 * Serializable record of who accepted an order. A missing name decodes as an empty string.
 */
package com.dorlaren.merchant.data.model

@kotlinx.serialization.Serializable
data class OrderAcceptedBy(
    val name: String = "",
)
