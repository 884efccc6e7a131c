/*
 * Serializable request body carrying an optional reason, null by default.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageActionRequest(
    val reason: String? = null,
)
