/*
 * Serializable paging state defaulting to a null next cursor, has_more false and a limit of zero.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TownPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false,
    val limit: Int = 0,
)
