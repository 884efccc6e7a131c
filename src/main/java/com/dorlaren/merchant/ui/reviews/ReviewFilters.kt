/*
 * Keeps only the reviews that match a ReviewFilter, then sorts them newest first by parsed
 * created_at. A review whose created_at does not parse is given Instant.MIN, so it sorts to the
 * end.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse
import java.time.Instant

internal object ReviewFilters {
    private const val LOW_REVIEW_MAX_STARS = 2

    fun apply(reviews: List<ReviewResponse>, filter: ReviewFilter): List<ReviewResponse> {
        return reviews
            .filter {
                when (filter) {
                    ReviewFilter.NEWEST -> true
                    ReviewFilter.UNANSWERED -> it.reply == null
                    // With a maximum of 2, LOW keeps only 1- and 2-star reviews.
                    ReviewFilter.LOW -> it.stars <= LOW_REVIEW_MAX_STARS
                }
            }
            .sortedByDescending { review ->
                runCatching { Instant.parse(review.created_at) }.getOrDefault(Instant.MIN)
            }
    }
}
