/*
 * Keeps an immutable report draft: every change returns a copy, and picking a reason or editing
 * the note sends delivery back to DRAFT.
 */
package com.dorlaren.merchant.ui.reviews

data class ReviewReportComposer(
    val reason: String? = null,
    val note: String = "",
    val deliveryState: ReviewReportDeliveryState = ReviewReportDeliveryState.DRAFT,
) {
    /**
     * False while PENDING, so a second send can't start. FAILED still allows a retry.
     */
    val canSend: Boolean
        get() = reason != null && deliveryState != ReviewReportDeliveryState.PENDING

    fun selectReason(code: String): ReviewReportComposer =
        copy(reason = code, deliveryState = ReviewReportDeliveryState.DRAFT)

    fun editNote(text: String, maxLength: Int): ReviewReportComposer =
        copy(note = text.take(maxLength), deliveryState = ReviewReportDeliveryState.DRAFT)

    fun beginSend(): ReviewReportComposer =
        copy(deliveryState = ReviewReportDeliveryState.PENDING)

    fun fail(): ReviewReportComposer =
        copy(deliveryState = ReviewReportDeliveryState.FAILED)
}
