/*
 * Serializable record for one product image; every field has a default, so keys missing from the
 * input decode to empty or null values.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class ProductImage(
    val id: String = "",
    val is_primary: Boolean = false,
    val renditions: List<ImageRendition> = emptyList(),
    val dominant_color: String = "",
    val alt_text: TranslatedText? = null,
)
