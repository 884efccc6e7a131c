package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.data.model.ReviewResponse

internal class OpenOrderAction(
    val onOpenOrder: (String?) -> Unit,
    val review: ReviewResponse,
) : () -> Unit {
    override fun invoke() {
        // order_id is passed as is, so the callback must accept null.
        onOpenOrder(review.order_id)
    }
}
