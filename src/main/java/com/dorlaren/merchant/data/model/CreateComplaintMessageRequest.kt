package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Body of a message added to a complaint thread.
 */
@Serializable
data class CreateComplaintMessageRequest(
    val text: String,
)
