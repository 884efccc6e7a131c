package com.dorlaren.merchant.data.model

/**
 * Allowed-transition → [OrderAction] mapping.
 */
object OrderTransitionHelper {
    /**
     * Maps `allowed_transitions` wire names to [OrderAction]; unknown names are dropped.
     * Destructive actions are sorted last.
     */
    fun mapAllowedTransitions(allowedTransitions: List<String>): List<OrderAction> =
        allowedTransitions
            .mapNotNull { OrderAction.fromActionName(it) }
            .sortedBy { if (it.isDestructive) 1 else 0 } // stable: non-destructive first, destructive last
}
