/*
 * Passes the chosen report reason to the shared handler, paired with the id of the review being
 * reported.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class SelectReportReasonAction(
    private val onSelectReportReason: (String, String) -> Unit,
    private val review: ReviewResponse,
) : (String) -> Unit {
  override fun invoke(it: String) {
    onSelectReportReason(review.id, it)
  }
}
