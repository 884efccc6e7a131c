package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class OpenOrderAction(
    val onOpenOrder: (String) -> Unit,
    val review: ReviewResponse,
) : () -> Unit {
    override fun invoke() {
        // Passes the id of the order the review belongs to.
        onOpenOrder(review.order_id)
    }
}
