/*
 * Adapts a no-argument cancel handler so it ends reply editing for this one review's id.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class CancelEditReplyAction(
    private val onCancelEditReply: (String) -> Unit,
    private val review: ReviewResponse,
) : () -> Unit {
  override fun invoke() {
    onCancelEditReply(review.id)
  }
}
