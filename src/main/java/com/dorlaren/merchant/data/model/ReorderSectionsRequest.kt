/*
 * Serializable request body carrying section ID strings, kept in list order.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReorderSectionsRequest(
    val section_ids: List<String>,
)
