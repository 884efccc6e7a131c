/*
 * Turns a push message's string map into one of two order events, new or opened, each carrying an
 * order id and a display number; parse returns null for any map it cannot turn into one of them.
 */
package com.dorlaren.merchant.data.model

/**
 * Strongly-typed push payload.
 */
sealed interface PushPayload {
    val orderId: String
    val displayNumber: String

    data class NewOrder(
        override val orderId: String,
        override val displayNumber: String,
    ) : PushPayload

    data class OrderOpened(
        override val orderId: String,
        override val displayNumber: String,
    ) : PushPayload

    companion object {
        const val KIND_NEW_ORDER = "new_order"
        const val KIND_ORDER_OPENED = "order_opened"
        private const val KEY_KIND = "kind"
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_DISPLAY_NUMBER = "display_number"

        /** Returns null when [data] is missing the required keys, has a blank order id or has an unknown kind. */
        fun parse(data: Map<String, String>): PushPayload? {
            val kind = data[KEY_KIND] ?: return null
            val orderId = data[KEY_ORDER_ID] ?: return null
            // A missing display number becomes an empty string instead of rejecting the payload.
            val displayNumber = data[KEY_DISPLAY_NUMBER].orEmpty()
            // This runs before the kind is matched, so an order id of only spaces, such as " ",
            // yields null even for a known kind.
            if (orderId.isBlank()) return null
            return when (kind) {
                KIND_NEW_ORDER -> NewOrder(orderId, displayNumber)
                KIND_ORDER_OPENED -> OrderOpened(orderId, displayNumber)
                else -> null
            }
        }
    }
}
