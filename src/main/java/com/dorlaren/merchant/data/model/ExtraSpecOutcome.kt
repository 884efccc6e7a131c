package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * How the server took the extra specs of a product save; an absent key reads as accepted.
 */
@Serializable
data class ExtraSpecOutcome(
    val ok: Boolean = true,
)
