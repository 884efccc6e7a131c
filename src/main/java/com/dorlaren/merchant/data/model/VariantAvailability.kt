/*
 * Serializable variant availability flag; decoding a missing field yields available (true).
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VariantAvailability(val is_available: Boolean = true)
