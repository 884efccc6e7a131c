/*
 * Serializable request body that sets a product's availability, optionally with an
 * unavailable-until value and a reason.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SetProductAvailabilityRequest(
    val is_available: Boolean,
    val unavailable_until: String? = null,
    val reason: String? = null,
)
