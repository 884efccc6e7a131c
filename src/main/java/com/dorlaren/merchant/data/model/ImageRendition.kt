/*
 * Holds one serializable image variant; every field has a default, so absent keys still decode.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageRendition(
    val purpose: String = "",
    val url: String = "",
    val fallback_url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val bytes: Int = 0
)
