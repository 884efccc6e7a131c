/*
 * Decodes a list of store sections plus max_sections; each property falls back to its default when
 * absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreSectionListResponse(
    val items: List<StoreSectionResponse> = emptyList(),
    val max_sections: Int = 0,
)
