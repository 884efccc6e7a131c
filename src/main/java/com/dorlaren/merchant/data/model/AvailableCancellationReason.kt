/*
 * Deserializable cancellation reason; disclosure defaults to null when the field is missing.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AvailableCancellationReason(
    val code: String,
    val label: String,
    val counts_against_customer: Boolean,
    val disclosure: String? = null
)
