/*
 * Serializable record of one weekday's opening and closing times, kept as strings.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreOpeningPeriod(val weekday: Int, val opens_at: String, val closes_at: String)
