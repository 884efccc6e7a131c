/*
 * Serializable name-and-value pair; ExtraSpecLimits.recomputeCap counts a list of these against
 * its line cap.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ExtraSpec(
    val name: String,
    val value: String,
)
