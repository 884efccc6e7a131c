package com.dorlaren.merchant.data.model

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * Optional branch profile.
 */
@Serializable
data class StoreBranch(
    val coordinates: Coordinates? = null,
    val point_source: String? = null,
    val landmark: String? = null,
    /** Branch phone number; optional. */
    val phone: String? = null,
    val town_id: String = "",
)
