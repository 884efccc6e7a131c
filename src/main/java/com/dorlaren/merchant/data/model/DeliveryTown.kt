/*
 * Serializable id-name pair; both fields are required, so decoding fails without either.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryTown(
    val id: String,
    val name: String,
)
