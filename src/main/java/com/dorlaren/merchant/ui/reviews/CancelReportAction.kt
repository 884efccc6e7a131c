/*
 * Closes the report flow for one review by passing its id to the shared handler.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class CancelReportAction(
    private val onCancelReport: (String) -> Unit,
    private val review: ReviewResponse,
) : () -> Unit {
  override fun invoke() {
    onCancelReport(review.id)
  }
}
