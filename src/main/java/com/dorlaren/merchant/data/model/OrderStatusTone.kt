package com.dorlaren.merchant.data.model

/**
 * Visual tone the status pill maps onto — semantic, not color values; the app's
 * theme resolves tone to an actual hue.
 */
enum class OrderStatusTone { PRIMARY, SECONDARY, ATTENTION, DONE, NEGATIVE }
