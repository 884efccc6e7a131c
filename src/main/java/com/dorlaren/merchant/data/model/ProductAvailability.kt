/*
 * Serializable product availability flag with an optional unavailable-until string.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode as available, with no end time.
 */
@Serializable
data class ProductAvailability(
    val is_available: Boolean = true,
    val unavailable_until: String? = null
)
