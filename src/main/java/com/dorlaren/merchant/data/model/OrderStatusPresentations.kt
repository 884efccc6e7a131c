/*
 * Turns a raw backend status string into the label resource and tone the merchant sees, using one
 * fixed lookup table read by forStatus. Twelve statuses are listed; delivered and closed share
 * DONE, while cancellations, expiry and dispute share NEGATIVE. The fallback in forStatus repeats
 * the pending_merchant entry by hand, so editing one without the other makes unknown statuses stop
 * matching pending_merchant.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R

/**
 * The status→presentation mapping for the merchant app, keyed by raw backend
 * status strings.
 */
object OrderStatusPresentations {
    /**
     * Keys are compared exactly, with no case folding or trimming, so "Delivered" or "delivered "
     * misses the map and shows the pending label in PRIMARY tone. If a key were listed twice,
     * mapOf would keep only the last pair.
     */
    private val presentations: Map<String, OrderStatusPresentation> =
        mapOf(
            "pending_merchant" to
                OrderStatusPresentation(R.string.merchant_status_pending_merchant, OrderStatusTone.PRIMARY),
            "accepted" to
                OrderStatusPresentation(R.string.merchant_status_accepted, OrderStatusTone.SECONDARY),
            "preparing" to
                OrderStatusPresentation(R.string.merchant_status_preparing, OrderStatusTone.ATTENTION),
            "ready_for_pickup" to
                OrderStatusPresentation(R.string.merchant_status_ready_for_pickup, OrderStatusTone.PRIMARY),
            "out_for_delivery" to
                OrderStatusPresentation(R.string.merchant_status_out_for_delivery, OrderStatusTone.SECONDARY),
            "delivered" to
                OrderStatusPresentation(R.string.merchant_status_delivered, OrderStatusTone.DONE),
            "closed" to
                OrderStatusPresentation(R.string.merchant_status_closed, OrderStatusTone.DONE),
            "cancelled_by_customer" to
                OrderStatusPresentation(R.string.merchant_status_cancelled_by_customer, OrderStatusTone.NEGATIVE),
            "cancelled_by_merchant" to
                OrderStatusPresentation(R.string.merchant_status_cancelled_by_merchant, OrderStatusTone.NEGATIVE),
            "expired_no_response" to
                OrderStatusPresentation(R.string.merchant_status_expired_no_response, OrderStatusTone.NEGATIVE),
            "objected" to
                OrderStatusPresentation(R.string.merchant_status_objected, OrderStatusTone.ATTENTION),
            "disputed" to
                OrderStatusPresentation(R.string.merchant_status_disputed, OrderStatusTone.NEGATIVE),
        )

    /**
     * Resolves a status to its presentation. A status this mapping does not
     * know falls back to pending_merchant's presentation rather than throwing
     * or rendering a blank.
     */
    fun forStatus(status: String): OrderStatusPresentation =
        presentations[status]
            ?: OrderStatusPresentation(R.string.merchant_status_pending_merchant, OrderStatusTone.PRIMARY)
}
