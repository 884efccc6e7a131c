/*
 * Decodes one review reply, with fields named exactly as the serialized keys.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReviewReplyResponse(
    val id: String,
    val text: String,
    val author_role: String,
    val created_at: String,
)
