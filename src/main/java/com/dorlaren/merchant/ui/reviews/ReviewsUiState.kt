/*
 * Holds the state of a reviews screen, covering paged reviews with their cursor, the rating
 * summary, reply and report composers in String-keyed maps, report options and errors, with the
 * visible list derived from the chosen filter.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse
import java.time.ZoneId

/**
 * The defaults describe a first load in progress, with no reviews, cursor or pages yet, and the
 * timezone set to the device zone id.
 */
data class ReviewsUiState(
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val isLoadingMore: Boolean = false,
    val reviews: List<ReviewResponse> = emptyList(),
    val selectedFilter: ReviewFilter = ReviewFilter.NEWEST,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    val loadedPageCount: Int = 0,
    val ratingAverage: Double? = null,
    val ratingCount: Int = 0,
    val timezone: String = ZoneId.systemDefault().id,
    val orderDisplayNumbers: Map<String, String> = emptyMap(),
    val replyComposers: Map<String, ReviewReplyComposer> = emptyMap(),
    val canReport: Boolean = false,
    val pendingReportReviewIds: Set<String> = emptySet(),
    val keptReportReviewIds: Set<String> = emptySet(),
    val reportReasons: List<String> = emptyList(),
    val reportNoteMaxLength: Int = 0,
    val reportComposers: Map<String, ReviewReportComposer> = emptyMap(),
    val errorRes: Int? = null,
    val errorMessage: String? = null,
) {
    /**
     * This is declared in the body, so it is excluded from equals, hashCode and copy, and it is
     * recomputed through ReviewFilters.apply on every read.
     */
    val visibleReviews: List<ReviewResponse>
        get() = ReviewFilters.apply(reviews, selectedFilter)
}
