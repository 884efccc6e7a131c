package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Each limit falls back to 0 when its key is absent.
 */
@Serializable
data class ExtraSpecLimits(
    val max_lines: Int = 0,
    val name_max_length: Int = 0,
    val value_max_length: Int = 0,
) {
    /** A known line cap never stays below the number of specs the product holds. */
    fun recomputeCap(specs: List<ExtraSpec>): ExtraSpecLimits =
        if (max_lines > 0 && specs.size > max_lines) copy(max_lines = specs.size) else this
}
