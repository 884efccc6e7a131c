package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.geo.TranslatedText
import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * A town with its translated name and, when known, its governorate and map center.
 */
@Serializable
data class TownResponse(
    val id: String,
    val region_id: String = "",
    val name: TranslatedText,
    val governorate: GovernorateSummary? = null,
    val center: Coordinates? = null,
    val is_active: Boolean = true,
)
