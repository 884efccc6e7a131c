package com.dorlaren.merchant.data.model

/**
 * Status → kanban-column grouping. An unexpected status goes to column 3 (history);
 * no status is ever dropped.
 */
object OrderStatusGroups {
    private val INCOMING: Set<String> = setOf("pending_merchant")
    /**
     * These match the statuses currentStepIndex puts at steps 0–2; delivered, step 3, falls to
     * HISTORY.
     */
    private val ACTIVE: Set<String> = setOf("accepted", "preparing", "ready_for_pickup", "out_for_delivery")

    /** unknown/future status → HISTORY, never dropped. */
    fun groupFor(status: String): OrderStatusGroup =
        when (status) {
            in INCOMING -> OrderStatusGroup.INCOMING
            in ACTIVE -> OrderStatusGroup.ACTIVE
            else -> OrderStatusGroup.HISTORY
        }
}
