/*
 * Serializable review listing, where absent items or page fall back to an empty list and a default
 * ReviewPageInfo.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreReviewsListResponse(
    val items: List<ReviewResponse> = emptyList(),
    val page: ReviewPageInfo = ReviewPageInfo()
)
