package com.dorlaren.merchant.data.model

import androidx.annotation.StringRes

/** The label string and tone the merchant sees for one raw status. */
data class OrderStatusPresentation(
    @param:StringRes val labelRes: Int,
    val tone: OrderStatusTone,
)
