package com.dorlaren.core.geo

import kotlinx.serialization.Serializable

/** A governorate as embedded in a town; [sort_order] orders governorates in lists. */
@Serializable
data class GovernorateSummary(
    val id: String,
    val name: TranslatedText,
    val sort_order: Int? = null,
)
