package com.dorlaren.merchant.notification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide holder of the most recent order alert. [show] publishes
 * an alert into [current]; [dismiss] clears it, but only if it still
 * belongs to the given order.
 */
object OrderAlertCenter {
    /**
     * Data class equality means showing an identical alert again does not re-emit from the
     * StateFlow.
     */
    data class Alert(val orderId: String, val displayNumber: String)

    private val _current = MutableStateFlow<Alert?>(null)
    val current: StateFlow<Alert?> = _current.asStateFlow()

    fun show(orderId: String, displayNumber: String) {
        _current.value = Alert(orderId, displayNumber)
    }

    fun dismiss(orderId: String) {
        // Stops a late dismiss for an older order from clearing a newer alert.
        if (_current.value?.orderId == orderId) {
            _current.value = null
        }
    }
}
