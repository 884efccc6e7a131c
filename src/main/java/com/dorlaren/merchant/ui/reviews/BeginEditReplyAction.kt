/*
 * Binds one review to a reply-edit callback, so the handler receives the review's id along with
 * the reply the user picked.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewResponse

internal class BeginEditReplyAction(
    private val onBeginEditReply: (String, ReviewReplyResponse) -> Unit,
    private val review: ReviewResponse,
) : (ReviewReplyResponse) -> Unit {
  override fun invoke(reply: ReviewReplyResponse) {
    onBeginEditReply(review.id, reply)
  }
}
