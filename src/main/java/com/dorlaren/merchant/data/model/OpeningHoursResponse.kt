/*
 * Response body for opening hours; a missing periods field decodes as an empty list.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OpeningHoursResponse(
    val periods: List<StoreOpeningPeriod> = emptyList(),
)
