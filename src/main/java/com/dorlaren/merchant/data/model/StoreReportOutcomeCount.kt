package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/** Number of entries with a given outcome. */
@Serializable
data class StoreReportOutcomeCount(val outcome: String, val count: Int)
