/*
 * Stage of a reply's delivery as tracked by ReviewReplyComposer.
 */
package com.dorlaren.merchant.ui.reviews

enum class ReviewReplyDeliveryState {
    DRAFT,
    PENDING,
    FAILED,
    SENT,
}
