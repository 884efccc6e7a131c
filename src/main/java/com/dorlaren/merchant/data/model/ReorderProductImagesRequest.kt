/*
 * Serializable request body sending image ids in list order, with the property name image_ids as
 * the key.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReorderProductImagesRequest(
    val image_ids: List<String>,
)
