/*
 * Serializable request body that sets a variant's availability with an optional reason; unlike the
 * product request, it has no until field.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SetVariantAvailabilityRequest(
    val is_available: Boolean,
    val reason: String? = null,
)
