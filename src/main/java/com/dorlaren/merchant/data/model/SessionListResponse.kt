/*
 * Wraps a list of session summaries; absent items decode as empty.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionListResponse(
    val items: List<SessionSummary> = emptyList(),
)
