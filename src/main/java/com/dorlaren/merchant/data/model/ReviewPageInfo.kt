/*
 * Serializable paging metadata: optional next cursor, more-results flag and page limit.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any of these fields is absent.
 */
@Serializable
data class ReviewPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false,
    val limit: Int = 0,
)
