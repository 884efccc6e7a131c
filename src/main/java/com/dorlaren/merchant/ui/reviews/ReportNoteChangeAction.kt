/*
 * Forwards each edit of the report note text, tagged with the id of the review it belongs to.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class ReportNoteChangeAction(
    private val onReportNoteChange: (String, String) -> Unit,
    private val review: ReviewResponse,
) : (String) -> Unit {
  override fun invoke(it: String) {
    onReportNoteChange(review.id, it)
  }
}
