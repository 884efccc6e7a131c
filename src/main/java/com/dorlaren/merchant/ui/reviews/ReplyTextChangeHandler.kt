/*
 * Turns the (reviewId, text) reply callback into a text-only handler by fixing review.id as the
 * first argument.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class ReplyTextChangeHandler(
    val onReplyTextChange: (String, String) -> Unit,
    val review: ReviewResponse,
) : (String) -> Unit {
    override fun invoke(value: String) {
        onReplyTextChange(review.id, value)
    }
}
