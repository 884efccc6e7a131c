/*
 * Serializable request body holding a list of service towns and an optional reason that defaults
 * to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PutServiceTownsRequest(
    val towns: List<ServiceTownInput>,
    val reason: String? = null,
)
