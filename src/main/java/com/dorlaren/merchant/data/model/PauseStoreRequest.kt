/*
 * Serializable request body for pausing a store, with every field defaulting to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PauseStoreRequest(
    val expected_return_at: String? = null,
    val pause_reason: String? = null,
    val reason: String? = null
)
