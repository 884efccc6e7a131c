/*
 * Maps each order action to its action string and a destructive flag.
 */
package com.dorlaren.merchant.data.model

enum class OrderAction(val actionName: String, val isDestructive: Boolean) {
    ACCEPT("accept", false),
    PREPARING("preparing", false),
    READY("ready", false),
    OUT_FOR_DELIVERY("out-for-delivery", false),
    DELIVERED("delivered", false),
    REJECT("reject", true),
    CANCEL("cancel", true);

    companion object {
        /**
         * Lookup ignores case, so "Ready" returns READY; an unmatched name returns null.
         */
        fun fromActionName(name: String): OrderAction? {
            return entries.find { it.actionName.equals(name, ignoreCase = true) }
        }
    }
}
