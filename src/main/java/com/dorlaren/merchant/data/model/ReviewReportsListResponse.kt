/*
 * Deserialized page of review reports with report reasons and paging info; each field has a
 * default, so absent JSON keys still decode.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReviewReportsListResponse(
    val items: List<ReviewReportResponse> = emptyList(),
    val reasons: List<String> = emptyList(),
    val note_max_length: Int? = null,
    val page: ReviewPageInfo = ReviewPageInfo(),
)
