/*
 * Splits report responses into the review ids whose newest report is pending and those whose
 * newest report is kept.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewReportResponse

data class ReviewReportMarks(
    val pending: Set<String> = emptySet(),
    val kept: Set<String> = emptySet(),
) {
    companion object {
        /**
         * A review whose newest report has any other status is in neither set, even if an older
         * report was pending.
         */
        fun from(newestFirst: List<ReviewReportResponse>): ReviewReportMarks {
            // The input is newest first, so first-seen-wins keeps the newest
            // report for each review.
            val unique = newestFirst.distinctBy { it.review_id }
            return ReviewReportMarks(
                pending = unique.filter { it.status == REPORT_STATUS_PENDING }.map { it.review_id }.toSet(),
                kept = unique.filter { it.status == REPORT_STATUS_KEPT }.map { it.review_id }.toSet(),
            )
        }
    }
}
