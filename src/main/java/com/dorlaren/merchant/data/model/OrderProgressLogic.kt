package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R
import java.time.Instant

/**
 * Where an order stands within the accepted → preparing → prepared → delivered
 * progression. The four labels are fixed; this only maps an order's status onto
 * a step, and the third step's wording follows fulfilment method.
 */
object OrderProgressLogic {
    /**
     * The four fixed progression labels, in order. The third step's wording
     * follows fulfilment method — "Ready for pickup" for pickup orders,
     * "Out for delivery" otherwise.
     */
    fun stepLabelsFor(fulfilmentMethod: String): List<Int> {
        // Any method other than exactly "pickup", including an unknown or differently cased value,
        // gets the delivery wording.
        val thirdLabel =
            if (fulfilmentMethod == "pickup") {
                R.string.merchant_status_ready_for_pickup
            } else {
                R.string.merchant_status_out_for_delivery
            }
        // Accepted / Preparing / (third) / Delivered — exactly 4 labels.
        return listOf(
            R.string.merchant_status_accepted,
            R.string.merchant_status_preparing,
            thirdLabel,
            R.string.merchant_status_delivered,
        )
    }

    /**
     * The step an order is currently at (0-based, against [stepLabelsFor]'s
     * four), or -1 when the order is not on the progression (pending_merchant,
     * or any cancelled/expired/objected/disputed status).
     */
    fun currentStepIndex(status: String): Int =
        when (status) {
            "accepted" -> 0
            "preparing" -> 1
            "ready_for_pickup", "out_for_delivery" -> 2
            "delivered", "closed" -> 3
            else -> -1
        }

    /** State for one step given the currently-reached step. An order off the
     * progression (-1 current) renders every step upcoming. */
    fun stepState(
        stepIndex: Int,
        currentIndex: Int,
    ): OrderProgressStepState =
        when {
            // Example: current 2 gives steps 0 and 1 COMPLETED, step 2 CURRENT and step 3
            // UPCOMING.
            stepIndex < currentIndex -> OrderProgressStepState.COMPLETED
            stepIndex == currentIndex -> OrderProgressStepState.CURRENT
            else -> OrderProgressStepState.UPCOMING
        }

    /** true while a delivered order is still inside the customer's objection
     * window. false for any other status, a missing deadline or an unparsable one. */
    fun isAwaitingObjectionWindow(
        status: String,
        objectionDeadlineAt: String?,
        now: Instant,
    ): Boolean {
        // A closed order is also at step 3, but it never counts as awaiting the objection window.
        if (status != "delivered" || objectionDeadlineAt == null) return false
        val deadline = runCatching { Instant.parse(objectionDeadlineAt) }.getOrNull() ?: return false
        // isBefore is strict, so the window counts as closed at the exact deadline instant.
        return now.isBefore(deadline)
    }
}
