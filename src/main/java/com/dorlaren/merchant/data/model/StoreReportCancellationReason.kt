/*
 * Serializable report entry that pairs a cancellation reason's code and label with a count.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreReportCancellationReason(val code: String, val label: String, val count: Int)
