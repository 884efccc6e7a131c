/*
 * Serializable response with one required timezone string, so decoding fails if it is missing.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegionTimezoneResponse(
    val timezone: String,
)
