package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/** One day's sales amount, in minor currency units. */
@Serializable
data class StoreReportDailySales(val date: String, val amount_minor: Long)
