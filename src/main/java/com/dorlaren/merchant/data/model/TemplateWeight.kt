/*
 * Serializable weight settings defaulting to unit kg, with a 100-gram step and a 100-gram minimum.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateWeight(
    val unit: String = "kg",
    val step_grams: Int = 100,
    val min_grams: Int = 100,
)
