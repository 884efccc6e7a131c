/*
 * Submits the report for one review by handing its id to the send callback.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class SendReportAction(
    private val onSendReport: (String) -> Unit,
    private val review: ReviewResponse,
) : () -> Unit {
  override fun invoke() {
    onSendReport(review.id)
  }
}
