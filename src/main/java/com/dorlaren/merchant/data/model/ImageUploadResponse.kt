/*
 * Holds the decoded reply to an image upload, with its renditions and processing results.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Defaults let replies with missing keys still decode; a missing metadata_stripped reads as true.
 */
@Serializable
data class ImageUploadResponse(
    val id: String = "",
    val renditions: List<ImageRendition> = emptyList(),
    val dominant_color: String = "",
    val bytes_after: Int = 0,
    val metadata_stripped: Boolean = true,
    val alt_text: TranslatedText? = null,
)
