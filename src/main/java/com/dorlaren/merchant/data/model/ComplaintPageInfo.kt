/*
 * Paging metadata for complaint lists; missing JSON fields default to null, false or zero.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false,
    val limit: Int = 0,
)
