package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * A list of towns together with its page info.
 */
@Serializable
data class TownsListResponse(
    val items: List<TownResponse> = emptyList(),
    val page: TownPageInfo = TownPageInfo(),
)
