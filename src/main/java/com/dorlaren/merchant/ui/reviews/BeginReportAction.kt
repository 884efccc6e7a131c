/*
 * Turns a tap on one review into a report-start call that carries only that review's id.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class BeginReportAction(
    private val onBeginReport: (String) -> Unit,
    private val review: ReviewResponse,
) : () -> Unit {
  override fun invoke() {
    onBeginReport(review.id)
  }
}
