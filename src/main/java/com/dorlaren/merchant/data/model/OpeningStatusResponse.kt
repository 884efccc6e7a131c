/*
 * Serializable opening status. Absent fields decode as closed, with a null next-opening time and a
 * null reason.
 */
package com.dorlaren.merchant.data.model

@kotlinx.serialization.Serializable
data class OpeningStatusResponse(
    val is_open_now: Boolean = false,
    val next_opens_at: String? = null,
    val exception_reason: String? = null,
)
