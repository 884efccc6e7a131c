/*
 * Serializable request body with a required reason and an optional note that defaults to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateReviewReportRequest(
    val reason: String,
    val note: String? = null
)
