/*
 * Describes one complaint about an order as decoded by kotlinx.serialization, including its
 * status, outcome and message thread.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent; missing id, status, created_at or another undefaulted field
 * makes decoding fail.
 */
@Serializable
data class ComplaintResponse(
    val id: String,
    val order_id: String,
    val store_id: String,
    val opened_by_role: String,
    val category: String,
    val text: String? = null,
    val status: String,
    val awaited_role: String? = null,
    val awaiting_deadline_at: String? = null,
    val outcome: String? = null,
    val decision_summary: String? = null,
    val withdrawn: Boolean = false,
    val store_complaints_count_90d: Int? = null,
    val messages: List<ComplaintMessageResponse> = emptyList(),
    val created_at: String,
    val updated_at: String,
)
