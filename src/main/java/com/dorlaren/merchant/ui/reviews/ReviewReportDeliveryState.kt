/*
 * Delivery steps of a report draft, read by ReviewReportComposer.canSend.
 */
package com.dorlaren.merchant.ui.reviews

enum class ReviewReportDeliveryState {
    DRAFT,
    PENDING,
    FAILED,
}
