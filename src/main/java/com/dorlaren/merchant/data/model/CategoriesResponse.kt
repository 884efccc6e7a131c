/*
 * Serialized sector list wrapper; a missing items field decodes as empty.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesResponse(
    val items: List<SectorWithCategories> = emptyList()
)
