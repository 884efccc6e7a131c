/*
 * Decodes one report filed against a review, linked to it by review_id.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Missing note or decided_at keys decode as null.
 */
@Serializable
data class ReviewReportResponse(
    val id: String,
    val review_id: String,
    val status: String,
    val reason: String,
    val note: String? = null,
    val created_at: String,
    val decided_at: String? = null,
)
