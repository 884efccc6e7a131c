package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Body of a complaint opened on an order; property names are the JSON keys.
 */
@Serializable
data class CreateComplaintRequest(
    val category: String,
    val text: String,
)
