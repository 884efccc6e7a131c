/*
 * Serializable review count, with an average_stars that defaults to null when missing.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreReportReviews(val count: Int, val average_stars: Double? = null)
