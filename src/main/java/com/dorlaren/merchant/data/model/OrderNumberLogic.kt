package com.dorlaren.merchant.data.model

/** The order number the merchant sees: the storefront-local number wins whenever
 * present; otherwise display falls back to the backend's display_number. */
object OrderNumberLogic {
    /**
     * Example: 42 gives "42"; null returns displayNumber unchanged.
     */
    fun display(
        storeOrderNumber: Int?,
        displayNumber: String,
    ): String = storeOrderNumber?.toString() ?: displayNumber
}
