/*
 * Serializable request body holding only the reply's text string.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateReviewReplyRequest(
    val text: String
)
