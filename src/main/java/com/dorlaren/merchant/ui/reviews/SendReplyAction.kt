/*
 * Zero-argument send action for callers expecting () -> Unit; it calls onSendReply with this
 * review's id.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class SendReplyAction(
    val onSendReply: (String) -> Unit,
    val review: ReviewResponse,
) : () -> Unit {
    override fun invoke() {
        onSendReply(review.id)
    }
}
