/*
 * Holds one store review decoded by kotlinx.serialization, with property names matching the
 * serialized keys exactly.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Missing text or reply keys decode as null, and any other missing key makes decoding fail.
 */
@Serializable
data class ReviewResponse(
    val id: String,
    val order_id: String,
    val store_id: String,
    val stars: Int,
    val text: String? = null,
    val author_display: String,
    val status: String,
    val reply: ReviewReplyResponse? = null,
    val created_at: String,
)
