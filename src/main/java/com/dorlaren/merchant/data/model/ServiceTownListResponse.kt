/*
 * Wraps a list of service towns; absent items decode as empty.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTownListResponse(
    val items: List<ServiceTownResponse> = emptyList(),
)
