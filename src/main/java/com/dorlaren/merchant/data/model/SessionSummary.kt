/*
 * Session record: only id is required; absent fields decode to null, empty strings or false.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionSummary(
    val id: String,
    val device_label: String? = null,
    val created_at: String = "",
    val last_seen_at: String = "",
    val is_current: Boolean = false,
)
