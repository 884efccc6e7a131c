/*
 * Serializable body with an optional reason code and reason, both null by default.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderActionRequest(
    val reason_code: String? = null,
    val reason: String? = null
)
