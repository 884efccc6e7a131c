/*
 * Serializable request body whose only field, reason, is optional and defaults to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResumeStoreRequest(
    val reason: String? = null,
)
