/*
 * Serializable request body carrying opening periods and an optional reason that defaults to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PutOpeningHoursRequest(
    val periods: List<StoreOpeningPeriod>,
    val reason: String? = null,
)
