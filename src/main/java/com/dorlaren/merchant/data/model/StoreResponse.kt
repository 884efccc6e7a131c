/*
 * Serializable store record, whose optional pause_reason and expected_return_at fields fall back
 * to null when absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreResponse(
    val id: String,
    val status: String,
    val pause_reason: String? = null,
    val expected_return_at: String? = null
)
