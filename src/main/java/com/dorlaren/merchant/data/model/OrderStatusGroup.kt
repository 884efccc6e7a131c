package com.dorlaren.merchant.data.model

/**
 * Kanban column grouping for order statuses, derived by [OrderStatusGroups].
 * Statuses outside the mapping land in column 3, so no status is ever dropped.
 */
enum class OrderStatusGroup {
    INCOMING, // column 1: status ∈ {pending_merchant}
    ACTIVE, // column 2: status ∈ {accepted, preparing, ready_for_pickup, out_for_delivery}
    /**
     * This holds delivered, closed, the cancelled, expired, objected and disputed statuses, and
     * any unknown status.
     */
    HISTORY, // column 3: everything else
}
