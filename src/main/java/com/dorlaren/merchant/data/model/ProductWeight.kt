/*
 * Serializable weight settings, defaulting to kilograms with 100-gram step and minimum.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductWeight(
    val unit: String = "kg",
    val step_grams: Int = 100,
    val min_grams: Int = 100,
)
